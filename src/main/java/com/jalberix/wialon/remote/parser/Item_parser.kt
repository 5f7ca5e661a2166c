/*
 * Builds an Item model from one item's JSON object. parseItem passes each short key, with a lambda
 * that converts its JSON element, to check and stores the result in a field of a fresh Item. Flat
 * values are read with Gson accessors. Nested sections go to the helpers below. Some helpers
 * deserialize the whole section with a Gson TypeToken. parseParameters and parseCustomProperty
 * walk the entries by hand and drop malformed ones.
 */
package com.jalberix.wialon.remote.parser

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.jalberix.wialon.data.model.ParameterData
import com.jalberix.wialon.remote.commands.Command
import com.jalberix.wialon.remote.model.Item
import com.jalberix.wialon.remote.model.MessageModel
import com.jalberix.wialon.remote.model.MobileAppModel
import com.jalberix.wialon.remote.model.Position
import com.jalberix.wialon.remote.model.ProfileField
import com.jalberix.wialon.remote.model.Property
import com.jalberix.wialon.remote.model.Sensor
import com.jalberix.wialon.remote.model.VideoParams

/**
 * hostUrl is only used to complete the icon URL. A non-null unitId replaces whatever "id" the JSON
 * carries.
 */
fun parseItem(gson: Gson, jo: JsonObject, hostUrl: String = "", unitId: Long? = null): Item {
    val d = Item()

    // An explicitly given unit id takes precedence over the one in the JSON
    d.id = unitId ?: check(jo, "id") { it.asLong }
    d.resourceId = check(jo, "bact") { it.asLong }
    d.cls = check(jo, "cls") { it.asInt }
    d.uid = check(jo, "uid") { it.asString }
    d.name = check(jo, "nm") { it.asString }
    d.hardware = check(jo, "hw") { it.asLong }
    d.firstPhoneNumber = check(jo, "ph") { it.asString }
    d.secondPhoneNumber = check(jo, "ph2") { it.asString }
    // hostUrl is prepended with no separator added, so hostUrl "h/" and uri "a.png" give
    // "h/a.png".
    d.iconUrl = check(jo, "uri") {
        hostUrl + it.asString
    }
    d.changeIconCounter = check(jo, "ugi") { it.asInt }
    d.userAccessLevel = check(jo, "uacl") { it.asLong }
    d.measureSystem = check(jo, "mu") { it.asInt }
    d.position = check(jo, "pos") {
        gson.fromJson(it, Position::class.java)
    }
    d.property = check(jo, "prp") {
        parseProperty(gson, it.asJsonObject)
    }
    d.videoParams = check(jo, "vp") {
        parseVideoParams(gson, it.asJsonObject)
    }
    d.unitIds = check(jo, "u") {
        parseGroupItemUnitIds(gson, it)
    }
    d.mileageCounter = check(jo, "cnm") { it.asLong }
    d.engineHoursCounter = check(jo, "cneh") { it.asLong }
    d.gprsCounter = check(jo, "cnkb") { it.asLong }
    d.sensors = check(jo, "sens") {
        parseSensors(gson, it.asJsonObject)
    }
    // Custom and admin fields share one format, so both use parseCustomProperty.
    d.customFields = check(jo, "flds") {
        parseCustomProperty(gson, it.asJsonObject)
    }
    d.adminFields = check(jo, "aflds") {
        parseCustomProperty(gson, it.asJsonObject)
    }

    d.parameters = check(jo, "prms") {
        parseParameters(gson, it.asJsonObject)
    }
    d.commands = check(jo, "cmds") {
        parseCommands(gson, it)
    }
    d.mobileAppsModels = check(jo, "mapps") {
        parseMobileApps(gson, it.asJsonObject)
    }
    d.netConn = check(jo, "netconn") { it.asInt }
    d.lastMessage = check(jo, "lmsg") {
        gson.fromJson(it, MessageModel::class.java)
    }
    d.profileFields = check(jo, "pflds") {
        parseProfileFields(gson, it.asJsonObject)
    }

    return d
}

