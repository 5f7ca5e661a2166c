/*
 * Sends Wialon remote API batch requests for post-login setup, report template details, monitoring
 * changes and unit info, then turns the batch responses into app data. Each public method creates
 * a fresh BatchBuilder, and private helpers append requests with their parsers to it. The method
 * sends the whole batch once through BatchApi with the session id, checks it for errors, and then
 * reads single results back either by service name or by a custom key. Post-login setup chains a
 * second batch for report template bindings after reading resources from the first. Nothing is
 * stored between calls except the injected APIs.
 */
package com.jalberix.wialon.remote.batch

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.jalberix.wialon.data.EnterpriseException
import com.jalberix.wialon.data.UrlHelper
import com.jalberix.wialon.data.model.DataToUpdatePostLogin
import com.jalberix.wialon.data.model.ResourceData
import com.jalberix.wialon.data.repository.batch.BatchRemote
import com.jalberix.wialon.data.repository.reports.ReportTemplateData
import com.jalberix.wialon.data.repository.reports.ReportTemplateDetailsData
import com.jalberix.wialon.data.wialon.ItemType
import com.jalberix.wialon.remote.api.BaseService
import com.jalberix.wialon.remote.api.ErrorParser
import com.jalberix.wialon.remote.api.batch.BatchApi
import com.jalberix.wialon.remote.api.batch.BatchBuilder
import com.jalberix.wialon.remote.api.events.EventsApi
import com.jalberix.wialon.remote.api.geofence.GeoFenceApi
import com.jalberix.wialon.remote.api.item.ItemApi
import com.jalberix.wialon.remote.api.item.dataflags.RESOURCE_UPDATE_DATA_FLAGS
import com.jalberix.wialon.remote.api.item.dataflags.USER_UPDATE_DATA_FLAGS
import com.jalberix.wialon.remote.api.item.dataflags.getUpdateInfoDataFlagsSpec
import com.jalberix.wialon.remote.api.reports.ReportDetailsParser
import com.jalberix.wialon.remote.drivers.DriversResolveParser
import com.jalberix.wialon.remote.drivers.TrailersResolveParser
import com.jalberix.wialon.remote.item.toAppUnitDataList
import com.jalberix.wialon.remote.model.Item
import com.jalberix.wialon.remote.item.toGroupDataList
import com.jalberix.wialon.remote.item.UserDstResponse
import com.jalberix.wialon.remote.item.UserLocaleResponse
import com.jalberix.wialon.remote.parser.ResourceParser
import com.jalberix.wialon.remote.parser.UpdateSessionItemsParser
import com.jalberix.wialon.remote.parser.UserDstParser
import com.jalberix.wialon.remote.parser.UserLocaleParser
import com.jalberix.wialon.remote.parser.UserMessagesParser

import java.util.Calendar
import java.util.Locale
import java.util.SortedMap

