package com.jalberix.wialon.domain.entities.geofences

/**
 * A geofence of a resource as listed: its shape type, bounds, centre and whether it is shown on
 * the map.
 */
data class GeoFenceDomainEntity(
    val id: Long,
    val resourceId: Long,
    val name: String,
    val icon: String?,
    val description: String?,
    val type: Int?,
    val minX: Double?,
    val minY: Double?,
    val maxX: Double?,
    val maxY: Double?,
    val centerX: Double?,
    val centerY: Double?,
    var isVisible: Boolean = false
)
