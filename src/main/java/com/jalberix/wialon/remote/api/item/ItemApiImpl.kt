/*
 * Sends item-related requests to a Wialon server. Most calls build a form of svc, params and sid,
 * send it to the endpoint's /wialon/ajax.html through ApiClient, check the HTTP status and pass
 * the body to a parser chosen for that call. Several list lookups share loadItems, which returns
 * the raw Response so each caller can pick its own parser. Two methods send nothing themselves:
 * they add a request to a caller-owned BatchBuilder and return that builder so more calls can be
 * chained and the batch sent later. The paramsJson strings are passed on unchanged, so callers
 * decide their shape.
 */
package com.jalberix.wialon.remote.api.item

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.jalberix.wialon.data.wialon.ItemType
import com.jalberix.wialon.remote.api.ApiClient
import com.jalberix.wialon.remote.api.ApiClient.Params
import com.jalberix.wialon.remote.api.BaseApi
import com.jalberix.wialon.remote.api.ErrorParser
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.batch.BatchBuilder
import com.jalberix.wialon.remote.api.item.dataflags.getUpdateDataFlagsSpec
import com.jalberix.wialon.remote.api.notifications.parseNotificationTemplatesResponse
import com.jalberix.wialon.remote.item.ItemEventsResponse
import com.jalberix.wialon.remote.item.ProfileType
import com.jalberix.wialon.remote.item.UnitsStateResponse
import com.jalberix.wialon.remote.item.parseHwResponse
import com.jalberix.wialon.remote.item.parseAvlEventsResponse
import com.jalberix.wialon.remote.item.parseLoadItemsResponse
import com.jalberix.wialon.remote.item.parseMessages
import com.jalberix.wialon.remote.item.parseReportTemplatesResponse
import com.jalberix.wialon.remote.item.parseTypeLibraryResponse
import com.jalberix.wialon.remote.item.parseUnitStateResponse
import com.jalberix.wialon.remote.model.Item
import com.jalberix.wialon.remote.model.NotificationTemplate
import com.jalberix.wialon.remote.model.Position
import com.jalberix.wialon.remote.model.reports.ReportTemplateModel
import com.jalberix.wialon.remote.parser.UpdateSessionItemsParser
import okhttp3.Response

/**
 * Holds no state besides the client, so one instance can serve every call; Gson instances are
 * either created per call or supplied by the caller.
 */
