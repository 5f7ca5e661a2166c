/*
 * Server calls for geofences and geofence groups, each made under the session id passed last.
 * Single geofences are created, copied and updated from full details and come back as list
 * entries. Groups go out and come back as GeoFencesGroupData, and the subscribe, layer and point
 * calls serve the map.
 */
package com.jalberix.wialon.data.repository.geofence

import com.google.gson.JsonObject
import com.jalberix.wialon.data.model.PositionData
import com.jalberix.wialon.data.model.ZoneData
import com.jalberix.wialon.data.repository.gis.GeoFenceDetailsData

/**
 * Geofences and geofence groups on the server.
 */
interface GeoFenceRemote {
    fun createGeoFence(geoFenceDetails: GeoFenceDetailsData, sid: String): GeoFenceData
    fun copyGeoFence(geoFenceDetails: GeoFenceDetailsData, sid: String): GeoFenceData
    fun updateGeoFence(geoFenceDetails: GeoFenceDetailsData, sid: String): GeoFenceData
    /**
     * Like getGeoFenceDetails, takes the resource id before the geofence id, the reverse of
     * GeoFenceLocal.getGeoFence; both are Long, so a swap still compiles.
     */
    fun deleteGeoFence(resourceId: Long, geoFenceId: Long, sid: String)
    fun getGeoFenceDetails(resourceId: Long, geoFenceId: Long, sid: String): GeoFenceDetailsData
    fun createGeoFencesGroup(geoFencesGroup: GeoFencesGroupData, sid: String): GeoFencesGroupData
    fun updateGeoFencesGroup(geoFencesGroup: GeoFencesGroupData, sid: String): GeoFencesGroupData
    /**
     * Groups follow the same resource-first order.
     */
    fun deleteGeoFencesGroup(resourceId: Long, geoFencesGroupId: Long, sid: String)

    /** Puts the geofence with [geoFenceId] into each of the groups. */
    fun updateGroupsForGeofence(geoFencesGroups: List<GeoFencesGroupData>, geoFenceId: Long, sid: String)

    /** Subscribes to the resource's geofences and returns them with their groups. */
    fun subscribeToGeoFences(resourceId: Long, sid: String): Pair<List<GeoFenceData>, List<GeoFencesGroupData>>

    /** Redraws the geofence layers of the map for the zones shown. */
    fun updateGeoFencesLayers(resourceId: Long, mapZones: HashMap<Long, List<Long>?>, zonesFlag: Int, sid: String)

    /** The geofences of [responseEntity] (resource id to zone ids) that contain each point. */
    fun getGeoFencesByPoints(sid: String, responseEntity: JsonObject, latLangArray: List<PositionData>): List<ZoneData>
}
