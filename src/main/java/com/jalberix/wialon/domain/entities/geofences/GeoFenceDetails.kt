/*
 * Holds an editable geofence: the constructor values plus shape and measurement fields that are
 * filled in afterwards. As a plain class, it compares by identity. The groups given to the
 * constructor are kept in a private field, exposed through groupsForThisGeofence and replaced only
 * through setGroupsForThisGeofence.
 */
package com.jalberix.wialon.domain.entities.geofences

/**
 * Full data of one geofence for viewing and editing: [points] of its shape, [wParam] (line width
 * or circle radius), colour, zoom range, size and the groups it belongs to.
 */
class GeoFenceDetails(
    val resourceId: Long,
    val geoFenceId: Long,
    var name: String,
    val color: Int?,
    val description: String? = null,
    groups: List<GeoFencesGroup>? = null,
    val minVisibleZoom: Int? = null,
    val maxVisibleZoom: Int? = null
) {
    var points: List<GeoFencePoint> = emptyList()
    var type: Int? = null
    var flags: Int? = null
    var icon: String? = null
    var wParam: Int? = null
    var area: Double? = null
    var perimeter: Double? = null

    /** Measure system the area and perimeter are given in. */
    var measure: Int = 0

    private var groupsList: List<GeoFencesGroup>? = groups

    /** Groups to save together with this geofence. */
    val groupsForThisGeofence: List<GeoFencesGroup>?
        get() = groupsList

    fun setGroupsForThisGeofence(groups: List<GeoFencesGroup>?) {
        groupsList = groups
    }

    /** Sets [wParam] from a circle radius. */
    fun setWParam(radius: Long) {
        // toInt keeps the low 32 bits, so a radius of 500 stays 500, but a radius beyond
        // Int.MAX_VALUE does not keep its value.
        wParam = radius.toInt()
    }
}
