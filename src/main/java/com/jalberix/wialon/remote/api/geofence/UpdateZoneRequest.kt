/*
 * Posts an update_zone call and reads back the zone the server returns. After a successful status,
 * the body is turned into a JSON tree and passed with resourceId to parseZone, which yields the
 * GeoFence.
 */
package com.jalberix.wialon.remote.api.geofence

import com.jalberix.wialon.remote.api.ApiClient
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.model.GeoFence
import com.jalberix.wialon.remote.parser.toJsonTree

internal class UpdateZoneRequest(
    private val endpoint: String,
    private val geoFenceApi: GeoFenceApiImpl,
    private val resourceId: Long,
    private val paramsJson: String,
    private val sid: String
) : () -> RemoteResponse<GeoFence> {

    override fun invoke(): RemoteResponse<GeoFence> {
        val url = "${endpoint}/wialon/ajax.html"

        val params = ApiClient.Params()
        params.put("svc", "resource/update_zone")
        params.put("params", paramsJson)
        params.put("sid", sid)

        val response = geoFenceApi.client
            .callPost(url, params)
        if (!response.isSuccessful) {
            geoFenceApi.throwNetworkException(response)
        }
        // A missing body becomes a null tree here rather than an error, so how that case ends is
        // decided inside parseZone.
        return parseZone(response.body?.toJsonTree(), resourceId)
    }
}