class BatchService constructor(
        private val batchApi: BatchApi,
        private val urlHelper: UrlHelper,
        private val itemApi: ItemApi,
        private val eventsApi: EventsApi,
        private val geoFenceApi: GeoFenceApi
) : BaseService(), BatchRemote {

    /**
     * Custom response keys let a result be found when more than one request in the same batch uses
     * "core/update_data_flags". In that case a lookup by service name alone would not tell them
     * apart.
     */
    companion object {
        const val BATCH_KEY_USERS_DATA_FLAGS = "batch_key_users_data_flags"
        const val BATCH_KEY_RESOURCES_DATA_FLAGS = "batch_key_resources_data_flags"
        const val BATCH_KEY_UNITS_DATA_FLAGS = "batch_key_units_data_flags"
    }

    /**
     * Builds one batch in a fixed order: locale, DST, render locale, session property, user flags,
     * geofence layer and resource flags. It sends the batch and then reads each result. The locale
     * and both data-flag results are required, and a missing or failed entry throws. Report
     * templates found on the returned resources are then completed by a second batch call.
     */
    override fun doPostLoginInitialization(userId: Long, resourceId: Long, mapZones: HashMap<Long, List<Long>?>,
                                           zonesFlags: Int, timeZoneOffset: Int,
                                           deviceDensity: Int,
                                           updatedUnitsIds: List<Long>,
                                           units: List<Long>,
                                           sid: String)
            : DataToUpdatePostLogin {
        val gson = Gson()

        val batchBuilder = BatchBuilder()
        getLocale(batchBuilder, userId, gson)
        getDst(batchBuilder, userId, timeZoneOffset, gson)
        // The density sent is one less than the device value. For example, a device density of 3
        // is sent as 2, and a density of 1 becomes 0, which setRenderLocale then leaves out of the
        // request.
        setRenderLocale(batchBuilder, timeZoneOffset, deviceDensity - 1, gson)
        setSkipNonActiveItemsProperty(batchBuilder, gson)
        updateUserDataFlags(batchBuilder, userId)
        geoFenceApi.createGeoFencesLayer(batchBuilder, mapZones, zonesFlags, gson)
        updateResourceDataFlags(batchBuilder, resourceId)

        // The first checkError covers the batch call as a whole. Each result pulled out below is
        // checked again on its own.
        val response = batchApi.batch(urlHelper.getApiUrl(), batchBuilder, sid).checkError()
        val userLocaleResponse = response.getResponseBySVC("user/get_locale")!!
                .checkError()!! as UserLocaleResponse

        // DST times are optional: a failed request leaves the list empty
        var dstTimes = listOf<UserDstResponse>()
        // Only EnterpriseException is caught here. A missing "user/get_dst_time" entry fails the
        // !! with a NullPointerException, which is not caught and aborts the whole method.
        try {
            val dstResponse = response.getResponseBySVC("user/get_dst_time")!!
                    .checkError()!! as List<UserDstResponse>
            dstTimes = dstResponse
        } catch (ignored: EnterpriseException) { }

        // Results are looked up by key instead of by service, because both data-flag requests
        // share the service "core/update_data_flags".
        val userDateFlagsResponse = response.getResponseByKey(BATCH_KEY_USERS_DATA_FLAGS)!!
                .checkError()!! as List<Nothing>
        val resourcesDateFlagsRes = response.getResponseByKey(BATCH_KEY_RESOURCES_DATA_FLAGS)!!
                .checkError()!! as List<ResourceData>

        val templatesToFetch = mutableListOf<ReportTemplateData>()
        // Resources with a null reportTemplates list add nothing. An empty result leaves
        // templatesToFetch empty.
        for (flags in resourcesDateFlagsRes) {
            if (flags.reportTemplates != null) {
                templatesToFetch.addAll(flags.reportTemplates!!)
            }
        }

        val reportTemplatesWithBindings = getReportTemplatesWithBindings(templatesToFetch, sid)

        //map wialon model data
        val locale = Pair(userLocaleResponse.dateTimeFormate, userLocaleResponse.firstWeekDay)
        val dstTime = dstTimes.map { Pair(it.dstFrom, it.dstTo) }

        return DataToUpdatePostLogin(locale,
                dstTime,
                userDateFlagsResponse,
                resourcesDateFlagsRes,
                reportTemplatesWithBindings
        )
    }

    private fun updateUnitsDataFlags(batchBuilder: BatchBuilder, units: List<Long>): BatchBuilder {
        return itemApi.changeDataFlags(batchBuilder, units, listOf(),
                null, null, urlHelper.getApiUrl(), Gson())
    }

    /**
     * Fills each template's bindings in place and returns the same list instance. Templates are
     * grouped by resourceId into a map with ascending keys, which yields one
     * "report/get_report_data" request per resource. The answers come back in that same ascending
     * order, so response index i belongs to the i-th smallest resource id. Example: templates (res
     * 7, id 1), (res 3, id 2) and (res 7, id 5) give the map {3:[2], 7:[1,5]}. Then responses[0]
     * belongs to resource 3 and responses[1] to resource 7.
     */
    override fun getReportTemplatesWithBindings(templates: List<ReportTemplateData>, sid: String)
            : List<ReportTemplateData> {

        val resourcesIdsWithTemplateIds = sortedMapOf<Long, List<Long>>()

        val distinctResources = templates.distinctBy { it.resourceId }
        // This sorted list must follow the same order as the sorted map's keys. The index-based
        // pairing below depends on that match.
        val resources = distinctResources.map { it.resourceId }.sorted()

        for (resourceId in resources) {
            resourcesIdsWithTemplateIds[resourceId] = templates.filter {
                it.resourceId == resourceId
            }.map {
                it.id
            }
        }

        val responses = getReportTemplatesDetails(resourcesIdsWithTemplateIds.toSortedMap(), sid)

        val bindings = hashMapOf<Long, List<ReportTemplateDetailsData>>()

        resources.forEachIndexed { index, resourceId ->
            bindings.put(resourceId, responses[index])
        }

        // A template with no matching detail entry gets its bindings set to null, which overwrites
        // any value it held before.
        for (reportTemplateData in templates) {

            val templateBindings = bindings[reportTemplateData.resourceId]
                    ?.firstOrNull {
                        it.id == reportTemplateData.id
                    }?.bindings

            reportTemplateData.bindings = templateBindings
        }
        return templates
    }

    /**
     * Adds one request per map entry in key order. Each request carries the resource as itemId,
     * its template ids as "col", and flags 1. The batch result list is cast to per-resource detail
     * lists, in the same order as the requests.
     */
    private fun getReportTemplatesDetails(resourcesTemplatesIds: SortedMap<Long, List<Long>>, sid: String)
            : List<List<ReportTemplateDetailsData>> {
        val batchBuilder = BatchBuilder()
        for (templatesByResource in resourcesTemplatesIds) {
            val templatesIdsArray = JsonArray()
            for (templateId in templatesByResource.value) {
                templatesIdsArray.add(templateId)
            }

            val params = JsonObject()
            params.addProperty("itemId", templatesByResource.key)
            params.add("col", templatesIdsArray)
            params.addProperty("flags", 1)

            batchBuilder.add("report/get_report_data",
                    params,
                    ReportDetailsParser(Gson()))
        }
        val response = batchApi.batch(urlHelper.getApiUrl(), batchBuilder, sid).checkError()
        // If allResponse is null, the safe call yields null and the unchecked cast to a non-null
        // list type fails.
        return response.allResponse?.map { request ->
            request.result
        } as List<List<ReportTemplateDetailsData>>
    }

    /**
     * Sends a "col" spec whose data array holds only the given user id, with max_items -1 and mode
     * 1. The request is tagged with BATCH_KEY_USERS_DATA_FLAGS so the caller can find its result
     * by key.
     */
    private fun updateUserDataFlags(builder: BatchBuilder, userId: Long): BatchBuilder {
        val specJson = JsonObject()
        specJson.addProperty("type", "col")
        specJson.addProperty("max_items", -1)

        val userIdJsonArray = JsonArray()
        userIdJsonArray.add(userId)

        specJson.add("data", userIdJsonArray)
        specJson.addProperty("mode", 1)
        specJson.addProperty("flags", USER_UPDATE_DATA_FLAGS)
        val params = JsonObject()
        val specArray = JsonArray()
        specArray.add(specJson)
        params.add("spec", specArray)

        builder.add("core/update_data_flags",
                BATCH_KEY_USERS_DATA_FLAGS,
                params,
                UserMessagesParser(Gson()))
        return builder
    }

    /**
     * Unlike the user spec, this one selects items by the type name "avl_resource" rather than by
     * listing ids. The resourceId is not sent in the request; it goes only to ResourceParser. The
     * request is tagged with BATCH_KEY_RESOURCES_DATA_FLAGS.
     */
    private fun updateResourceDataFlags(builder: BatchBuilder, resourceId: Long): BatchBuilder {

        val specJson = JsonObject()
        specJson.addProperty("type", "type")
        specJson.addProperty("max_items", -1)
        specJson.addProperty("data", "avl_resource")
        specJson.addProperty("mode", 1)
        specJson.addProperty("flags", RESOURCE_UPDATE_DATA_FLAGS)
        val params = JsonObject()
        val specArray = JsonArray()
        specArray.add(specJson)
        params.add("spec", specArray)

        builder.add("core/update_data_flags",
                BATCH_KEY_RESOURCES_DATA_FLAGS,
                params,
                ResourceParser(Gson(), resourceId))
        return builder
    }

    /**
     * Sends the timezone offset and the JVM default locale's language code. Density is added only
     * when it is non-zero.
     */
    private fun setRenderLocale(builder: BatchBuilder, timeZoneOffset: Int,
                                deviceDensity: Int,
                                gson: Gson): BatchBuilder {
        val language = Locale.getDefault().language

        val params = hashMapOf<String, JsonElement>()
        params["tzOffset"] = JsonPrimitive(timeZoneOffset)
        params["language"] = JsonPrimitive(language)
        if (deviceDensity != 0) {
            params["density"] = JsonPrimitive(deviceDensity)
        }

        builder.add("render/set_locale", params, ErrorParser(gson))
        return builder
    }

    private fun getLocale(builder: BatchBuilder, userId: Long, gson: Gson): BatchBuilder {
        val params = hashMapOf<String, JsonElement>()
        params["userId"] = JsonPrimitive(userId)
        builder.add("user/get_locale", params, UserLocaleParser(gson))
        return builder
    }

    /**
     * Sets the session property "skip_nonactive_items" to the string "1". ErrorParser handles only
     * the error state of the answer.
     */
    private fun setSkipNonActiveItemsProperty(batchBuilder: BatchBuilder, gson: Gson): BatchBuilder {
        val params = HashMap<String, JsonElement>()
        params["prop_name"] = JsonPrimitive("skip_nonactive_items")
        params["prop_value"] = JsonPrimitive("1")
        batchBuilder.add("core/set_session_property", params, ErrorParser(gson))
        return batchBuilder
    }

    /**
     * Builds a window from day 1 to day 365 of the current year, in epoch seconds. Both ends keep
     * the current time of day and default time zone, since only DAY_OF_YEAR is changed. Example:
     * called at 10:30 on 15 June, the window runs from 1 January 10:30 to day 365 at 10:30 of the
     * same year. The timeZoneOffset parameter is not used in the request.
     */
    private fun getDst(builder: BatchBuilder, userId: Long, timeZoneOffset: Int, gson: Gson): BatchBuilder {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.DAY_OF_YEAR, 1)
        val timeFrom = calendar.time.time / 1000
        calendar.set(Calendar.DAY_OF_YEAR, 365)
        val timeTo = calendar.time.time / 1000

        val params = hashMapOf<String, JsonElement>()
        params["userId"] = JsonPrimitive(userId)
        params["timeFrom"] = JsonPrimitive(timeFrom)
        params["timeTo"] = JsonPrimitive(timeTo)
        builder.add("user/get_dst_time", params, UserDstParser(gson))
        return builder
    }

    /**
     * Queues the flag changes for units and groups, and event unsubscribe and subscribe requests
     * only when their unit lists are non-empty. It also queues the mode property and, when not
     * hosting, the groups property. Everything is sent as one batch, and the update_data_flags
     * result is converted per item type.
     */
    override fun updateMonitoringGroups(
            itemId: Long,
            addUnits: List<Long>,
            removeUnits: List<Long>,
            addGroups: List<Long>,
            removeGroups: List<Long>,
            monitoringGroups: Map<Long, List<Long>>,
            isHosting: Boolean,
            sid: String
    ): Map<ItemType, List<Any>> {

        val gson = Gson()
        val builder = BatchBuilder()
        itemApi.changeDataFlags(builder, addUnits, removeUnits, addGroups, removeGroups, urlHelper.getApiUrl(), gson)
        if (!removeUnits.isEmpty()) {
            eventsApi.unsubscribeToUnitsEvents(builder, removeUnits.toSet())
        }
        if (!addUnits.isEmpty()) {
            eventsApi.subscribeToUnitsEvents(builder, addUnits.toSet())
        }
        updateUserMonitoringModeProperty(builder, itemId, isHosting, gson)
        if (!isHosting) {
            updateUserMonitoringGroupsProperty(builder, itemId, monitoringGroups, isHosting, gson)
        }

        val batchRes = batchApi.batch(urlHelper.getApiUrl(), builder, sid).checkError()
        val response = batchRes.getResponseBySVC("core/update_data_flags")!!
                .checkError()!! as Map<ItemType, Collection<Item>>
        val returnMap = mutableMapOf<ItemType, List<Any>>()
        for (responseEntry in response.entries) {
            val value =
                    when (responseEntry.key) {
                        // Only unit and unit-group entries are accepted. Any other ItemType in the
                        // response throws IllegalArgumentException, which discards the results
                        // that were already converted.
                        ItemType.AVL_UNIT -> responseEntry.value
                                .toAppUnitDataList()
                        ItemType.AVL_UNIT_GROUP -> responseEntry.value
                                .toGroupDataList()
                        else -> throw IllegalArgumentException("Invalid ItemType = ${responseEntry.key}")
                    }
            returnMap[responseEntry.key] = value
        }
        return returnMap
    }

    /**
     * Queues one custom-property update per map entry and sends them together as one batch.
     * Nothing is returned, and only batch-level errors are checked.
     */
    override fun updateUserProperties(itemId: Long, properties: Map<String, String>, sid: String) {
        val gson = Gson()
        val builder = BatchBuilder()
        for (property in properties) {
            itemApi.updateUserCustomProperty(builder, itemId, property.key, property.value, gson)
        }
        batchApi.batch(urlHelper.getApiUrl(), builder, sid).checkError()
    }

    /**
     * Works like updateMonitoringGroups, but passes null for the group lists and writes the unit
     * list property instead of the groups property. Here the subscribe requests are queued before
     * the unsubscribe requests.
     */
    override fun updateMonitoringUnits(itemId: Long, addUnits: List<Long>,
                                       removeUnits: List<Long>,
                                       monitoringUnits: List<Long>,
                                       isHosting: Boolean,
                                       sid: String): Map<ItemType, List<Any>> {
        val gson = Gson()
        val builder = BatchBuilder()
        itemApi.changeDataFlags(builder, addUnits, removeUnits, null, null, urlHelper.getApiUrl(), gson)
        if (!addUnits.isEmpty()) {
            eventsApi.subscribeToUnitsEvents(builder, addUnits.toSet())
        }
        if (!removeUnits.isEmpty()) {
            eventsApi.unsubscribeToUnitsEvents(builder, removeUnits.toSet())
        }

        updateUserMonitoringModeProperty(builder, itemId, isHosting, gson)
        if (!isHosting) {
            updateUserMonitoringUnitsProperty(builder, itemId, monitoringUnits, isHosting, gson)
        }

        val batchRes = batchApi.batch(urlHelper.getApiUrl(), builder, sid).checkError()
        val response = batchRes.getResponseBySVC("core/update_data_flags")!!
                .checkError()!! as Map<ItemType, Collection<Item>>
        val returnMap = mutableMapOf<ItemType, List<Any>>()
        for (responseEntry in response.entries) {
            val value =
                    when (responseEntry.key) {
                        // Unit and group entries are converted in the same way as in
                        // updateMonitoringGroups. Any other type throws.
                        ItemType.AVL_UNIT -> responseEntry.value
                                .toAppUnitDataList()
                        ItemType.AVL_UNIT_GROUP -> responseEntry.value
                                .toGroupDataList()
                        else -> throw IllegalArgumentException("Invalid ItemType = ${responseEntry.key}")
                    }
            returnMap[responseEntry.key] = value
        }
        return returnMap
    }

    /**
     * The property name depends on isHosting: "mongr" when true, "m_mongr" otherwise. The value is
     * the map serialized with Gson as a JSON object from ids to id lists.
     */
    private fun updateUserMonitoringGroupsProperty(
            builder: BatchBuilder,
            itemId: Long,
            monitoringGroups: Map<Long, List<Long>>,
            isHosting: Boolean,
            gson: Gson
    ): BatchBuilder {

        val propertyName = if (isHosting) {
            "mongr"
        } else {
            "m_mongr"
        }
        val groupsJson = gson.toJson(monitoringGroups)
        return itemApi.updateUserCustomProperty(builder, itemId, propertyName, groupsJson, gson)
    }

    private fun removeMobileMonitoringUpdateProperty(builder: BatchBuilder, itemId: Long, gson: Gson): BatchBuilder {
        return itemApi.updateUserCustomProperty(builder, itemId, "mon_units_update_m", "", gson)
    }

    /**
     * Writes a JSON object of the form {"add":[ids]} into "mon_units_update_m". For example, ids
     * {4, 9} give {"add":[4,9]}, while an empty set writes an empty value.
     */
    private fun updateMobileMonitoringUpdateProperty(builder: BatchBuilder, itemId: Long, newIds: Set<Long>, gson: Gson): BatchBuilder {
        val value: String
        if (newIds.isNotEmpty()) {
            val jsonObject = JsonObject()
            val addUnitsIds = JsonArray()
            newIds.forEach { addUnitsIds.add(it) }
            jsonObject.add("add", addUnitsIds)
            value = jsonObject.toString()
        } else {
            value = ""
        }
        return itemApi.updateUserCustomProperty(builder, itemId, "mon_units_update_m", value, gson)
    }

    /**
     * Chooses "monu" or "m_monu" by isHosting and stores the unit ids as a Gson JSON array, for
     * example [12,34].
     */
    private fun updateUserMonitoringUnitsProperty(builder: BatchBuilder, itemId: Long, monitoringUnits: List<Long>, isHosting: Boolean, gson: Gson): BatchBuilder {
        val propertyName = if (isHosting) {
            "monu"
        } else {
            "m_monu"
        }
        val data = gson.toJson(monitoringUnits)
        return itemApi.updateUserCustomProperty(builder, itemId, propertyName, data, gson)
    }

    /**
     * Stores the mode in "m_mm" as the string "1" when hosting and "0" otherwise.
     */
    private fun updateUserMonitoringModeProperty(builder: BatchBuilder, itemId: Long, isHosting: Boolean, gson: Gson): BatchBuilder {
        val data = if (isHosting) {
            "1"
        } else {
            "0"
        }
        return itemApi.updateUserCustomProperty(builder, itemId, "m_mm", data, gson)
    }

    /**
     * Sends one batch that changes data flags for addUnit, and for removeUnit when given, together
     * with requests for that unit's drivers and trailers. The flag result is required. Drivers and
     * trailers fall back to empty lists on any exception, including a missing entry. Those lists
     * are attached while converting the unit entries.
     */
    override fun unitInfoInitialization(
            addUnit: Long,
            removeUnit: Long?,
            sid: String
    ): Map<ItemType, List<Any>> {
        val gson = Gson()
        val specDataFlagsJson = getUpdateInfoDataFlagsSpec(addUnit, removeUnit)
        val params = hashMapOf<String, JsonElement>("spec" to specDataFlagsJson)
        val builder = BatchBuilder()
        // UpdateSessionItemsParser receives the API URL and addUnit, in addition to the Gson
        // instance.
        builder.add("core/update_data_flags", params, UpdateSessionItemsParser(gson, urlHelper.getApiUrl(), addUnit))

        getDrivers(builder, addUnit)
        getTrailers(builder, addUnit)

        val batchRes = batchApi.batch(urlHelper.getApiUrl(), builder, sid).checkError()
        val response = batchRes.getResponseBySVC("core/update_data_flags")!!
                .checkError()!! as Map<ItemType, Collection<Item>>

        val drivers = try {
            val driverResponse = batchRes.getResponseBySVC("resource/get_unit_drivers")!!
                    .checkError()!! as List<Nothing>
            driverResponse
        } catch (ignored: java.lang.Exception) {
            listOf<Nothing>()
        }

        val trailers = try {
            val trailersResponse = batchRes.getResponseBySVC("resource/get_unit_trailers")!!
                    .checkError()!! as List<Nothing>
            trailersResponse
        } catch (ignored: java.lang.Exception) {
            listOf<Nothing>()
        }

        val returnMap = mutableMapOf<ItemType, List<Any>>()

        for (responseEntry in response.entries) {
            // Any entry that is not AVL_UNIT throws, so this call accepts unit results only.
            if (responseEntry.key != ItemType.AVL_UNIT) {
                throw IllegalArgumentException("Invalid ItemType = ${responseEntry.key}")
            }

            val value = responseEntry.value
                    .toAppUnitDataList(drivers, trailers)
            returnMap[responseEntry.key] = value
        }
        return returnMap
    }

    /**
     * Asks for the drivers bound to the given unit id. DriversResolveParser interprets the answer.
     */
    private fun getDrivers(builder: BatchBuilder, itemId: Long): BatchBuilder {
        val params = HashMap<String, JsonElement>()
        params["unitId"] = JsonPrimitive(itemId)
        builder.add("resource/get_unit_drivers", params, DriversResolveParser(Gson()))
        return builder
    }

    /**
     * Asks for the trailers bound to the given unit id. TrailersResolveParser interprets the
     * answer.
     */
    private fun getTrailers(builder: BatchBuilder, itemId: Long): BatchBuilder {
        val params = HashMap<String, JsonElement>()
        params["unitId"] = JsonPrimitive(itemId)
        builder.add("resource/get_unit_trailers", params, TrailersResolveParser(Gson()))
        return builder
    }
}
