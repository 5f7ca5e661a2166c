/*
 * Cache of geofences, their groups, their details and their map visibility, with lookups by
 * geofence and resource id and a point query.
 */
package com.jalberix.wialon.data.repository.geofence

import com.jalberix.wialon.data.repository.gis.GeoFenceDetailsData

/**
 * Geofences and their groups cached for the session they were subscribed under.
 */
interface GeoFenceLocal {
    /** The session id the cache was filled under. */
    var subscribedSid: String?
    val geoFences: List<GeoFenceData>
    val geoFencesGroups: List<GeoFencesGroupData>

    /**
     * Takes geofences and groups together, whereas each update method takes only one kind.
     */
    fun setGeoFences(geoFences: List<GeoFenceData>, geoFencesGroups: List<GeoFencesGroupData>)
    fun updateGeoFences(geoFencesData: List<GeoFenceData>)
    fun updateGeoFencesGroups(groupsData: List<GeoFencesGroupData>)
    fun updateGeoFenceGroups(groupsData: List<GeoFencesGroupData>)
    fun removeGeoFence(geoFenceId: Long, resourceId: Long)
    fun removeGeoFencesGroup(geoFencesGroupId: Long, resourceId: Long)
    /**
     * Takes the geofence id first, while getGeoFenceDetails takes the resource id first; both are
     * Long, so swapped arguments still compile.
     */
    fun getGeoFence(geoFenceId: Long, resourceId: Long): GeoFenceData?
    fun getGeoFenceDetails(resourceId: Long, geoFenceId: Long): GeoFenceDetailsData?
    fun setGeoFenceDetails(geoFenceDetails: GeoFenceDetailsData)
    /**
     * Looked up by geofence id alone, unlike the other lookups, which also need the resource id.
     */
    fun getGeoFenceVisibility(geoFenceId: Long): GeoFenceVisibilityData?
    fun setGeoFenceVisibility(geoFenceId: Long, geoFenceData: GeoFenceData, isVisible: Boolean)

    /** The visible geofences found at the point. */
    fun getPointWithGeoFence(latitude: Double, longitude: Double): List<GeoFenceData>
    fun clearGeoFencesCache()
    fun clearGeoFencesGroupsCache()
    fun clearAllGeoFencesCache()
}
