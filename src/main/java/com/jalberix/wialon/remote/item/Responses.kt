/*
 * Turns OkHttp responses from the remote API into RemoteResponse values. Each response parser
 * reads the body into a JSON tree with toJsonTree, passes that tree (null when there is no body)
 * to parseError, and returns an error-carrying RemoteResponse as soon as an error is found.
 * Otherwise it maps the tree to models, either with Gson or by walking it by hand. The helpers
 * that take a JsonObject or JsonElement work on a single node, so the response parsers and other
 * callers can share them. No state is kept between calls, and each call builds its own Gson
 * instances.
 */
package com.jalberix.wialon.remote.item

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.parseError
import com.jalberix.wialon.remote.model.GeoFence
import com.jalberix.wialon.remote.model.GeoFencesGroup
import com.jalberix.wialon.remote.model.Item
import com.jalberix.wialon.remote.model.Position
import com.jalberix.wialon.remote.model.UnitEvent
import com.jalberix.wialon.remote.model.reports.ReportSettingsModel
import com.jalberix.wialon.remote.model.reports.ReportTemplateDetailsModel
import com.jalberix.wialon.remote.model.reports.ReportTemplateModel
import com.jalberix.wialon.remote.parser.check
import com.jalberix.wialon.remote.parser.parseItem
import com.jalberix.wialon.remote.parser.parseUnitState
import com.jalberix.wialon.remote.parser.toJsonTree
import okhttp3.Response

internal fun parseAvlEventsResponse(response: Response): RemoteResponse<ItemEventsResponse> {
    val gson = Gson()
    val json = response.body?.let {
        toJsonTree(it)
    }
    // The error check runs before any mapping, so an error body is never handed to Gson as an
    // ItemEventsResponse.
    val error = parseError(json)
    if (error != null) {
        return RemoteResponse(error)
    }

    // The whole tree, not a sub-node, is mapped onto ItemEventsResponse, so the response's
    // top-level fields must match that class.
    val result = gson.fromJson(json, ItemEventsResponse::class.java)
    return RemoteResponse(result)
}

/**
 * Flattens a nested type library depth-first, adding each parent before its children. A node with
 * a blank name is not added, but its "items" are still visited. For example, {name:"A",
 * items:[{name:"", items:[{name:"C"}]}]} adds A and then C. Missing key or comment fields become
 * empty strings.
 */
internal fun parseTypeLibrary(jo: JsonObject, typesList: MutableList<ProfileType>) {
    val key = if (jo.has("key")) jo.get("key").asString else ""
    val name = if (jo.has("name")) jo.get("name").asString else ""
    val comment = if (jo.has("comment")) jo.get("comment").asString else ""

    if (name.isNotBlank()) {
        typesList.add(
            ProfileType(
                key,
                name,
                comment
            )
        )
    }

    jo.get("items")?.asJsonArray?.forEach {
        val subJo = it.asJsonObject
        parseTypeLibrary(subJo, typesList)
    }
}

/**
 * Keeps the hierarchy instead of flattening it, filling the given ProfileType in place.
 */
internal fun parseTypeLibraryTree(jo: JsonObject, profileType: ProfileType) {
    profileType.key = if (jo.has("key")) jo.get("key").asString else ""
    profileType.name = if (jo.has("name")) jo.get("name").asString else ""
    profileType.comment = if (jo.has("comment")) jo.get("comment").asString else ""

    val items = mutableListOf<ProfileType>()
    jo.get("items")?.asJsonArray?.forEach {
        // The child is added to the list before the recursive call fills its fields, so the list
        // keeps the JSON order.
        val subProfileType = ProfileType()
        items.add(subProfileType)

        val subJo = it.asJsonObject
        parseTypeLibraryTree(subJo, subProfileType)
    }
    // items is always replaced with a new list, so a node with no "items" array ends up with an
    // empty list rather than keeping any earlier children.
    profileType.items = items
}

internal fun parseTypeLibraryResponse(response: Response): RemoteResponse<List<ProfileType>> {
    val json: JsonElement? = response.body?.let { toJsonTree(it) }

    val error = parseError(json)

    if (error != null) {
        return RemoteResponse(error)
    }

    // Only the first element of the top-level "items" array is used as the library root. If that
    // array is missing or empty, the result is a successful empty list.
    val items = json?.asJsonObject?.get("items")?.asJsonArray?.firstOrNull()?.asJsonObject

    val typesList = mutableListOf<ProfileType>()
    if (items != null) {
        parseTypeLibrary(items, typesList)
    }

    return RemoteResponse(typesList)
}

