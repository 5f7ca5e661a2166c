/*
 * Turns a report template details response into ReportTemplateDetailsData, keeping the order of
 * the input array. Each element is deserialized into ReportTemplateDetailsModel, whose params
 * string is parsed again as JSON so its bind object and bindGr array can fill a
 * ReportBindingModel. That binding is converted and attached through the model's own conversion. A
 * server error object short-circuits the whole list into an error response.
 */
package com.jalberix.wialon.remote.api.reports

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.jalberix.wialon.data.repository.reports.ReportTemplateDetailsData
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.ResponseParser
import com.jalberix.wialon.remote.api.parseError
import com.jalberix.wialon.remote.item.toData
import com.jalberix.wialon.remote.model.reports.ReportBindingModel
import com.jalberix.wialon.remote.model.reports.ReportTemplateDetailsModel

class ReportDetailsParser(gson: Gson) : ResponseParser<List<ReportTemplateDetailsData>>(gson) {
    override fun parse(je: JsonElement?): RemoteResponse<List<ReportTemplateDetailsData>> {
        // A fresh default Gson is used here, shadowing the one passed to the constructor.
        val gson = Gson()
        parseError(je)?.let { return RemoteResponse(it) }
        val dataList = arrayListOf<ReportTemplateDetailsData>()
        // Once no error is found, the response must be a JSON array, and each element gives one
        // output entry.
        je!!.asJsonArray.forEach { el ->
            val model = gson.fromJson(el, ReportTemplateDetailsModel::class.java)
            // params is a JSON string nested inside the element, so it needs a second parse. A
            // JSON null result leaves every binding null.
            val jsonElement = JsonParser().parse(model.params)
            // All binding lists start null and are set only when their source array is present and
            // non-empty, so an empty array and a missing key look the same downstream.
            val reportBindingModel = ReportBindingModel(
                null,
                null,
                null,
                null,
                null
            )
            // Example: params {"bind":{"avl_unit":[12,34],"avl_geozone":[]}} gives unitBindings
            // [12, 34], while geoFencesBinding stays null.
            if (!jsonElement.isJsonNull && jsonElement.asJsonObject.has("bind") && !jsonElement.asJsonObject["bind"].isJsonNull) {
                val bind = jsonElement.asJsonObject["bind"].asJsonObject
                if (bind.has("avl_unit")) {
                    val unitIds = mutableListOf<Long>()
                    if (!bind["avl_unit"].isJsonNull && bind["avl_unit"].asJsonArray.size() > 0) {
                        bind["avl_unit"].asJsonArray.forEach { e -> unitIds.add(e.asLong) }
                        reportBindingModel.unitBindings = unitIds
                    }
                }
                if (bind.has("avl_unit_group")) {
                    val unitGroups = mutableListOf<Long>()
                    if (!bind["avl_unit_group"].isJsonNull && bind["avl_unit_group"].asJsonArray.size() > 0) {
                        bind["avl_unit_group"].asJsonArray.forEach { ug -> unitGroups.add(ug.asLong) }
                        reportBindingModel.groupBindings = unitGroups
                    }
                }
                // Geofence ids are read as strings, unlike the Long unit and group ids above.
                if (bind.has("avl_geozone")) {
                    val geoFenceIds = mutableListOf<String>()
                    if (!bind["avl_geozone"].isJsonNull && bind["avl_geozone"].asJsonArray.size() > 0) {
                        bind["avl_geozone"].asJsonArray.forEach { id -> geoFenceIds.add(id.asString) }
                        reportBindingModel.geoFencesBinding = geoFenceIds
                    }
                }
                if (bind.has("avl_geozones_group")) {
                    val geoFenceGroupIds = mutableListOf<String>()
                    if (!bind["avl_geozones_group"].isJsonNull && bind["avl_geozones_group"].asJsonArray.size() > 0) {
                        bind["avl_geozones_group"].asJsonArray.forEach { id -> geoFenceGroupIds.add(id.asString) }
                        reportBindingModel.geoFencesGroupBinding = geoFenceGroupIds
                    }
                }
            }
            // bindGr sits beside bind at the top level of params, not inside it, and fills
            // unitsByGroupBinding.
            if (!jsonElement.isJsonNull && jsonElement.asJsonObject.has("bindGr") && !jsonElement.asJsonObject["bindGr"].isJsonNull) {
                val bindGr = jsonElement.asJsonObject["bindGr"].asJsonArray
                val bindList = arrayListOf<Long>()
                if (bindGr.size() > 0) {
                    bindGr.forEach { bindGroup -> bindList.add(bindGroup.asLong) }
                    reportBindingModel.unitsByGroupBinding = bindList
                }
            }
            dataList.add(
                model.toData(
                    reportBindingModel.toData()
                )
            )
        }
        return RemoteResponse(dataList)
    }
}
