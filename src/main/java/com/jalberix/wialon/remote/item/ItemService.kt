/*
 * ItemService implements ItemRemote by building JSON parameter strings, sending them to the remote
 * API with the session id sid, and passing each reply through checkError from BaseService before
 * converting it into data models. Every direct request and every batch is sent to
 * urlHelper.apiUrl. Some operations collect several sub-requests in a fresh BatchBuilder and send
 * them in one call. The data-flags change is added before the event subscriptions and user
 * property writes, and the result is read back by the service name "core/update_data_flags". Video
 * settings are fetched as one batch entry per unit, and the replies are matched back to units by
 * position.
 */
package com.jalberix.wialon.remote.item

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jalberix.wialon.data.EnterpriseException
import com.jalberix.wialon.data.UrlHelper
import com.jalberix.wialon.data.model.GroupData
import com.jalberix.wialon.data.model.PositionData
import com.jalberix.wialon.data.model.ProfileTypeLibraryItemData
import com.jalberix.wialon.data.model.ResourceData
import com.jalberix.wialon.data.model.item.UnitData
import com.jalberix.wialon.data.repository.item.ItemRemote
import com.jalberix.wialon.data.repository.item.SortedItemEvents
import com.jalberix.wialon.data.repository.item.UnitsStateEvents
import com.jalberix.wialon.data.repository.notification.NotificationData
import com.jalberix.wialon.data.repository.reports.ReportTemplateData
import com.jalberix.wialon.data.wialon.ItemType
import com.jalberix.wialon.remote.api.BaseService
import com.jalberix.wialon.remote.api.batch.BatchApi
import com.jalberix.wialon.remote.api.batch.BatchBuilder
import com.jalberix.wialon.remote.api.events.EventsApi
import com.jalberix.wialon.remote.api.item.ItemApi
import com.jalberix.wialon.remote.api.item.dataflags.DataFlag
import com.jalberix.wialon.remote.api.item.dataflags.MessageFlag
import com.jalberix.wialon.remote.api.item.dataflags.ResourcesFlag
import com.jalberix.wialon.remote.api.item.dataflags.UnitDataFlag
import com.jalberix.wialon.remote.api.item.dataflags.UNITS_UPDATE_DATA_FLAGS
import com.jalberix.wialon.remote.api.item.dataflags.getUpdateDataFlagsSpec
import com.jalberix.wialon.remote.model.Item
import com.jalberix.wialon.remote.parser.UpdateSessionItemsParser

/**
 * Holds no mutable state besides the four injected collaborators. Each method creates its own Gson
 * and BatchBuilder, so concurrent calls never share a batch.
 */
