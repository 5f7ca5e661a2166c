/*
 * Declares the GIS calls. getAddress sends ApiClient.Params to a geocoding endpoint and gets back
 * address strings. getZoneData sends JSON params with the session id and gets back zone details.
 */
package com.jalberix.wialon.remote.gis

import com.jalberix.wialon.data.repository.gis.GeoFenceDetailsData
import com.jalberix.wialon.remote.api.ApiClient
import com.jalberix.wialon.remote.api.RemoteResponse

/**
 * Geocoding and geofence lookups.
 */
interface GisApi {
    fun getAddress(endpoint: String, params: ApiClient.Params): RemoteResponse<List<String>>

    fun getZoneData(apiUrl: String, paramsJson: String, sid: String): RemoteResponse<List<GeoFenceDetailsData>>
}
