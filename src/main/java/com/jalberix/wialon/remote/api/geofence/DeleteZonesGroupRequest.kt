/*
 * Posts an update_zones_group call built from the caller's JSON and session id, and returns a Unit
 * response on a successful status. Any other status is passed to throwNetworkException.
 */
package com.jalberix.wialon.remote.api.geofence

import com.jalberix.wialon.remote.api.ApiClient
import com.jalberix.wialon.remote.api.RemoteResponse
import kotlin.Unit

internal class DeleteZonesGroupRequest(
    private val endpoint: String,
    private val geoFenceApi: GeoFenceApiImpl,
    private val paramsJson: String,
    private val sid: String
) : () -> RemoteResponse<Unit> {

    override fun invoke(): RemoteResponse<Unit> {
        val url = "$endpoint/wialon/ajax.html"

        val params = ApiClient.Params()
        params.put("svc", "resource/update_zones_group")
        params.put("params", paramsJson)
        params.put("sid", sid)

        val response = geoFenceApi.client
            .callPost(url, params)
        // Only the status code decides success; the body is not parsed, so nothing from the
        // server's reply reaches the caller.
        if (response.isSuccessful) {
            return RemoteResponse(Unit)
        }

        geoFenceApi.throwNetworkException(response)
    }
}
