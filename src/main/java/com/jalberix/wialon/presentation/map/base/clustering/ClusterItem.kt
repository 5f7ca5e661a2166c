/*
 * Exposes an item's identity, position, name and icon for clustering. point has no backing field,
 * so it converts latitude and longitude again on every read. clusterData links the item to the
 * cluster it is drawn for.
 */
package com.jalberix.wialon.presentation.map.base.clustering

/**
 * A map item that can be grouped into clusters; [point] is its place in world coordinates.
 */
interface ClusterItem {
    val id: Long
    val latitude: Double
    val longitude: Double
    val name: String
    val iconUrl: String?

    /**
     * The cluster this item is currently drawn for, if any.
     */
    var clusterData: Any?

    val point: WorldPoint
        get() = WorldPoint.fromLatLng(latitude, longitude)
}