class ItemService(private val itemApi: ItemApi,
                  private val eventsApi: EventsApi,
                  private val batchApi: BatchApi,
                  private val urlHelper: UrlHelper
): BaseService(), ItemRemote {

    /**
     * Treats an EnterpriseException with code 2 as "no entries" and returns an empty list.
     * Exceptions with any other code are rethrown unchanged.
     */
    override fun loadTypeLibrary(sid: String): List<ProfileTypeLibraryItemData> {
        val paramsString = JsonObject().apply {
            addProperty("lang", "")
        }.toString()
        return try {
            checkError(itemApi.loadTypeLibrary(urlHelper.apiUrl, paramsString, sid)).toProfileTypesDataList()
        } catch (e: EnterpriseException) {
            if (e.code == 2) emptyList() else throw e
        }
    }

    override fun loadAllUnits(sid: String): List<UnitData> {
        // Relies on the getSearchItemsParams defaults: force 1, flags BASE or IMAGE, and the range
        // from 0 to 0.
        val paramsString = getSearchItemsParams(ItemType.AVL_UNIT).toString()
        return checkError(itemApi.loadAllUnits(urlHelper.apiUrl, paramsString, sid)).toAppUnitDataList()
    }

    override fun loadAllUnitsWithVideoParamsProperty(sid: String): List<UnitData> {
        // Selects only units whose "whvm" property matches the mask "!null", and requests
        // DataFlag.ALL_FIELDS for each. The reply is converted with the same mapper as
        // loadAllUnits.
        val paramsString = getSearchVideoBillingItemsParams(
            ItemType.AVL_UNIT,
            force = 1,
            flags = DataFlag.ALL_FIELDS.value,
            from = 0,
            to = 0
        ).toString()
        return checkError(itemApi.loadAllUnits(urlHelper.apiUrl, paramsString, sid)).toAppUnitDataList()
    }

    override fun loadAllGroups(sid: String): List<GroupData> {
        val paramsString = getSearchItemsParams(ItemType.AVL_UNIT_GROUP).toString()
        return checkError(itemApi.loadAllGroups(urlHelper.apiUrl, paramsString, sid)).toGroupDataList()
    }

    override fun loadAllResources(sid: String): List<ResourceData> {
        // Unlike the unit and group searches, this search asks for BASE flags only and sets the
        // range upper bound to Int.MAX_VALUE.
        val paramsString = getSearchItemsParams(
            ItemType.AVL_RESOURCE,
            force = 1,
            flags = DataFlag.BASE.value,
            from = 0,
            to = Int.MAX_VALUE
        ).toString()
        return checkError(itemApi.getResources(urlHelper.apiUrl, paramsString, sid)).toResourceDataList()
    }

    override fun loadReportsTemplate(resourceId: Long, sid: String): List<ReportTemplateData> {
        val paramsString = getSearchReportsTemplateParams().toString()
        return checkError(itemApi.getReportTemplates(resourceId, urlHelper.apiUrl, paramsString, sid))
            .toReportTemplatesDataList()
    }

    override fun loadNotificationTemplate(resourceId: Long, sid: String): List<NotificationData> {
        val paramsString = getSearchNotificationTemplateParams().toString()
        return checkError(itemApi.getNotificationTemplates(resourceId, urlHelper.apiUrl, paramsString, sid))
            .toNotificationTemplatesDataList()
    }

    /**
     * Sends one batch: the flag change first, then the unsubscribe for removed units, then the
     * subscribe for added units. A null or empty list skips only its subscription step; the flag
     * change is added in every case. Only the update_data_flags sub-response is converted and
     * returned.
     */
    override fun updateSessionItems(addUnits: List<Long>?, removeUnits: List<Long>?,
                                    addGroups: List<Long>?, removeGroups: List<Long>?, sid: String): Map<ItemType, List<*>> {
        val gson = Gson()
        var batch = BatchBuilder()
        // changeDataFlags appends to the builder it receives and returns that same builder, so
        // this reassignment keeps the same object.
        batch = changeDataFlags(batch, addUnits, removeUnits, addGroups, removeGroups, gson)
        removeUnits
            ?.takeIf { it.isNotEmpty() }
            ?.let { units ->
                eventsApi.unsubscribeToUnitsEvents(batch, units.toSet())
            }

        addUnits
            ?.takeIf { it.isNotEmpty() }
            ?.let { units ->
                eventsApi.subscribeToUnitsEvents(batch, units.toSet())
            }

        val batchResponse = checkError(batchApi.batch(urlHelper.apiUrl, batch, sid))
        val response = checkError(
            batchResponse.getResponseBySVC("core/update_data_flags")!!
        )
        // The sub-response is cast unchecked to a map of item lists, keyed by ItemType, before
        // toDataItems converts it.
        return (response!! as Map<ItemType, List<Item>>).toDataItems()
    }

    /**
     * Wraps the spec from getUpdateDataFlagsSpec as {"spec": ...} and registers an
     * UpdateSessionItemsParser for the reply. The group lists default to null for callers that
     * change only units.
     */
    private fun changeDataFlags(
        batch: BatchBuilder,
        addUnits: List<Long>?,
        removeUnits: List<Long>?,
        addGroups: List<Long>? = null,
        removeGroups: List<Long>? = null,
        gson: Gson): BatchBuilder {
        val spec = getUpdateDataFlagsSpec(addUnits, removeUnits, addGroups, removeGroups)
        val params = JsonObject().apply {
            add("spec", spec)
        }
        batch.add("core/update_data_flags", params, UpdateSessionItemsParser(gson, urlHelper.apiUrl))
        return batch
    }

    /**
     * Returns an empty map without sending anything when items is empty. Otherwise it merges
     * monitoringUnits and items into an insertion-ordered set, so [1, 2] plus [2, 3] is stored as
     * "[1,2,3]" in m_monu. The same batch then enables data flags for the new ids only, subscribes
     * to their events, and writes an empty value to mon_units_update_m.
     */
    override fun addNewUnits(userId: Long, items: List<Long>, monitoringUnits: List<Long>, sid: String): Map<ItemType, List<*>> {
        return items
            ?.takeIf { it.isNotEmpty() }
            ?.let {
                val result: MutableSet<Long> = monitoringUnits.toMutableSet()
                result.addAll(it)
                val gson = Gson()
                var batch = BatchBuilder()
                batch = updateUserMonitoringUnitsProperty(batch, userId, result.toList(), false, gson)
                // Passes an empty remove list here, so this batch only adds flags and never drops
                // units from the session.
                batch = changeDataFlags(batch, it, emptyList(), null, null, gson)
                eventsApi.subscribeToUnitsEvents(batch, it.toSet())
                batch = removeMobileMonitoringUpdateProperty(batch, userId, gson)
                val batchResponse = checkError(batchApi.batch(urlHelper.apiUrl, batch, sid))
                val response = checkError(
                    batchResponse.getResponseBySVC("core/update_data_flags")!!
                )
                (response!! as Map<ItemType, List<Item>>).toDataItems()
            } ?: emptyMap()

    }

    /**
     * Stores the given ids in m_monu and writes "0" to m_mm in one batch. Data flags and event
     * subscriptions are left unchanged, and apart from the error check the reply is discarded.
     */
    override fun updateMobileMonitoringPropertyOnFirstLogin(userId: Long, monitoringUnits: List<Long>, sid: String) {
        val gson = Gson()
        var batch = BatchBuilder()
        val ids = monitoringUnits.toList()
        batch = updateUserMonitoringUnitsProperty(batch, userId, ids, false, gson)
        batch = updateUserMonitoringModeProperty(batch, userId, false, gson)
        checkError(batchApi.batch(urlHelper.apiUrl, batch, sid))
    }

    /**
     * Sends two separate requests: the mask property first, then the per-channel settings. If
     * checkError throws on the first, the second is never sent.
     */
    override fun updateVideoSettings(sid: String, itemId: Long, settings: List<Triple<Int, Int, String>>) {

        // The mask is computed from the full list, so each bit position is the channel's index in
        // settings, not its channel number.
        val channelBitMask = descriptionMapToBitMask(settings)

        // A channel with a blank name still adds an empty JSON object. This keeps array positions
        // aligned with the list indices used for the mask bits.
        val batchSettings = JsonArray().also { array ->
            settings.forEach { channel ->
                array.add(JsonObject().also { channelJson ->
                    if (channel.third.isNotBlank()) {
                        channelJson.addProperty("channel", channel.first)
                        channelJson.addProperty("flags", channel.second)
                        channelJson.addProperty("name", channel.third)
                    }
                })
            }
        }
        val paramsSettings = JsonObject().also {
            it.addProperty("itemId", itemId)
            it.add("settings", batchSettings)
        }

        val paramsOverride = JsonObject().also {
            it.addProperty("itemId", itemId)
            it.addProperty("name", "video_channel_mask_user_override")
            // The mask is sent as a decimal string. For example, bits 0 and 2 set gives "5".
            it.addProperty("value", channelBitMask.toString())
        }

        checkError(itemApi.updateCustomProperty(
            urlHelper.apiUrl,
            paramsOverride.toString(),
            sid
        ))

        checkError(itemApi.updateVideoSettings(
            urlHelper.apiUrl,
            paramsSettings.toString(),
            sid
        ))
    }

    // Sets the bit of every named channel whose flags have the lowest bit set
    private fun descriptionMapToBitMask(channels: List<Triple<Int, Int, String>>): Int {
        // The bit used is the list index. For example, [(0,1,"A"), (1,0,"B"), (2,3,"")] gives mask
        // 1: index 1 has flags 0, and index 2 has a blank name. Likewise, [(4,1,"A"), (9,3,"B")]
        // gives 3.
        var mask = 0
        channels.forEachIndexed { index, camera ->
            if (camera.third.isNotBlank() && camera.second.and(1) != 0) {
                mask = mask.setBit(index)
            }
        }
        return mask
    }

    private fun Int.setBit(bitNumber: Int): Int {
        // Kotlin's Int shl uses only the low five bits of the shift count. An index of 32 would
        // therefore set bit 0 again.
        return this or (1 shl bitNumber)
    }

    /**
     * Adds one "/unit/get_video_settings" entry per id, in array order. getVideoSettings relies on
     * that order to pair each reply with its unit.
     */
    private fun getVideoSettingsBatch(itemId: LongArray): BatchBuilder {
        val builder = BatchBuilder()
        itemId.forEach {
            val params = JsonObject()
            params.addProperty("itemId", it)
            builder.add("/unit/get_video_settings",
                params,
                VideoSettingsResponseParser()
            )
        }
        return builder
    }

    /**
     * Pairs reply i with unitIds[i]. A reply that fails checkError or the cast is printed and
     * skipped, so its unit is missing from the map. If allResponse is null, an empty map is
     * returned.
     */
    override fun getVideoSettings(unitIds: LongArray, sid: String): Map<Long, List<Triple<Int, Int, String>>> {
        val batchResponse = checkError(
            batchApi.batch(urlHelper.apiUrl,getVideoSettingsBatch(unitIds),sid)
        )
        val settingsByUnitId = mutableMapOf<Long, List<Triple<Int, Int, String>>>()
        // responses come in the same order as the requested unit ids
        batchResponse.allResponse?.forEachIndexed { index, remoteResponse ->
            try {
                val settings = checkError(remoteResponse)!!
                try {
                    @Suppress("UNCHECKED_CAST")
                    settingsByUnitId[unitIds[index]] = settings as List<Triple<Int, Int, String>>
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return settingsByUnitId
    }

    private fun updateUserMonitoringUnitsProperty(batch: BatchBuilder, itemId: Long, monitoringUnits: List<Long>,
                                                  isHosting: Boolean, gson: Gson): BatchBuilder {
        // Hosting mode writes "monu"; otherwise "m_monu". In both cases the value is the Gson JSON
        // array of the ids.
        val name = if (isHosting) "monu" else "m_monu"
        val value = gson.toJson(monitoringUnits)
        // Only adds a property-update entry to the batch. Nothing is sent until the caller passes
        // the batch to batchApi.
        return itemApi.updateUserCustomProperty(
            batch,
            itemId,
            name,
            value,
            gson
        )
    }

    private fun updateUserMonitoringModeProperty(batch: BatchBuilder, itemId: Long, isHosting: Boolean, gson: Gson): BatchBuilder {
        // Writes "1" to m_mm for hosting mode and "0" otherwise. The only caller in this class
        // passes false.
        val value = if (isHosting) "1" else "0"
        return itemApi.updateUserCustomProperty(
            batch,
            itemId,
            "m_mm",
            value,
            gson
        )
    }

    /**
     * Queues an empty value for mon_units_update_m inside a batch. clearNewUnits writes the same
     * property as a standalone request.
     */
    private fun removeMobileMonitoringUpdateProperty(batch: BatchBuilder, itemId: Long, gson: Gson): BatchBuilder {
        return itemApi.updateUserCustomProperty(
            batch,
            itemId,
            "mon_units_update_m",
            "",
            gson
        )
    }

    /**
     * The parser receives the session's ids per item type and the server time from this response
     * before it parses the event list.
     */
    override fun loadAvlEvents(sessionIds: Map<ItemType, Set<Long>>, sid: String): SortedItemEvents {
        val eventsResponse = checkError(itemApi.loadAvlEvent(urlHelper.apiUrl, sid))
        return ItemUpdateParser(
            sessionIds,
            eventsResponse.serverTime,
            Gson())
            .parse(eventsResponse.events, urlHelper.apiUrl)
    }

    /**
     * Builds a one-element spec array of type "col" with max_items -1 and the MESSAGE_PARAMS flag.
     * Mode 1 is used when enabling and mode 2 when disabling. An empty unitIds list sends a spec
     * holding one empty object.
     */
    override fun updateDataFlagsParametersMessage(unitIds: List<Long>, enable: Boolean, sid: String): Map<ItemType, List<*>> {
        val params = JsonObject().also {
            val array = JsonArray()
            val obj = JsonObject()
            if (unitIds != null && unitIds.isNotEmpty()) {
                val messageFlag = UnitDataFlag.MESSAGE_PARAMS
                obj.addProperty("type", "col")
                obj.addProperty("max_items", -1)
                // Copies the ids into a JSON array in list order; for example, [5, 7] becomes
                // [5,7].
                obj.add("data", unitIds.fold(JsonArray()) {
                    jsonArray, id -> jsonArray.add(id)
                    jsonArray
                })
                if (enable) {
                    obj.addProperty("mode", 1)
                    obj.addProperty("flags", messageFlag.value)
                } else {
                    obj.addProperty("mode", 2)
                    obj.addProperty("flags", messageFlag.value)
                }
            }
            array.add(obj)
            it.add("spec", array)
        }
        val responseMap  = checkError(itemApi.updateSessionItems(urlHelper.apiUrl, params.toString(), sid))
        // Assigns ids by position, on the assumption that the reply lists units in the order of
        // unitIds with at most one entry per id. A longer reply makes get(index) throw.
        responseMap[com.jalberix.wialon.data.wialon.ItemType.AVL_UNIT]?.forEachIndexed { index, item ->
            item.id = unitIds?.get(index)
        }
        return responseMap.toDataItems()
    }

    /**
     * Same request shape as updateDataFlagsParametersMessage, but the flags are
     * UNITS_UPDATE_DATA_FLAGS in both modes.
     */
    override fun updateDataFlagsPositionData(unitIds: List<Long>, enable: Boolean, sid: String): Map<ItemType, List<*>> {
        val params = JsonObject().also {
            val array = JsonArray()
            val obj = JsonObject()
            if (unitIds != null && unitIds.isNotEmpty()) {
                obj.addProperty("type", "col")
                obj.addProperty("max_items", -1)
                obj.add("data", unitIds.fold(JsonArray()) {
                    jsonArray, id -> jsonArray.add(id)
                    jsonArray
                })
                if (enable) {
                    obj.addProperty("mode", 1)
                    obj.addProperty("flags", UNITS_UPDATE_DATA_FLAGS)
                } else {
                    obj.addProperty("mode", 2)
                    obj.addProperty("flags", UNITS_UPDATE_DATA_FLAGS)
                }
            }
            array.add(obj)
            it.add("spec", array)
        }
        val responseMap  = checkError(itemApi.updateSessionItems(urlHelper.apiUrl, params.toString(), sid))
        // Ids are again restored by position from unitIds. The caller's order must match the order
        // of the reply.
        responseMap[com.jalberix.wialon.data.wialon.ItemType.AVL_UNIT]?.forEachIndexed { index, item ->
            item.id = unitIds?.get(index)
        }
        return responseMap.toDataItems()
    }

    /**
     * Writes mon_units_update_m as a single direct request, outside any batch.
     */
    override fun clearNewUnits(itemId: Long, sid: String) {
        // 'value' param is empty
        val params = JsonObject().also {
            it.addProperty("itemId", itemId)
            it.addProperty("name", "mon_units_update_m")
            it.addProperty("value", "")
        }

        checkError(itemApi.updateCustomProperty(
            urlHelper.apiUrl,
            params.toString(),
            sid
        ))
    }

    /**
     * lang and measure are passed through unchanged, while detalization is always 39. The reply is
     * handed to UnitsStateParser as is.
     */
    override fun loadCheckUpdates(lang: String, measure: Int, sid: String): UnitsStateEvents {
        val params = JsonObject().also {
            it.addProperty("lang", lang)
            it.addProperty("measure", measure)
            it.addProperty("detalization", 39)
        }
        val checkedUnits = checkError(itemApi.loadCheckUpdates(urlHelper.apiUrl, params.toString(), sid))
        return UnitsStateParser.parse(checkedUnits)
    }

    override fun loadHardwareType(hardwareId: Long, sid: String): String {
        val params = JsonObject().also {
            it.addProperty("filterType", "id")
            // Filters by id with a one-element array, so hardwareId 17 becomes [17]. The reply is
            // returned as a plain string.
            it.add("filterValue", Gson().toJsonTree(arrayOf(hardwareId)))
        }
        return checkError(itemApi.loadHardwareType(urlHelper.apiUrl, params.toString(), sid))
    }

    /**
     * Matches every item of the given type by "sys_name" with the mask "*" and sorts by the same
     * property. from and to are sent unchanged as the result range.
     */
    private fun getSearchItemsParams(type: ItemType, force: Int = 1,
                                     flags: Long = DataFlag.BASE.value or DataFlag.IMAGE.value,
                                     from: Int = 0, to: Int = 0): JsonObject {
        val spec = JsonObject().also {
            it.addProperty("itemsType", type.value)
            it.addProperty("sortType", "sys_name")
            it.addProperty("propName", "sys_name")
            it.addProperty("propValueMask", "*")
        }
        return JsonObject().also {
            it.addProperty("flags", flags)
            it.addProperty("force", force)
            it.addProperty("from", from)
            it.addProperty("to", to)
            it.add("spec", spec)
        }
    }

    /**
     * Unlike getSearchItemsParams, this requires explicit flags and range, and filters on the
     * "whvm" property with the mask "!null".
     */
    private fun getSearchVideoBillingItemsParams(type: ItemType, force: Int = 1,
                                     flags: Long, from: Int, to: Int): JsonObject {
        val spec = JsonObject().also {
            it.addProperty("itemsType", type.value)
            it.addProperty("sortType", "")
            it.addProperty("propName", "whvm")
            it.addProperty("propValueMask", "!null")
        }
        return JsonObject().also {
            it.addProperty("flags", flags)
            it.addProperty("force", force)
            it.addProperty("from", from)
            it.addProperty("to", to)
            it.add("spec", spec)
        }
    }

    /**
     * Searches resources by item name inside "reporttemplates", with flags BASE or
     * REPORT_TEMPLATES. The reply is converted by toReportTemplatesDataList.
     */
    private fun getSearchReportsTemplateParams(): JsonObject {
        val spec = JsonObject().also {
            it.addProperty("itemsType", ItemType.AVL_RESOURCE.value)
            it.addProperty("propType", "propitemname")
            it.addProperty("sortType", "reporttemplates")
            it.addProperty("propName", "reporttemplates")
            it.addProperty("propValueMask", "*")
        }
        return JsonObject().also {
            it.addProperty("flags", ResourcesFlag.BASE.value or ResourcesFlag.REPORT_TEMPLATES.value)
            it.addProperty("force", 1)
            it.addProperty("from", 0)
            it.addProperty("to", 0)
            it.add("spec", spec)
        }
    }

    /**
     * Same shape as the report template search, but applied to "notifications" with the
     * NOTIFICATIONS flag.
     */
    private fun getSearchNotificationTemplateParams(): JsonObject {
        val spec = JsonObject().also {
            it.addProperty("itemsType", ItemType.AVL_RESOURCE.value)
            it.addProperty("propType", "propitemname")
            it.addProperty("sortType", "notifications")
            it.addProperty("propName", "notifications")
            it.addProperty("propValueMask", "*")
        }
        return JsonObject().also {
            it.addProperty("flags",
                ResourcesFlag.BASE.value or ResourcesFlag.NOTIFICATIONS.value)
            it.addProperty("force", 1)
            it.addProperty("from", 0)
            it.addProperty("to", 0)
            it.add("spec", spec)
        }
    }

    /**
     * Stores param unchanged as the "znsvlist" custom property of the item.
     */
    override fun changeGeofencePreferences(itemId: Long, param: String, sid: String) {
        val params = JsonObject().also {
            it.addProperty("itemId", itemId)
            it.addProperty("name", "znsvlist")
            it.addProperty("value", param)
        }
        checkError(itemApi.updateCustomProperty(urlHelper.apiUrl, params.toString(), sid))
    }

    /**
     * flagsMask and flags are both ALL_MESSAGES. Each message must convert to a non-null value,
     * otherwise the !! throws and no list is returned.
     */
    override fun loadMessages(sid: String, itemId: Long, timeFrom: Long, timeTo: Long,
                              loadLocations: Boolean, loadCount: Long): List<PositionData> {
        val params = JsonObject().also {
            it.addProperty("itemId", itemId)
            it.addProperty("timeFrom", timeFrom)
            it.addProperty("timeTo", timeTo)
            it.addProperty("flagsMask", MessageFlag.ALL_MESSAGES.value)
            it.addProperty("flags", MessageFlag.ALL_MESSAGES.value)
            it.addProperty("loadLocations", loadLocations)
            it.addProperty("loadCount", loadCount)
        }
        return checkError(itemApi.loadIntervalMessages(urlHelper.apiUrl, params.toString(), sid))
            .map { item -> item.toData()!! }
    }

    /**
     * Sends the new name in one request. Apart from checkError, nothing is read from the reply.
     */
    override fun updateName(itemId: Long, name: String, sid: String) {
        val params = JsonObject().also {
            it.addProperty("itemId", itemId)
            it.addProperty("name", name)
        }
        checkError(itemApi.updateName(urlHelper.apiUrl, params.toString(), sid))
    }

}
