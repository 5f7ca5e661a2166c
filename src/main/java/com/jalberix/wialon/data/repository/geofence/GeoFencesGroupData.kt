package com.jalberix.wialon.data.repository.geofence

/**
 * A group of geofences of a resource; only ids are set for one the server reported as removed.
 */
data class GeoFencesGroupData(
    val geoFencesGroupId: Long,
    val resourceId: Long,
    val name: String? = null,
    val description: String? = null,
    val geoFencesIds: List<Long>? = null
)

/**
 * True for a group that carries only its ids, i.e. one that was removed.
 */
fun GeoFencesGroupData.isEmpty(): Boolean = name == null
