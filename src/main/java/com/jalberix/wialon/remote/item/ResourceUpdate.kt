/*
 * Gathers the changes to one resource from update events into a single ResourceData. That object
 * is created by whichever field arrives first and extended through append afterwards. parse splits
 * the event object by key and reads each array as [id, body]. A parse helper turns the body into
 * at most one model, and the matching append method stores it. Geofences, geofence groups,
 * notifications and report templates merge by id: an entry whose id is already stored is removed,
 * and the new one is added at the end.
 */
package com.jalberix.wialon.remote.item

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.jalberix.wialon.data.model.ResourceData
import com.jalberix.wialon.data.model.item.ItemData
import com.jalberix.wialon.data.repository.geofence.GeoFenceData
import com.jalberix.wialon.data.repository.geofence.GeoFencesGroupData
import com.jalberix.wialon.data.repository.notification.NotificationData
import com.jalberix.wialon.data.repository.reports.ReportTemplateData
import com.jalberix.wialon.remote.geofence.toData
import com.jalberix.wialon.remote.geofence.toGeoFencesGroupData
import com.jalberix.wialon.remote.model.GeoFence
import com.jalberix.wialon.remote.model.GeoFencesGroup
import com.jalberix.wialon.remote.model.NotificationTemplate
import com.jalberix.wialon.remote.model.reports.ReportTemplateModel

/**
 * Represents updates of only one resource.
 */
class ResourceUpdate(private val gson: Gson) {
    /**
     * Starts as null; the first append call of any kind creates it with resourceId, and later
     * calls add fields to it.
     */
    private var resource: ResourceData? = null
    /**
     * Set on every parse call and used both to tag the parsed models and to build the resource.
     */
    private var resourceId: Long = 0
    val result: ResourceData?
        get() = resource

    /**
     * Unlike the other append methods, this one does not skip an empty list, so an empty result
     * can still create the resource or store an empty template list. Example: stored template ids
     * [1, 2] with incoming [1] end as [2, 1], with the old template 1 dropped.
     */
    private fun appendReportTemlates(reportTemplates: List<ReportTemplateData>) {
        if (resource == null) {
            resource = ResourceData(resourceId, ItemData.Field.REPORTS_TEMPLATES, reportTemplates)
            return
        }
        val currentReportTemplates = resource!!.reportTemplates
        if (currentReportTemplates == null) {
            // This stores a mutable copy of the incoming templates.
            append(ItemData.Field.REPORTS_TEMPLATES, reportTemplates.toMutableList())
        } else {
            for (new in reportTemplates) {
                if (currentReportTemplates.any { it.id == new.id }) {
                    currentReportTemplates.removeAt(currentReportTemplates.indexOfFirst { it.id == new.id })
                }
                currentReportTemplates.add(new)
                append(ItemData.Field.REPORTS_TEMPLATES, currentReportTemplates)
            }
        }
    }

    /**
     * Creates the resource holding only this field when none exists yet; otherwise it writes the
     * field through put on the existing resource.
     */
    private fun append(field: ItemData.Field, value: Any) {
        if (resource == null) {
            resource = ResourceData(resourceId, field, value)
        } else {
            resource?.put(field, value)
        }
    }

    /**
     * An access level is stored as a map of the resource id to its level, as the resource reads it.
     */
    private fun appendAcl(value: Long) {
        // Both branches build the same one-entry map and differ only in how it gets stored.
        if (resource == null) {
            resource = ResourceData(resourceId, ItemData.Field.USER_ACCESS_LEVEL, mutableMapOf(resourceId to value))
        } else {
            append(ItemData.Field.USER_ACCESS_LEVEL, mutableMapOf(resourceId to value))
        }
    }

