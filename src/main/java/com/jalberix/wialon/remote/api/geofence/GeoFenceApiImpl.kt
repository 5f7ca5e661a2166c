/*
 * Implements the geofence calls. Six methods each build one request object with the endpoint, this
 * API, the params JSON and the session id, and run it inside withTry, so failures return as Error
 * responses. createGeoFencesLayer makes no network call: it only appends a request to a batch that
 * the caller sends later.
 */
package com.jalberix.wialon.remote.api.geofence

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jalberix.wialon.data.model.ResourceData
import com.jalberix.wialon.data.repository.gis.GeoFenceDetailsData
import com.jalberix.wialon.remote.api.ApiClient
import com.jalberix.wialon.remote.api.BaseApi
import com.jalberix.wialon.remote.api.ErrorParser
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.batch.BatchBuilder
import com.jalberix.wialon.remote.model.GeoFence
import com.jalberix.wialon.remote.model.GeoFencesGroup

class GeoFenceApiImpl(val client: ApiClient) : BaseApi(), GeoFenceApi {

    override fun updateZone(endpoint: String, resourceId: Long, paramsJson: String, sid: String): RemoteResponse<GeoFence> =
        withTry { UpdateZoneRequest(endpoint, this, resourceId, paramsJson, sid).invoke() }

    override fun deleteZone(endpoint: String, paramsJson: String, sid: String): RemoteResponse<Unit> =
        withTry { DeleteZoneRequest(endpoint, this, paramsJson, sid).invoke() }

    override fun updateZonesGroup(endpoint: String, resourceId: Long, paramsJson: String, sid: String): RemoteResponse<GeoFencesGroup> =
        withTry { UpdateZonesGroupRequest(endpoint, this, resourceId, paramsJson, sid).invoke() }

    override fun deleteZonesGroup(endpoint: String, paramsJson: String, sid: String): RemoteResponse<Unit> =
        withTry { DeleteZonesGroupRequest(endpoint, this, paramsJson, sid).invoke() }

    override fun getGeoFenceDetails(endpoint: String, paramsJson: String, sid: String): RemoteResponse<List<GeoFenceDetailsData>> =
        withTry { GetGeoFenceDetailsRequest(endpoint, this, paramsJson, sid).invoke() }

    override fun subscribeToGeoFences(endpoint: String, resourceId: Long, paramsJson: String, sid: String): RemoteResponse<List<ResourceData>> =
        withTry { SubscribeToGeoFencesRequest(endpoint, this, resourceId, paramsJson, sid).invoke() }

    /**
     * Keys of "zones" are resource ids as strings. For example, mapZones {7: [1, 2], 9: null}
     * gives {"7": [1, 2]}: resource 9 is left out because its list is null, while an empty list
     * would still add "7": [].
     */
    override fun createGeoFencesLayer(builder: BatchBuilder, mapZones: Map<Long, List<Long>?>, zonesFlags: Int, gson: Gson): BatchBuilder {
        val zones = JsonObject()
        mapZones.forEach { (resourceId, zoneIds) ->
            zoneIds?.let { ids -> zones.add(resourceId.toString(), JsonArray().apply { ids.forEach { add(it) } }) }
        }
        val params = JsonObject().apply {
            addProperty("layerName", LAYER_NAME)
            add("zones", zones)
            addProperty("flags", zonesFlags)
        }
        // With ErrorParser, this request's entry in the batch replies holds Unit or the reported
        // error; the returned builder lets further requests be chained.
        return builder.add("render/create_zones_layer", params, ErrorParser(gson))
    }

    companion object {
        const val LAYER_NAME = "zones"
    }
}
