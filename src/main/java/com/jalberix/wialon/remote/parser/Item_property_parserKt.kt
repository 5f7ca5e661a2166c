/*
 * Turns JSON from the remote API into Property objects. parseProperty reads each setting by key
 * from one JsonObject through the check helpers. Keys whose values are JSON text stored inside a
 * string go to private helpers, which decode them a second time with the given Gson. Each helper
 * catches any exception and returns a fixed fallback (null, [0], {0:[0]} or an empty list), so a
 * malformed field does not stop the rest of the Property from being filled. parseMessagesProperty
 * builds a separate Property that holds only userNotifications, taken from a two-element array of
 * an id and a message object.
 */
package com.jalberix.wialon.remote.parser

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.jalberix.wialon.data.model.MessageContents
import com.jalberix.wialon.data.model.Timeline
import com.jalberix.wialon.data.model.UserNotificationModel
import com.jalberix.wialon.data.model.VideoTimelineModel
import com.jalberix.wialon.remote.model.Property

fun parseProperty(gson: Gson, jo: JsonObject): Property {
    val property = Property()
    property.gprsDuration = jo.check("mu_gprs_durr") { it.asLong }
    property.mapLayer = jo.checkInt("m_ml")
    property.ringtoneId = jo.checkInt("m_rt")
    property.timeZone = jo.checkInt("tz")
    property.showDirection = jo.checkInt("muf")
    property.imageRotation = jo.checkIntBool("img_rot")
    property.monitoringMode = jo.checkIntBool("m_mm")
    property.trafficLayer = jo.checkIntBool("m_mt")
    property.unitIcons = jo.checkIntBool("m_ui")
    property.unitNames = jo.checkIntBool("m_un")
    property.groupUnits = jo.checkIntBool("m_gu")
    property.geofences = jo.checkIntBool("m_ge")
    property.geofenceInsteadAddress = jo.checkIntBool("m_gia")
    // The id list is decoded from a string and its duplicates are dropped, so a failed decode
    // becomes the single-entry list [0].
    property.mobileMonitoringUnitIds = jo.check("m_monu") { je -> parseMonitoringIds(gson, je).distinct() }
    property.hostingMonitoringUnitIds = jo.check("monu") { je -> parseMonitoringIds(gson, je).distinct() }
    property.hostingMonitoringUnitsCreatedIds = jo.check("mon_units_update") { je -> parseMonitoringUnitsCreatedIds(gson, je) }
    property.mobileMonitoringUnitsCreatedIds = jo.check("mon_units_update_m") { je -> parseMonitoringUnitsCreatedIds(gson, je) }
    property.mobileMonitoringGroupIds = jo.check("m_mongr") { je -> parseGroupIds(gson, je) }
    property.hostingMonitoringGroupIds = jo.check("mongr") { je -> parseGroupIds(gson, je) }
    property.email = jo.check("email") { it.asString }
    property.addressFormat = jo.check("us_addr_fmt") { it.asString }
    property.mapZones = jo.check("znsvlist") { it.asString }
    property.mapZonesOld = jo.check("zlst") { it.asString }
    property.znsn = jo.check("znsn") { it.asString }
    property.zlg = jo.check("zlg") { it.asString }
    // Gets null whenever any part of the nested timeline is missing or malformed.
    property.videoTimeline = jo.check("video_timeline"){ je -> parseVideoTimeline(gson, je) }
    property.videoChannelMask = jo.checkInt("video_channel_mask")
    property.videoChannelMaskUserOverride = jo.checkInt("video_channel_mask_user_override")
    return property
}

private fun parseVideoTimeline(gson: Gson, je: JsonElement): VideoTimelineModel? {
    return try {
        // The field holds an object serialized as a string, so it is parsed again. Only the first
        // channel in cha_ns is used: for cha_ns [2,5], timelines["2"] is serialized back to text
        // and decoded as List<Timeline>.
        val jsonObject = JsonParser().parse(je.asString).asJsonObject
        val updateTime = jsonObject["update_time"].asLong
        val startTime = jsonObject["start_time"].asLong
        val endTime = jsonObject["end_time"].asLong
        val channelId = jsonObject["cha_ns"].asJsonArray.first().asInt
        val timeline = jsonObject["timelines"].asJsonObject[channelId.toString()].toString()
        val gsonTimeline = gson.fromJson<List<Timeline>>(timeline, object : TypeToken<List<Timeline>>() {}.type)
        VideoTimelineModel(updateTime, startTime, endTime, gsonTimeline)
    } catch (e: Exception) {
        null
    }
}

fun parseMessagesProperty(ja: JsonArray): Property {
    val property = Property()
    val notifications = mutableListOf<UserNotificationModel>()
    // The first element is the notification id. It is also reused for the placeholder entry below.
    val id = ja[0]?.asInt
    ja[1]?.takeIf { it.isJsonObject }?.let {
        val obj = it.asJsonObject
        // Only an object that carries "id" yields a notification. Its "d" string is JSON whose
        // "body" becomes the MessageContents, a single space when absent, and its "h" and "t" give
        // the header and time.
        if (it.asJsonObject.has("id")) {
            val messageJson = obj["d"].asString
            val header = obj["h"].asString
            val t = obj["t"].asLong
            obj["id"].asInt
            val bodyObject = JsonParser().parse(messageJson)
            val body = if (bodyObject.asJsonObject.has("body"))
                bodyObject.asJsonObject["body"].asString else " "
            notifications.add(UserNotificationModel(id, t, MessageContents(body), header, "", false))
        }
    }
    // When the second element is JSON null, a placeholder notification with time 0, null contents
    // and empty strings is added instead.
    if (ja[1].isJsonNull || ja[1] == null) {
        notifications.add(UserNotificationModel(id, 0, null, "", "", false))
    }
    property.userNotifications = notifications
    return property
}

/**
 * Decodes a string map of group id to unit ids and drops key 0. If nothing is left, or decoding
 * throws, it returns the sentinel {0:[0]}. For example, {"0":[5],"7":[1,2]} gives {7:[1,2]}, while
 * {"0":[5]} gives {0:[0]}.
 */
private fun parseGroupIds(gson: Gson, je: JsonElement): Map<Long, List<Long>> {
    return try {
        val map = gson.fromJson<Map<Long, List<Long>>>(je.asString, object : TypeToken<Map<Long, List<Long>>>() {}.type)
        val filtered = map.filterNot { it.key == 0L }
        if (filtered.isEmpty()) {
            mapOf(0L to listOf(0L))
        } else {
            filtered
        }
    } catch (e: Exception) {
        mapOf(0L to listOf(0L))
    }
}

private fun parseMonitoringIds(gson: Gson, je: JsonElement): List<Long> {
    return try {
        gson.fromJson<List<Long>>(je.asString, object : TypeToken<List<Long>>() {}.type)
    } catch (e: Exception) {
        listOf(0L)
    }
}

/**
 * Of the decoded map only the "add" list is returned. For example, {"add":[3],"del":[4]} gives
 * [3], and a map without "add" or a failed decode gives an empty list.
 */
private fun parseMonitoringUnitsCreatedIds(gson: Gson, je: JsonElement): List<Long> {
    return try {
        val map = gson.fromJson<Map<String, List<Long>>>(je.asString, object : TypeToken<Map<String, List<Long>>>() {}.type)
        if (map.contains("add")) {
            map["add"] ?: emptyList()
        } else {
            emptyList()
        }
    } catch (e: Exception) {
        emptyList()
    }
}
