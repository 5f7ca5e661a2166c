/*
 * A map position paired with the items grouped at it.
 */
package com.jalberix.wialon.presentation.map.base.clustering

data class Cluster<out T : ClusterItem>(
    val latitude: Double,
    val longitude: Double,
    val items: List<T>,
    var data: Any? = null
)