    fun parse(resourceId: Long, jo: JsonObject) {
        this.resourceId = resourceId
        // The TypeToken keeps the generic Map type at runtime, so Gson can turn the object into
        // key/element pairs.
        val typeToken = object : TypeToken<Map<String, JsonElement>>() {}.type
        val map = gson.fromJson<Map<String, JsonElement>>(jo, typeToken)
        // Keys not matched below are ignored. Each matched key expects a JSON array, except uacl,
        // which must be a number.
        for ((key, value) in map) {
            when (key) {
                "zlu" -> appendGeoFences(parseGeoFences(value.asJsonArray))
                "zgu" -> appendGeoFencesGroups(parseGeoFencesGroups(value.asJsonArray))
                "unfu" -> appendNotifications(parseNotifications(value.asJsonArray))
                "repu" -> appendReportTemlates(parseReportTemlateEvent(value.asJsonArray))
                "uacl" -> appendAcl(value.asJsonPrimitive.asLong)
                else -> { }
            }
        }
    }

    /**
     * The array is read as [id, body]. A null body with an id gives an empty template for that id,
     * an object body gives one parsed template, and any other body gives an empty list. In the
     * first two cases the template carries the current resourceId.
     */
    private fun parseReportTemlateEvent(ja: JsonArray): List<ReportTemplateData> {
        val data = mutableListOf<ReportTemplateModel>()
        val id = ja.get(0)?.asInt

        //if template group add empty template
        if ((ja[1].isJsonNull || ja[1] == null) && id != null) {
            ReportTemplateModel.createEmpty(id).let {
                it.resourceId = resourceId
                data.add(it)
            }
            return data.toEmptyReportTemplatesDataList()
        }

        val firstEl = ja[1]
        if (firstEl != null && firstEl.isJsonObject) {
            val jo = firstEl.asJsonObject
            val element = gson.fromJson(jo, ReportTemplateModel::class.java).also {
                it.resourceId = resourceId
            }
            data.add(element)
        }
        return data.toReportTemplatesDataList()
    }

    /**
     * These three helpers pass a new default Gson rather than the injected one, so settings on the
     * injected instance are not used for notifications, geofences or geofence groups.
     */
    private fun parseNotifications(json: JsonArray): List<NotificationData> {
        return parseNotificationTemplates(Gson(), json).toNotificationTemplatesDataList()
    }

    private fun parseGeoFences(json: JsonArray) : List<GeoFenceData> {
        return parseAvlEventGeoFence(Gson(), json)
    }

    private fun parseGeoFencesGroups(json: JsonArray): List<GeoFencesGroupData> {
        return parseAvlEventGeoFencesGroups(Gson(), json)
    }

    /**
     * An empty list returns early, so a body that was neither an object nor null changes nothing.
     * If no geofences are stored yet, the incoming list is stored as given. Example: stored ids
     * [5, 7] with incoming [7, 9] end as [5, 7, 9], with the new 7 replacing the old one.
     */
    private fun appendGeoFences(geoFences: List<GeoFenceData>) {
        if (geoFences.isEmpty())
            return
        if (resource == null) {
            resource = ResourceData(resourceId, ItemData.Field.GEOFENCES, geoFences)
        } else {
            val currentGeoFences = resource?.geoFences
            if (currentGeoFences == null) {
                append(ItemData.Field.GEOFENCES, geoFences)
            } else {
                for (new in geoFences) {
                    if (currentGeoFences.any { it.geoFenceId == new.geoFenceId }){
                        currentGeoFences.removeAt(currentGeoFences.indexOfFirst { it.geoFenceId == new.geoFenceId })
                    }
                    currentGeoFences.add(new)
                    append(ItemData.Field.GEOFENCES, currentGeoFences)
                }
            }
        }
    }

