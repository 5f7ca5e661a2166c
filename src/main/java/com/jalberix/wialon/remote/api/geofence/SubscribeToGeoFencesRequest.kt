/*
 * Changes the session's data flags through core/update_data_flags, then parses the reply into
 * resource data. A bad status ends in throwNetworkException; on success ResourceParser, given
 * resourceId, builds the result list.
 */
package com.jalberix.wialon.remote.api.geofence

import com.google.gson.Gson
import com.jalberix.wialon.data.model.ResourceData
import com.jalberix.wialon.remote.api.ApiClient
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.parser.ResourceParser

/**
 * resourceId is never sent to the server; it goes only to the parser, so the request itself is
 * described entirely by paramsJson.
 */
internal class SubscribeToGeoFencesRequest(
    private val apiUrl: String,
    private val geoFenceApi: GeoFenceApiImpl,
    private val resourceId: Long,
    private val paramsJson: String,
    private val sid: String
) : () -> RemoteResponse<List<ResourceData>> {

    override fun invoke(): RemoteResponse<List<ResourceData>> {
        val url = "${apiUrl}/wialon/ajax.html"

        val params = ApiClient.Params()
        params.put("svc", "core/update_data_flags")
        params.put("params", paramsJson)
        params.put("sid", sid)

        val response = geoFenceApi.client
            .callPost(url, params)
        if (!response.isSuccessful) {
            geoFenceApi.throwNetworkException(response)
        }

        return ResourceParser(Gson(), resourceId).parse(response)
    }

}
