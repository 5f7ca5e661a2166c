/*
 * Updates a zones group: posts update_zones_group, throws through the API object on a failed
 * status, then parses the body's JSON tree together with resourceId into a GeoFencesGroup.
 */
package com.jalberix.wialon.remote.api.geofence

import com.jalberix.wialon.remote.api.ApiClient
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.model.GeoFencesGroup
import com.jalberix.wialon.remote.parser.toJsonTree

/**
 * Sends the same service as DeleteZonesGroupRequest; the only difference is that this class parses
 * the reply into a group instead of discarding it.
 */
internal class UpdateZonesGroupRequest(
    private val endpoint: String,
    private val geoFenceApi: GeoFenceApiImpl,
    private val resourceId: Long,
    private val paramsJson: String,
    private val sid: String
) : () -> RemoteResponse<GeoFencesGroup> {

    override fun invoke(): RemoteResponse<GeoFencesGroup> {
        val url = "$endpoint/wialon/ajax.html"

        val params = ApiClient.Params()
        params.put("svc", "resource/update_zones_group")
        params.put("params", paramsJson)
        params.put("sid", sid)

        val response = geoFenceApi.client
            .callPost(url, params)

        if (!response.isSuccessful) {
            geoFenceApi.throwNetworkException(response)
        }
        return parseZonesGroup(response.body?.toJsonTree(), resourceId)
    }
}
