/*
 * Geofence group; geoFencesGroupId and geoFencesIds are aliases of id and zones. Writing
 * geoFencesIds therefore replaces zones, which also changes equals and hashCode, because zones is
 * a constructor property.
 */
package com.jalberix.wialon.domain.entities.geofences

/**
 * A named group of geofences of one resource. [zones] holds the ids of its geofences; a -1 id
 * stands for a geofence that is being saved. [geoFences] and [isVisible] are filled in for lists.
 */
data class GeoFencesGroup(
    val id: Long,
    val resourceId: Long,
    val name: String,
    val description: String?,
    var zones: List<Long>?,
    var isVisible: Boolean? = null,
    var geoFences: List<GeoFenceDomainEntity> = emptyList()
) {
    val geoFencesGroupId: Long
        get() = id

    var geoFencesIds: List<Long>?
        get() = zones
        set(value) {
            zones = value
        }
}