internal fun parseUnitStateResponse(response: Response): RemoteResponse<UnitsStateResponse> {
    val gson = Gson()
    val json: JsonElement? = response.body?.let { toJsonTree(it) }

    val error = parseError(json)

    if (error != null) {
        return RemoteResponse(error)
    }

    // Each top-level key is converted to a Long unit id, and its array value is handed to
    // parseUnitState with one Gson shared across all entries. A key that is not numeric makes
    // toLong throw.
    val jsonObject = json!!.asJsonObject
    val states = jsonObject.entrySet()
        .associate { entry ->
            entry.key.toLong() to parseUnitState(
                gson,
                entry.value.asJsonArray
            )
        }

    return RemoteResponse(UnitsStateResponse(states))
}

internal fun parseLoadItemsResponse(response: Response, endpoint: String): RemoteResponse<List<Item>> {
    val gson = Gson()
    val json: JsonElement? = response.body?.let { toJsonTree(it) }

    val error = parseError(json)

    if (error != null) {
        return RemoteResponse(error)
    }

    val resources = json!!.asJsonObject
    // The non-null assertion means a response without a usable "items" array throws instead of
    // yielding an empty list.
    val ja = check(resources, "items") { it.asJsonArray }!!
    val itemsList = ja
        .map { jsonItem -> parseItem(gson, jsonItem.asJsonObject, endpoint) }
    return RemoteResponse(itemsList)
}

internal fun parseReportTemplateDetailsResponse(response: Response): RemoteResponse<List<ReportTemplateDetailsModel>> {
    val gson = Gson()
    val json: JsonElement? = response.body?.let { toJsonTree(it) }

    val error = parseError(json)

    if (error != null) {
        return RemoteResponse(error)
    }

    // The top-level body must be an array; each element becomes one ReportTemplateDetailsModel, in
    // order.
    return RemoteResponse(
        json!!.asJsonArray.map {
            gson.fromJson(it, ReportTemplateDetailsModel::class.java)
        }
    )
}

internal fun parseReportsSettingsResponse(response: Response): RemoteResponse<ReportSettingsModel> {
    val gson = Gson()
    val json: JsonElement? = response.body?.let { toJsonTree(it) }

    val error = parseError(json)

    if (error != null) {
        return RemoteResponse(error)
    }

    // The entire top-level object is mapped onto a single ReportSettingsModel.
    return RemoteResponse(
        gson.fromJson(json?.asJsonObject, ReportSettingsModel::class.java)
    )
}

internal fun parseReportTemplatesResponse(response: Response): RemoteResponse<List<ReportTemplateModel>> {
    val gson = Gson()
    val json = response.body?.let {
        toJsonTree(it)
    }
    val error = parseError(json)
    if (error != null) {
        return RemoteResponse(error)
    }

    val jsonObject: JsonObject = json!!.asJsonObject
    val ja = check(jsonObject, "items") { it.asJsonArray }!!
    // Each resource object yields all of its templates, and the per-resource lists are flattened
    // into one list. Resources without "rep" give null from parseReportTemplate and are dropped by
    // mapNotNull. For example, one resource with three templates plus one without "rep" gives
    // three models.
    return RemoteResponse(
        ja
            .filter { it is JsonObject && it.has("id") }
            .mapNotNull { parseReportTemplate(gson, it) }
            .flatten()
    )
}

/**
 * Returns null unless the element is an object with both "rep" and "id". Otherwise every value in
 * the "rep" object becomes a template, while the entry keys themselves are ignored.
 */
internal fun parseReportTemplate(gson: Gson, je: JsonElement?): List<ReportTemplateModel>? =
    if (je is JsonObject &&
        je.has("rep") &&
        je.has("id")
    ) {
        mutableListOf<ReportTemplateModel>().apply {
            je.asJsonObject.get("rep").asJsonObject.entrySet().forEach {
                val item = gson.fromJson(it.value, ReportTemplateModel::class.java)
                // Every template is tagged with the id of the resource that contains it, since a
                // template's own JSON is not read for that id here.
                item.resourceId = je.asJsonObject.get("id").asLong
                add(item)
            }
        }
    } else {
        null
    }

