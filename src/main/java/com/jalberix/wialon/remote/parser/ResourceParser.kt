/*
 * Turns a remote response array into one ResourceData per element. parse first asks parseError for
 * an error. When one is found it returns that error, and otherwise it reads each element's "d"
 * object for the resource id, flags, access level, report templates, geofences and geofence
 * groups. Notification templates are parsed only for the resource whose id equals resId.
 */
package com.jalberix.wialon.remote.parser

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jalberix.wialon.data.model.ResourceData
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.ResponseParser
import com.jalberix.wialon.remote.api.notifications.parseNotificationTemplate
import com.jalberix.wialon.remote.api.parseError
import com.jalberix.wialon.remote.geofence.toData
import com.jalberix.wialon.remote.geofence.toGeoFencesGroupData
import com.jalberix.wialon.remote.item.parseGeoFence
import com.jalberix.wialon.remote.item.parseGeoFencesGroups
import com.jalberix.wialon.remote.item.parseReportTemplate
import com.jalberix.wialon.remote.item.toNotificationTemplatesDataList
import com.jalberix.wialon.remote.item.toReportTemplatesDataList
import com.jalberix.wialon.remote.model.GeoFence
import com.jalberix.wialon.remote.model.GeoFencesGroup
import com.jalberix.wialon.remote.model.NotificationTemplate
import com.jalberix.wialon.remote.model.reports.ReportTemplateModel

class ResourceParser(gson: Gson, val resId: Long) : ResponseParser<List<ResourceData>>(gson) {

    override fun parse(je: JsonElement?): RemoteResponse<List<ResourceData>> {
        // The sub-parsers below receive this newly built Gson, not the one passed to the
        // constructor.
        val gson = Gson()
        val error = parseError(je)
        if (error != null) {
            return RemoteResponse(error)
        }
        val items = mutableListOf<ResourceData>()
        // The body must be a non-null JSON array here, since the !! and asJsonArray throw
        // otherwise.
        val array = je!!.asJsonArray
        for (jo in array) {
            // These collections are created fresh for each element, so each ResourceData's flag
            // and access maps hold a single entry keyed by its own id.
            val flagsMap = mutableMapOf<Long, Int>()
            val accessMap = mutableMapOf<Long, Long>()
            val notificationTemplates = mutableListOf<NotificationTemplate>()
            val reportTemplates = mutableListOf<ReportTemplateModel>()
            val geoFences = mutableListOf<GeoFence>()
            val geoFencesGroups = mutableListOf<GeoFencesGroup>()

            val jsonObject = jo.asJsonObject
            val resourceObject = jsonObject.check("d") { it.asJsonObject }
            // A missing "d" object or "id" gives resource id 0, with flags and access level
            // defaulting to 0.
            val resourceId = resourceObject?.check("id") { it.asLong } ?: 0L
            flagsMap[resourceId] = resourceObject?.check("mu") { it.asInt } ?: 0
            accessMap[resourceId] = resourceObject?.check("uacl") { it.asLong } ?: 0L
            parseReportTemplate(gson, resourceObject)?.let { reportTemplates.addAll(it) }
            // Geofences and groups are parsed with the element's top-level "i" value passed
            // alongside the "d" object.
            geoFences.addAll(parseGeoFence(resourceObject, jsonObject.check("i") { it.asLong }) ?: emptyList())
            geoFencesGroups.addAll(parseGeoFencesGroups(resourceObject, jsonObject.check("i") { it.asLong }) ?: emptyList())
            // Every other resource keeps an empty notification template list.
            if (resourceId == resId) {
                parseNotificationTemplate(gson, resourceObject)?.let { notificationTemplates.addAll(it) }
            }

            val resourceData = ResourceData(
                    id = resourceId,
                    measureUser = flagsMap,
                    userAccessLevel = accessMap,
                    notifications = notificationTemplates.toNotificationTemplatesDataList().toMutableList(),
                    reportsReportTemplates = reportTemplates.toReportTemplatesDataList().toMutableList(),
                    geoFences = geoFences.toData().toMutableList(),
                    geoFencesGroups = geoFencesGroups.toGeoFencesGroupData().toMutableList()
            )

            items.add(resourceData)
        }
        return RemoteResponse(items)
    }
}
