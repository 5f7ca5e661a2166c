/*
 * Performs the HTTP calls for geocoding and geofence lookups. getAddress sends a GET to a URL
 * supplied by the caller. getZoneData builds a POST to the server's ajax.html with the
 * resource/get_zone_data service. Both run inside withTry, and both pass any unsuccessful response
 * to throwNetworkException.
 */
package com.jalberix.wialon.remote.gis

import com.google.gson.Gson
import com.jalberix.wialon.data.repository.gis.GeoFenceDetailsData
import com.jalberix.wialon.remote.api.ApiClient
import com.jalberix.wialon.remote.api.BaseApi
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.item.parseGetAddressResponse
import com.jalberix.wialon.remote.parser.ZoneResolveParser

class GisApiImpl(private val client: ApiClient) : BaseApi(), GisApi {
    override fun getAddress(endpoint: String, params: ApiClient.Params): RemoteResponse<List<String>> {
        return withTry {
            val response = client.callGet(endpoint, params)

            if (response.isSuccessful) {
                parseGetAddressResponse(response)
            } else {
                throwNetworkException(response)
            }
        }
    }

    override fun getZoneData(
        apiUrl: String,
        paramsJson: String,
        sid: String
    ): RemoteResponse<List<GeoFenceDetailsData>> = withTry {
        val endpoint = "$apiUrl/wialon/ajax.html"
        val params = ApiClient.Params().apply {
            put("svc", "resource/get_zone_data")
            // paramsJson is passed through as a raw string, so the caller must already have
            // serialized it to JSON.
            put("params", paramsJson)
            put("sid", sid)
        }

        val response = client.callPost(endpoint, params)
        if (response.isSuccessful) {
            // A new parser and Gson instance are created for each successful call; nothing is kept
            // between requests.
            val parser = ZoneResolveParser(Gson())
            parser.parse(response)
        } else {
            throwNetworkException(response)
        }
    }

}