fun parseVideoParams(gson: Gson, jo: JsonObject?): VideoParams? {
    val type = object : TypeToken<VideoParams>() {}.type
    return gson.fromJson(jo, type)
}

fun parseProfileFields(gson: Gson, jo: JsonObject): Map<Int, ProfileField> {
    // The anonymous TypeToken subclass keeps the generic Map type at runtime, which a plain class
    // literal would lose to erasure.
    val type = object : TypeToken<Map<Int, ProfileField>>() {}.type
    return gson.fromJson(jo, type)
}

/**
 * Keeps only entries whose value is an object holding both "v" and "at", so
 * {"speed":{"v":12,"at":1000}} becomes ParameterData("speed", "12", 1000). Other entries are
 * silently left out.
 */
fun parseParameters(gson: Gson, jo: JsonObject): List<ParameterData> {
    val type = object : TypeToken<Map<String, JsonElement>>() {}.type
    val parameters = gson.fromJson<Map<String, JsonElement>>(jo, type)
    val result = mutableListOf<ParameterData>()

    for ((key, value) in parameters) {
        try {
            if (value.isJsonObject && value.asJsonObject.has("v") &&
                value.asJsonObject.has("at")
            ) {
                result.add(
                    ParameterData(
                        key,
                        value.asJsonObject["v"].toString(),
                        value.asJsonObject["at"].asLong
                    )
                )
            }
        } catch (e: Exception) {
            // A failure, such as a non-numeric "at", skips only this entry after printing the
            // stack trace.
            e.printStackTrace()
        }
    }

    return result
}

/**
 * Rekeys fields by their inner "id" and drops the outer keys. For example,
 * {"1":{"id":7,"n":"color","v":"red"}} becomes 7 -> ("color", "red").
 */
fun parseCustomProperty(gson: Gson, jo: JsonObject): Map<Long, Pair<String, String>> {
    val type = object : TypeToken<Map<String, JsonObject>>() {}.type
    val props = gson.fromJson<Map<String, JsonObject>>(jo, type)
    val result = mutableMapOf<Long, Pair<String, String>>()

    for ((_, value) in props) {
        try {
            if (value.isJsonObject &&
                value.asJsonObject.has("n") &&
                value.asJsonObject.has("v") &&
                value.asJsonObject.has("id")
            ) {
                // If two entries share an id, the later one in iteration order overwrites the
                // earlier.
                result[value.asJsonObject["id"].asLong] =
                    Pair(value.asJsonObject["n"].asString, value.asJsonObject["v"].asString)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    return result
}

fun parseSensors(gson: Gson, jo: JsonObject): Map<Long, Sensor> {
    val type = object : TypeToken<Map<Long, Sensor>>() {}.type
    return gson.fromJson(jo, type)
}

fun parseMobileApps(gson: Gson, jo: JsonObject): Map<Long, MobileAppModel> {
    val type = object : TypeToken<Map<Long, MobileAppModel>>() {}.type
    return gson.fromJson(jo, type)
}

/**
 * Expects an array of at least two elements. For example, [5, null] gives MobileAppModel(5) and
 * [5, 1] gives MobileAppModel(null). A short array or a non-numeric first element ends up in the
 * catch and returns null.
 */
fun parseMobileApp(ja: JsonArray) = try {
    val ms = ja.asJsonArray

    if (!ms[1].isJsonNull) {
        MobileAppModel(null)
    } else {
        MobileAppModel(ms[0].asLong)
    }
} catch (e: Exception) {
    null
}

/**
 * The element must be a JSON array whose entries Gson can read as Long values, since the "u"
 * section is handed over unchanged.
 */
private fun parseGroupItemUnitIds(gson: Gson, je: JsonElement): List<Long> {
    val type = object : TypeToken<List<Long>>() {}.type
    return gson.fromJson(je, type)
}

fun parseCommands(gson: Gson, je: JsonElement?): List<Command>? {
    val type = object : TypeToken<List<Command>>() {}.type
    return gson.fromJson(je, type)
}
