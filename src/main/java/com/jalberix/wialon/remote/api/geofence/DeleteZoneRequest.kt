/*
 * Builds the svc, params and sid fields, posts them to the endpoint's ajax.html path through the
 * shared client, and returns a Unit response when the status is successful; the response body is
 * never read.
 */
package com.jalberix.wialon.remote.api.geofence

import com.jalberix.wialon.remote.api.ApiClient
import com.jalberix.wialon.remote.api.RemoteResponse
import kotlin.Unit

internal class DeleteZoneRequest(
    private val endpoint: String,
    private val geoFenceApi: GeoFenceApiImpl,
    private val paramsJson: String,
    private val sid: String
) : () -> RemoteResponse<Unit> {

    override fun invoke(): RemoteResponse<Unit> {
        val url = "${endpoint}/wialon/ajax.html"

        val params = ApiClient.Params()
        params.put("svc", "resource/update_zone")
        params.put("params", paramsJson)
        params.put("sid", sid)

        val response = geoFenceApi.client
            .callPost(url, params)
        if (response.isSuccessful) {
            return RemoteResponse(Unit)
        }

        // The method ends without a return, which compiles only because throwNetworkException
        // returns Nothing, so control never falls through.
        geoFenceApi.throwNetworkException(response)
    }
}
