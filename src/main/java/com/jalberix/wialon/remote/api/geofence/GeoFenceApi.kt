package com.jalberix.wialon.remote.api.geofence

import com.google.gson.Gson
import com.jalberix.wialon.data.model.ResourceData
import com.jalberix.wialon.data.repository.gis.GeoFenceDetailsData
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.batch.BatchBuilder
import com.jalberix.wialon.remote.model.GeoFence
import com.jalberix.wialon.remote.model.GeoFencesGroup

/**
 * Geofence calls; each takes the server url, the params JSON and the session id.
 */
interface GeoFenceApi {
    fun updateZone(endpoint: String, resourceId: Long, paramsJson: String, sid: String): RemoteResponse<GeoFence>

    fun deleteZone(endpoint: String, paramsJson: String, sid: String): RemoteResponse<Unit>

    fun updateZonesGroup(endpoint: String, resourceId: Long, paramsJson: String, sid: String): RemoteResponse<GeoFencesGroup>

    fun deleteZonesGroup(endpoint: String, paramsJson: String, sid: String): RemoteResponse<Unit>

    fun getGeoFenceDetails(endpoint: String, paramsJson: String, sid: String): RemoteResponse<List<GeoFenceDetailsData>>

    fun subscribeToGeoFences(endpoint: String, resourceId: Long, paramsJson: String, sid: String): RemoteResponse<List<ResourceData>>

    /**
     * Queues render/create_zones_layer for the zones shown ({"layerName": "zones", "zones":
     * {resource id: [zone ids]}, "flags"}) and returns the builder.
     */
    fun createGeoFencesLayer(builder: BatchBuilder, mapZones: Map<Long, List<Long>?>, zonesFlags: Int, gson: Gson): BatchBuilder
}
