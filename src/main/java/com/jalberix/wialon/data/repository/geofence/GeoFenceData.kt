package com.jalberix.wialon.data.repository.geofence

/**
 * A geofence of a resource as listed in the resource's data, with its bounds (x longitude, y
 * latitude); only ids are set for one the server reported as removed.
 */
data class GeoFenceData(
    val geoFenceId: Long,
    val resourceId: Long,
    val name: String? = null,
    val description: String? = null,
    val type: Int? = null,
    val wParam: Int? = null,
    val flags: Int? = null,
    val color: Int? = null,
    val minVisibleZoom: Int? = null,
    val maxVisibleZoom: Int? = null,
    val iconUrl: String? = null,
    val minX: Double? = null,
    val minY: Double? = null,
    val maxX: Double? = null,
    val maxY: Double? = null,
    val centerX: Double? = null,
    val centerY: Double? = null
)

/**
 * True for a geofence that carries only its ids, i.e. one that was removed.
 */
fun GeoFenceData.isEmpty(): Boolean = name == null