/**
 * Returns null when there is no "zl" object or no id can be found. An "id" on the element itself
 * takes precedence over the resourceId argument. For example, an element without "id" called with
 * resourceId = 7 tags every fence with 7.
 */
internal fun parseGeoFence(je: JsonElement?, resourceId: Long? = null): List<GeoFence>? =
    if (je is JsonObject &&
        je.has("zl")
    ) {
        val id = if (je.has("id")) je.asJsonObject.get("id").asJsonPrimitive.asLong else resourceId
        if (id == null) {
            null
        } else {
            mutableListOf<GeoFence>().apply {
                // Each value in the "zl" object becomes one GeoFence, and its entry key is not
                // used.
                je.asJsonObject.get("zl").asJsonObject.entrySet().forEach {
                    val item = GsonBuilder().disableHtmlEscaping().create()
                        .fromJson(it.value, GeoFence::class.java)
                    item.resourceId = id
                    add(item)
                }
            }
        }
    } else {
        null
    }

/**
 * Follows the same rules as parseGeoFence, but reads the "zg" object and produces GeoFencesGroup
 * items.
 */
internal fun parseGeoFencesGroups(
    je: JsonElement?,
    resourceId: Long? = null
): List<GeoFencesGroup>? =
    if (je is JsonObject && je.has("zg")) {
        // The element's own "id" wins over resourceId; with neither present the result is null,
        // not an empty list.
        val id = if (je.has("id")) je.asJsonObject.get("id").asJsonPrimitive.asLong else resourceId
        if (id == null) {
            null
        } else {
            mutableListOf<GeoFencesGroup>().apply {
                je.asJsonObject.get("zg").asJsonObject.entrySet().forEach {
                    val item = GsonBuilder().disableHtmlEscaping().create()
                        .fromJson(it.value, GeoFencesGroup::class.java)
                    item.resourceId = id
                    add(item)
                }
            }
        }
    } else {
        null
    }

internal fun parseGetAddressResponse(response: Response): RemoteResponse<List<String>> {
    val json = response.body?.let {
        toJsonTree(it)
    }
    val error = parseError(json)
    if (error != null) {
        return RemoteResponse(error)
    }

    // The body must be a top-level array of primitives, giving one string per element in order.
    // Any element that is an object or array makes asString throw.
    return RemoteResponse(
        json!!.asJsonArray.map { jsl ->
            jsl.asString
        }
    )
}

/**
 * Builds one UnitEvent per entry found under "ignition", "sensors" and "lls", in that order. The
 * key becomes the entry's name, and the text is worked out from the entry's value fields.
 */