internal class ItemApiImpl constructor(
    private val client: ApiClient
) : BaseApi(), ItemApi {

    override fun loadHardwareType(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): RemoteResponse<String> {
        // The request and parsing run inside BaseApi's withTry, and its result is the
        // RemoteResponse returned here.
        return withTry {
            val url = endpoint + "/wialon/ajax.html"
            val params = Params()
            params.put("svc", "core/get_hw_types")
            params.put("params", paramsJson)
            params.put("sid", sid)
            val response = client.callPost(url, params)
            // The status is checked before parsing, so an unsuccessful HTTP response is never
            // handed to parseHwResponse.
            if (!response.isSuccessful) throwNetworkException(response)
            parseHwResponse(response)
        }
    }

    override fun loadAllUnits(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): RemoteResponse<List<Item>> {
        return withTry {
            // Units, groups and resources all come from the same search call; which items come
            // back is set only by the search spec in paramsJson.
            val response = loadItems(endpoint, paramsJson, sid)

            if (!response.isSuccessful) throwNetworkException(response)
            // The endpoint is given to the parser as well as used to build the URL.
            parseLoadItemsResponse(response, endpoint)
        }
    }

    override fun loadAllGroups(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): RemoteResponse<List<Item>> {
        return withTry {
            val response = loadItems(endpoint, paramsJson, sid)

            if (!response.isSuccessful) throwNetworkException(response)
            parseLoadItemsResponse(response, endpoint)
        }
    }

    override fun getResources(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): RemoteResponse<List<Item>> {
        return withTry {
            val response = loadItems(endpoint, paramsJson, sid)
            if (!response.isSuccessful) {
                throwNetworkException(response)
            }
            parseLoadItemsResponse(response, endpoint)
        }
    }

    override fun getReportTemplates(
        resourceId: Long,
        endpoint: String,
        paramsJson: String,
        sid: String
    ): RemoteResponse<List<ReportTemplateModel>> {
        return withTry {
            // Report templates are read from the same item search response, so what is returned
            // depends on the flags requested in paramsJson.
            val response = loadItems(endpoint, paramsJson, sid)

            if (!response.isSuccessful) throwNetworkException(response)
            parseReportTemplatesResponse(
                response,
            )
        }
    }

    override fun getNotificationTemplates(
        resourceId: Long,
        endpoint: String,
        paramsJson: String,
        sid: String
    ): RemoteResponse<List<NotificationTemplate>> {
        return withTry {
            val response = loadItems(endpoint, paramsJson, sid)

            if (!response.isSuccessful) throwNetworkException(response)
            // Unlike the report template parser, this one receives resourceId along with the
            // response.
            parseNotificationTemplatesResponse(
                resourceId,
                response
            )
        }
    }

    override fun updateVideoSettings(
        apiUrl: String,
        paramsJson: String,
        sid: String
    ): RemoteResponse<Unit> {
        // This call does not run inside withTry. The body is never parsed, and Unit is returned
        // once the HTTP status is successful.
        val url = apiUrl + "/wialon/ajax.html"
        val params = Params()
        params.put("svc", "/unit/update_video_settings")
        params.put("params", paramsJson)
        params.put("sid", sid)
        val response = client.callPost(url, params)
        if (!response.isSuccessful) throwNetworkException(response)
        return RemoteResponse(Unit)
    }

    override fun loadTypeLibrary(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): RemoteResponse<List<ProfileType>> {
        val url = endpoint + "/wialon/ajax.html"
        val params = Params().apply {
            put("svc", "file/type_library")
            put("params", paramsJson)
            put("sid", sid)
        }
        // This is the only request here sent with callGet instead of callPost, and it also runs
        // outside withTry.
        val response = client.callGet(url, params)
        if (!response.isSuccessful) throwNetworkException(response)
        return parseTypeLibraryResponse(response)
    }

    /**
     * Returns the raw Response without checking its status, so every caller must test isSuccessful
     * itself before parsing; the callers in this class do so inside withTry.
     */
    override fun loadItems(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): Response {
        val url = endpoint + "/wialon/ajax.html"
        val params = Params().apply {
            put("svc", "core/search_items")
            put("params", paramsJson)
            put("sid", sid)
        }
        return client.callPost(url, params)
    }

    override fun updateSessionItems(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): RemoteResponse<Map<ItemType, List<Item>>> {
        return withTry {
            val url = endpoint + "/wialon/ajax.html"
            val params = Params().apply {
                put("svc", "core/update_data_flags")
                put("params", paramsJson)
                put("sid", sid)
            }
            val response = client.callPost(url, params)

            if (!response.isSuccessful) throwNetworkException(response)
            // A new Gson and the endpoint go to UpdateSessionItemsParser, whose result is a map
            // from ItemType to the items of that type.
            UpdateSessionItemsParser(Gson(), endpoint).parse(response)
        }
    }

    override fun loadAvlEvent(
        endpoint: String,
        sid: String
    ): RemoteResponse<ItemEventsResponse> {
        return withTry {
            // This call targets the /avl_evts path instead of ajax.html and sends only the session
            // id, with no svc or params.
            val url = endpoint + "/avl_evts"
            val params = Params().apply {
                put("sid", sid)
            }
            val response = client.callPost(url, params)

            if (!response.isSuccessful) throwNetworkException(response)
            parseAvlEventsResponse(response)
        }
    }

    override fun loadCheckUpdates(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): RemoteResponse<UnitsStateResponse> {
        return withTry {
            val url = endpoint + "/wialon/ajax.html"
            val params = Params()
            params.put("svc", "/events/check_updates")
            params.put("params", paramsJson)
            params.put("sid", sid)
            val response = client.callPost(url, params)
            if (!response.isSuccessful) {
                throwNetworkException(response)
            }
            // The status check comes first, so parseUnitStateResponse only ever sees a successful
            // response.
            parseUnitStateResponse(response)
        }
    }

    override fun updateCustomProperty(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): RemoteResponse<Unit> {
        return withTry {
            val url = endpoint + "/wialon/ajax.html"
            val params = Params()
            params.put("svc", "item/update_custom_property")
            params.put("params", paramsJson)
            params.put("sid", sid)
            val response = client.callPost(url, params)
            if (!response.isSuccessful) throwNetworkException(response)
            // Unlike updateName, the body is also run through ErrorParser, so a response with a
            // successful HTTP status is still read for an error in its body.
            ErrorParser(Gson()).parse(response)
        }
    }

    override fun updateUserCustomProperty(
        builder: BatchBuilder,
        userId: Long,
        key: String,
        value: String,
        gson: Gson
    ): BatchBuilder {
        // Nothing is sent here. The update is queued on the builder with itemId, name and value as
        // JSON primitives, and ErrorParser will read this request's part of the batch result; the
        // same builder is returned for chaining.
        builder.add(
            "item/update_custom_property",
            hashMapOf(
                "itemId" to JsonPrimitive(userId),
                "name" to JsonPrimitive(key),
                "value" to JsonPrimitive(value)
            ),
            ErrorParser(gson),
        )
        return builder
    }

    override fun changeDataFlags(
        builder: BatchBuilder,
        addUnits: List<Long>,
        removeUnits: List<Long>,
        addGroups: List<Long>?,
        removeGroups: List<Long>?,
        hostUrl: String,
        gson: Gson
    ): BatchBuilder {
        // getUpdateDataFlagsSpec builds one spec from the units and groups to add or remove; the
        // two group lists may be null.
        val dataFlagsSpec =
            getUpdateDataFlagsSpec(addUnits, removeUnits, addGroups, removeGroups)

        // Queued with a fixed key string and an UpdateSessionItemsParser bound to hostUrl, which
        // is the same parser type updateSessionItems uses for its direct call.
        builder.add(
            "core/update_data_flags",
            "batch_key_units_data_flags",
            JsonObject().apply { add("spec", dataFlagsSpec) },
            UpdateSessionItemsParser(gson, hostUrl)
        )
        return builder
    }

    override fun loadIntervalMessages(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): RemoteResponse<List<Position>> {
        return withTry {
            val url = endpoint + "/wialon/ajax.html"
            val params = Params().apply {
                put("svc", "messages/load_interval")
                put("params", paramsJson)
                put("sid", sid)
            }
            val response = client.callPost(url, params)

            if (!response.isSuccessful) throwNetworkException(response)
            // parseMessages turns the loaded interval messages into a list of Position values.
            parseMessages(response)
        }
    }

    override fun updateName(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): RemoteResponse<Unit> {
        return withTry {
            val url = endpoint + "/wialon/ajax.html"
            val params = Params().apply {
                put("svc", "item/update_name")
                put("params", paramsJson)
                put("sid", sid)
            }
            val response = client.callPost(url, params)

            // On success, Unit is returned without reading the body. Otherwise
            // throwNetworkException is the else branch and supplies the value of the expression.
            if (response.isSuccessful) RemoteResponse(Unit) else throwNetworkException(response)
        }
    }
}
