/*
 * Declares the item-side remote calls. Most of them take a server endpoint, a JSON parameter
 * string and a session id, and return a RemoteResponse wrapping the parsed result. Two methods
 * instead add work to a BatchBuilder and return a builder, so several requests can be chained into
 * one batch. The companion holds string keys whose names tie them to batched data-flag calls for
 * resources, units and users.
 */
package com.jalberix.wialon.remote.api.item

import com.google.gson.Gson
import com.jalberix.wialon.data.wialon.ItemType
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.batch.BatchBuilder
import com.jalberix.wialon.remote.item.ItemEventsResponse
import com.jalberix.wialon.remote.item.ProfileType
import com.jalberix.wialon.remote.item.UnitsStateResponse
import com.jalberix.wialon.remote.model.Item
import com.jalberix.wialon.remote.model.NotificationTemplate
import com.jalberix.wialon.remote.model.Position
import com.jalberix.wialon.remote.model.reports.ReportTemplateModel
import okhttp3.Response

interface ItemApi {
    companion object {
        const val BATCH_KEY_RESOURCES_DATA_FLAGS = "batch_key_resources_data_flags"
        const val BATCH_KEY_UNITS_DATA_FLAGS = "batch_key_units_data_flags"
        const val BATCH_KEY_USERS_DATA_FLAGS = "batch_key_users_data_flags"
    }

    /**
     * Unlike the other calls, this returns the raw okhttp Response, so the caller must check the
     * status and parse the body itself.
     */
    fun loadItems(endpoint: String, paramsJson: String, sid: String): Response

    fun loadCheckUpdates(endpoint: String, paramsJson: String, sid: String): RemoteResponse<UnitsStateResponse>

    /**
     * Takes no parameter JSON, so the endpoint and session alone identify the request.
     */
    fun loadAvlEvent(endpoint: String, sid: String): RemoteResponse<ItemEventsResponse>

    fun updateVideoSettings(apiUrl: String, paramsJson: String, sid: String): RemoteResponse<Unit>

    fun updateName(endpoint: String, paramsJson: String, sid: String): RemoteResponse<Unit>

    fun updateSessionItems(endpoint: String, paramsJson: String, sid: String): RemoteResponse<Map<ItemType, List<Item>>>

    fun getResources(endpoint: String, paramsJson: String, sid: String): RemoteResponse<List<Item>>

    fun loadTypeLibrary(endpoint: String, paramsJson: String, sid: String): RemoteResponse<List<ProfileType>>

    fun loadHardwareType(endpoint: String, paramsJson: String, sid: String): RemoteResponse<String>

    fun getNotificationTemplates(resourceId: Long, endpoint: String, paramsJson: String, sid: String): RemoteResponse<List<NotificationTemplate>>

    fun getReportTemplates(resourceId: Long, endpoint: String, paramsJson: String, sid: String): RemoteResponse<List<ReportTemplateModel>>

    fun loadIntervalMessages(endpoint: String, paramsJson: String, sid: String): RemoteResponse<List<Position>>

    fun updateCustomProperty(endpoint: String, paramsJson: String, sid: String): RemoteResponse<Unit>

    fun loadAllGroups(endpoint: String, paramsJson: String, sid: String): RemoteResponse<List<Item>>

    fun loadAllUnits(endpoint: String, paramsJson: String, sid: String): RemoteResponse<List<Item>>

    /**
     * Does not send anything itself: it adds to the given builder and returns a builder for
     * further chaining. Both group lists default to null, so callers that change only units can
     * omit them.
     */
    fun changeDataFlags(
        builder: BatchBuilder,
        addUnits: List<Long>,
        removeUnits: List<Long>,
        addGroups: List<Long>?=null,
        removeGroups: List<Long>?=null,
        hostUrl: String,
        gson: Gson
    ): BatchBuilder

    /**
     * Also only extends a batch: the key-value pair for userId is encoded with the caller's Gson,
     * and the returned builder continues the chain.
     */
    fun updateUserCustomProperty(
        builder: BatchBuilder,
        userId: Long,
        key: String,
        value: String,
        gson: Gson
    ): BatchBuilder
}