internal fun parseEventsResponse(response: Response): RemoteResponse<List<UnitEvent>> {
    val json = response.body?.let {
        toJsonTree(it)
    }
    val error = parseError(json)
    if (error != null) {
        return RemoteResponse(error)
    }

    val eventsList: MutableList<UnitEvent> = mutableListOf()
    // A body that is not an object (for example an array) gives a successful empty list.
    if (!json!!.isJsonObject) {
        return RemoteResponse(eventsList)
    }

    val jo = json.asJsonObject
    // The groups are read only when at least one of the three keys holds an object.
    if ((jo.has("ignition") && jo["ignition"].isJsonObject) ||
        (jo.has("sensors") && jo["sensors"].isJsonObject) ||
        (jo.has("lls") && jo["lls"].isJsonObject)
    ) {
        // A missing key makes asJsonObject run on null, and a non-object value makes it throw.
        // Either exception is caught here, so each group is independently null, and a null group
        // is simply skipped below.
        val ignitionJo: JsonObject? = try {
            jo["ignition"].asJsonObject
        } catch (e: Exception) {
            null
        }
        val sensorsJo: JsonObject? = try {
            jo["sensors"].asJsonObject
        } catch (e: Exception) {
            null
        }

        val llsJo: JsonObject? = try {
            jo["lls"].asJsonObject
        } catch (e: Exception) {
            null
        }

        // For each ignition entry the text is chosen in this priority order: text_value, then the
        // formatted value, then "Unknown". Any exception inside the try drops only that entry; the
        // stack trace is printed and the loop continues.
        ignitionJo?.entrySet()?.forEach {
            try {
                var statusText: String? = null
                val value = if (it.value.isJsonObject && it.value.asJsonObject.has("value") && it.value.asJsonObject["value"].isJsonPrimitive) {
                    it.value.asJsonObject["value"].asString
                } else {
                    null
                }
                val textValue = if (it.value.isJsonObject && it.value.asJsonObject.has("text_value") && it.value.asJsonObject["text_value"].isJsonPrimitive) {
                    it.value.asJsonObject["text_value"].asString
                } else {
                    null
                }
                // The formatted value is format.value, prefixed by a non-empty custom_value. For
                // example, format {value:"1", custom_value:"On"} gives "On (1)", while an empty
                // custom_value leaves just "1".
                val formatValue =
                    if (it.value.isJsonObject && it.value.asJsonObject.has("format") && it.value.asJsonObject["format"].isJsonObject &&
                        it.value.asJsonObject["format"].asJsonObject.has("value") &&
                        it.value.asJsonObject["format"].asJsonObject["value"].isJsonPrimitive
                    ) {
                        var valueStatus =
                            it.value.asJsonObject["format"].asJsonObject["value"].asString
                        if (it.value.asJsonObject["format"].asJsonObject.has("custom_value") &&
                            it.value.asJsonObject["format"].asJsonObject["custom_value"].isJsonPrimitive
                        ) {
                            val text =
                                it.value.asJsonObject["format"].asJsonObject["custom_value"].asString
                            if (text.isNotEmpty()) {
                                valueStatus = "${it.value.asJsonObject["format"].asJsonObject["custom_value"].asString} ($valueStatus)"
                            }
                        }
                        valueStatus
                    } else {
                        null
                    }

                // a value equal to -348201.3876 means the state is unknown
                statusText = if (textValue != null) {
                    textValue
                } else if (formatValue != null && value!!.toDouble() != -348201.3876) {
                    formatValue
                } else {
                    "Unknown"
                }

                eventsList.add(
                    UnitEvent(
                        key = it.key,
                        text = statusText
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Sensor entries go through the same value, text_value and format rules as ignition
        // entries, with the entry key used as the event key.
        sensorsJo?.entrySet()?.forEach {
            try {
                var statusText: String? = null
                val value = if (it.value.isJsonObject && it.value.asJsonObject.has("value") && it.value.asJsonObject["value"].isJsonPrimitive) {
                    it.value.asJsonObject["value"].asString
                } else {
                    null
                }
                val textValue = if (it.value.isJsonObject && it.value.asJsonObject.has("text_value") && it.value.asJsonObject["text_value"].isJsonPrimitive) {
                    it.value.asJsonObject["text_value"].asString
                } else {
                    null
                }
                val formatValue =
                    if (it.value.isJsonObject && it.value.asJsonObject.has("format") && it.value.asJsonObject["format"].isJsonObject &&
                        it.value.asJsonObject["format"].asJsonObject.has("value") &&
                        it.value.asJsonObject["format"].asJsonObject["value"].isJsonPrimitive
                    ) {
                        var valueStatus =
                            it.value.asJsonObject["format"].asJsonObject["value"].asString
                        if (it.value.asJsonObject["format"].asJsonObject.has("custom_value") &&
                            it.value.asJsonObject["format"].asJsonObject["custom_value"].isJsonPrimitive
                        ) {
                            val text =
                                it.value.asJsonObject["format"].asJsonObject["custom_value"].asString
                            if (text.isNotEmpty()) {
                                valueStatus = "${it.value.asJsonObject["format"].asJsonObject["custom_value"].asString} ($valueStatus)"
                            }
                        }
                        valueStatus
                    } else {
                        null
                    }

                val sensorName = it.key
                statusText = if (textValue != null) {
                    textValue
                } else if (formatValue != null && value!!.toDouble() != -348201.3876) {
                    formatValue
                } else {
                    "Unknown"
                }

                eventsList.add(
                    UnitEvent(
                        key = sensorName,
                        text = statusText
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Entries under "lls" follow the identical rules, and their events are appended after all
        // ignition and sensor events.
        llsJo?.entrySet()?.forEach {
            try {
                var statusText: String? = null
                val value = if (it.value.isJsonObject && it.value.asJsonObject.has("value") && it.value.asJsonObject["value"].isJsonPrimitive) {
                    it.value.asJsonObject["value"].asString
                } else {
                    null
                }
                val textValue = if (it.value.isJsonObject && it.value.asJsonObject.has("text_value") && it.value.asJsonObject["text_value"].isJsonPrimitive) {
                    it.value.asJsonObject["text_value"].asString
                } else {
                    null
                }
                val formatValue =
                    if (it.value.isJsonObject && it.value.asJsonObject.has("format") && it.value.asJsonObject["format"].isJsonObject &&
                        it.value.asJsonObject["format"].asJsonObject.has("value") &&
                        it.value.asJsonObject["format"].asJsonObject["value"].isJsonPrimitive
                    ) {
                        var valueStatus =
                            it.value.asJsonObject["format"].asJsonObject["value"].asString
                        if (it.value.asJsonObject["format"].asJsonObject.has("custom_value") &&
                            it.value.asJsonObject["format"].asJsonObject["custom_value"].isJsonPrimitive
                        ) {
                            val text =
                                it.value.asJsonObject["format"].asJsonObject["custom_value"].asString
                            if (text.isNotEmpty()) {
                                valueStatus = "${it.value.asJsonObject["format"].asJsonObject["custom_value"].asString} ($valueStatus)"
                            }
                        }
                        valueStatus
                    } else {
                        null
                    }

                val sensorName = it.key
                statusText = if (textValue != null) {
                    textValue
                } else if (formatValue != null && value!!.toDouble() != -348201.3876) {
                    formatValue
                } else {
                    "Unknown"
                }

                eventsList.add(
                    UnitEvent(
                        key = sensorName,
                        text = statusText
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    return RemoteResponse(eventsList)
}

internal fun parseHwResponse(response: Response): RemoteResponse<String> {
    val json = response.body?.let {
        toJsonTree(it)
    }
    val error = parseError(json)
    if (error != null) {
        return RemoteResponse(error)
    }

    // Only the "name" of the first array element is used. For example, [{"name":"X"},{"name":"Y"}]
    // gives "X". A null tree, a non-array body, an empty array or a first element without "name"
    // all give an empty string, not an error.
    val hwType = if (json != null) {
        val jsHwTypeList =
            if (json.isJsonArray && json.asJsonArray.size() > 0) {
                json.asJsonArray[0]
            } else {
                null
            }
        if (jsHwTypeList != null && jsHwTypeList.isJsonObject &&
            jsHwTypeList.asJsonObject.has("name") && jsHwTypeList.asJsonObject["name"].asString != null
        ) {
            jsHwTypeList.asJsonObject["name"].asString
        } else {
            ""
        }
    } else {
        ""
    }

    return RemoteResponse(hwType)
}

internal fun parseMessages(response: Response): RemoteResponse<List<Position>> {
    val gson = Gson()
    val json = response.body?.let {
        toJsonTree(it)
    }
    val error = parseError(json)
    if (error != null) {
        return RemoteResponse(error)
    }

    val jo = json!!.asJsonObject
    val lastPositionsList: MutableList<Position> = mutableListOf()
    // Messages are read only when both "count" and "messages" are present; otherwise the result is
    // a successful empty list.
    if (jo.has("count") && jo.has("messages")) {
        val jsMessages: JsonArray = jo["messages"].asJsonArray
        jsMessages.forEach {

            // A message is kept only if it is an object with a "pos" object and a "t" field. Any
            // other message is skipped silently, so the output can be shorter than the input
            // array.
            if (it.isJsonObject && it.asJsonObject.has("pos") && it.asJsonObject.has("t") &&
                it.asJsonObject["pos"] is JsonObject
            ) {
                val pos = gson.fromJson(
                    it.asJsonObject["pos"].asJsonObject,
                    Position::class.java
                )
                // The message's "t" is copied into the mapped Position, so each position carries
                // its message time. For example, {t: 1000, pos:{…}} gives a Position with time
                // 1000.
                pos.time = it.asJsonObject["t"].asLong
                lastPositionsList.add(pos)
            }
        }
    }
    return RemoteResponse(lastPositionsList)
}