    /**
     * Same merge as for geofences, keyed by geoFencesGroupId; an empty list also returns early
     * here.
     */
    private fun appendGeoFencesGroups(geoFencesGroups: List<GeoFencesGroupData>) {
        if (geoFencesGroups.isEmpty())
            return
        if (resource == null) {
            resource = ResourceData(resourceId, ItemData.Field.GEOFENCES_GROUPS, geoFencesGroups)
        } else {
            val currentGeoFencesGroups = resource?.geoFencesGroups
            if (currentGeoFencesGroups == null) {
                append(ItemData.Field.GEOFENCES_GROUPS, geoFencesGroups)
            } else {
                for (new in geoFencesGroups) {
                    if (currentGeoFencesGroups.any { it.geoFencesGroupId == new.geoFencesGroupId }){
                        currentGeoFencesGroups.removeAt(currentGeoFencesGroups.indexOfFirst { it.geoFencesGroupId == new.geoFencesGroupId })
                    }
                    currentGeoFencesGroups.add(new)
                    append(ItemData.Field.GEOFENCES_GROUPS, currentGeoFencesGroups)
                }
            }
        }
    }

    /**
     * Keyed by notification id. An empty placeholder from a null body replaces the stored entry
     * with that id, the same way any other update does.
     */
    private fun appendNotifications(notifications: List<NotificationData>) {
        if (notifications.isEmpty())
            return
        if (resource == null) {
            resource = ResourceData(resourceId, ItemData.Field.NOTIFICATIONS, notifications)
        } else {
            val currentNotifications = resource?.notifications
            if (currentNotifications == null) {
                // Like report templates, this stores a mutable copy of the incoming list.
                append(ItemData.Field.NOTIFICATIONS, notifications.toMutableList())
            } else {
                for (new in notifications) {
                    if (currentNotifications.any { it.id == new.id }){
                        currentNotifications.removeAt(currentNotifications.indexOfFirst { it.id == new.id })
                    }
                    currentNotifications.add(new)
                    append(ItemData.Field.NOTIFICATIONS, currentNotifications)
                }
            }
        }
    }

    /**
     * Returns zero or one template, because the object branch and the null branch exclude each
     * other. Unlike the geofence helpers, it does not tag the result with resourceId.
     */
    fun parseNotificationTemplates(gson: Gson, ja: JsonArray): List<NotificationTemplate> {
        val data = mutableListOf<NotificationTemplate>()
        val id = ja.get(0)?.asInt

        val firstEl = ja[1]
        if (firstEl != null && firstEl.isJsonObject) {
            val reportTemplate = gson.fromJson(firstEl.asJsonObject, NotificationTemplate::class.java)
            data.add(reportTemplate)
        }
        //a null object means the template was removed
        if ((ja[1].isJsonNull || ja[1] == null) && id != null) {
            data.add(NotificationTemplate.createEmpty(id))
        }
        return data
    }

    /**
     * The parsed geofence and the empty placeholder both carry the current resourceId before the
     * list is converted to GeoFenceData.
     */
    fun parseAvlEventGeoFence(gson: Gson, ja: JsonArray): List<GeoFenceData> {
        val data = mutableListOf<GeoFence>()
        val id = ja.get(0)?.asInt

        val firstEl = ja[1]
        if (firstEl != null && firstEl.isJsonObject) {
            val geofence = gson.fromJson(firstEl.asJsonObject, GeoFence::class.java)
            geofence.resourceId = resourceId
            data.add(geofence)
        }
        if ((ja[1].isJsonNull || ja[1] == null) && id != null) {
            data.add(GeoFence.createEmpty(id, resourceId))
        }
        return data.toData()
    }

    /**
     * Mirrors parseAvlEventGeoFence for geofence groups: at most one model, tagged with the
     * current resourceId, then converted to GeoFencesGroupData.
     */
    fun parseAvlEventGeoFencesGroups(gson: Gson, ja: JsonArray): List<GeoFencesGroupData> {
        val data = mutableListOf<GeoFencesGroup>()
        val id = ja.get(0)?.asInt

        val firstEl = ja[1]
        if (firstEl != null && firstEl.isJsonObject) {
            val geofence = gson.fromJson(firstEl.asJsonObject, GeoFencesGroup::class.java)
            geofence.resourceId = resourceId
            data.add(geofence)
        }
        if ((ja[1].isJsonNull || ja[1] == null) && id != null) {
            data.add(GeoFencesGroup.createEmpty(id, resourceId))
        }
        return data.toGeoFencesGroupData()
    }
}
