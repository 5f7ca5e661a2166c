/*
 * Fetches zone details by posting get_zone_data with the caller's JSON and session id. A failed
 * status aborts through throwNetworkException; otherwise the response is turned into a list of
 * details by a Gson-backed parser.
 */
package com.jalberix.wialon.remote.api.geofence

import com.google.gson.Gson
import com.jalberix.wialon.data.repository.gis.GeoFenceDetailsData
import com.jalberix.wialon.remote.api.ApiClient
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.parser.ZoneResolveParser

internal class GetGeoFenceDetailsRequest(
    private val apiUrl: String,
    private val geoFenceApi: GeoFenceApiImpl,
    private val paramsJson: String,
    private val sid: String
) : () -> RemoteResponse<List<GeoFenceDetailsData>> {

    override fun invoke(): RemoteResponse<List<GeoFenceDetailsData>> {
        val url = "${apiUrl}/wialon/ajax.html"

        val params = ApiClient.Params()
        params.put("svc", "resource/get_zone_data")
        params.put("params", paramsJson)
        params.put("sid", sid)

        val response = geoFenceApi.client
            .callPost(url, params)
        // throwNetworkException returns Nothing, so the parser below only ever sees successful
        // responses.
        if (!response.isSuccessful) {
            geoFenceApi.throwNetworkException(response)
        }

        // A new Gson and parser are built on every call, and the parser gets the whole response
        // object, not just its body.
        return ZoneResolveParser(Gson()).parse(response)
    }

}
