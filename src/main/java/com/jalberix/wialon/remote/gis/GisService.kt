/*
 * Turns lists of coordinates into address records through the geocoding API. Both methods build
 * the same parameter set and fall back to the default level flags when flags is null. They then
 * pair each returned string with the input coordinate at the same index. They differ in how empty
 * input and errors are handled.
 */
package com.jalberix.wialon.remote.gis

import com.google.gson.Gson
import com.jalberix.wialon.data.UrlHelper
import com.jalberix.wialon.data.model.AddressData
import com.jalberix.wialon.data.model.PositionData
import com.jalberix.wialon.data.repository.gis.GisRemote
import com.jalberix.wialon.remote.api.ApiClient
import com.jalberix.wialon.remote.api.BaseService
import com.jalberix.wialon.remote.api.batch.BatchApi
import com.jalberix.wialon.remote.model.AddressPosition

class GisService(
    private val gisApi: GisApi,
    private val batchApi: BatchApi,
    private val url: UrlHelper
) : BaseService(), GisRemote {

    override fun getAddress(
        uid: String,
        list: List<PositionData>,
        flags: Int?,
        city: Double?,
        dist: Double?
    ): List<AddressData> {
        // Only latitude and longitude are sent, in input order, so the results can be matched back
        // to the input by position.
        val positions = list.map { AddressPosition(it.latitude, it.longitude) }

        val geocodingParams = GisUtils.GeocodingParams().apply {
            this.flags = flags ?: GisUtils.getDefaultLevelFlags()
            // A null city or dist keeps the GeocodingParams default for that field, and the field
            // is still sent below.
            city?.let { city_radius = it }
            dist?.let { dist_from_unit = it }
        }

        val params = ApiClient.Params().apply {
            put("coords", Gson().toJson(positions))
            put("flags", geocodingParams.flags.toString())
            put("city_radius", geocodingParams.city_radius.toString())
            put("dist_from_unit", geocodingParams.dist_from_unit.toString())
            put("txt_dist", "")
            put("house_detect_radius", "0")
            put("uid", uid)
        }

        // Each result string is paired with the input coordinate at the same index, so the first
        // string belongs to list[0].
        return checkError(gisApi.getAddress(url.getGisGeocodeUrl(), params))
            .mapIndexed { index, result -> AddressData(list[index].latitude, list[index].longitude, result) }
    }

    override fun getAddressWithoutCheckError(
        uid: String,
        list: List<Pair<Double, Double>>,
        flags: Int?,
        city: Double?,
        dist: Double?
    ): List<AddressData>? {
        // Empty input returns null without any network call.
        if (list.isEmpty()) return null
        val positions = list.map { AddressPosition(it.first, it.second) }

        val geocodingParams = GisUtils.GeocodingParams().apply {
            this.flags = flags ?: GisUtils.getDefaultLevelFlags()
            city?.let { city_radius = it }
            dist?.let { dist_from_unit = it }
        }

        val params = ApiClient.Params().apply {
            put("coords", Gson().toJson(positions))
            put("flags", geocodingParams.flags.toString())
            put("city_radius", geocodingParams.city_radius.toString())
            put("dist_from_unit", geocodingParams.dist_from_unit.toString())
            put("txt_dist", "")
            put("house_detect_radius", "0")
            put("uid", uid)
        }

        val response = gisApi.getAddress(url.getGisGeocodeUrl(), params)

        // The response is not passed through checkError; a missing result is returned as null.
        return response.result?.mapIndexed { index, result ->
            AddressData(list[index].first, list[index].second, result)
        }
    }
}
