/*
 * Stand-in for the tracking server, for tests and the start command: tokens, notifications,
 * commands, mobile apps (push registration), drivers and trailers, video settings and the video
 * API.
 */
package com.jalberix.standin

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

internal fun StandinServer.otherHandlers(): Map<String, (Call) -> JsonElement> = mapOf(
    "token/update" to ::updateToken,
    "token/list" to ::listTokens,
    "resource/update_notification" to ::updateNotification,
    "resource/get_notification_data" to ::notificationData,
    "core/get_hw_cmds" to ::hwCommands,
    "unit/exec_cmd" to ::sendCommand,
    "unit/send_cmd" to ::sendCommand,
    "user/update_mobile_app" to ::updateMobileApp,
    "resource/get_unit_drivers" to { call -> call.unitOf("unitId"); JsonObject().apply {
        // The drivers reply is fixed: whatever unit is asked for, it gives the same one driver
        // under the resource's id, where the real server answers with the drivers bound to that
        // unit.
        add(call.data.resourceId.toString(), JsonArray().apply { add(JsonObject().apply {
            addProperty("id", 1); addProperty("n", "J. Smith"); addProperty("p", "+15550001001") }) })
    } },
    "resource/get_unit_trailers" to { call -> call.unitOf("unitId"); JsonObject() },
    "/unit/get_video_settings" to ::videoSettings,
    "/unit/update_video_settings" to ::videoSettings
)

/**
 * token/update: {"callMode": "create", "app", "at", "dur", "fl", "p", "items"} gives the new token
 * {"h", "app", "at", "dur", "fl", "p", "items", "ct"}; {"callMode": "delete", "h"} removes one.
 */
private fun updateToken(call: Call): JsonElement {
    call.requireSession()
    val tokens = call.data.tokens
    return when (call.str("callMode")) {
        "create" -> JsonObject().apply {
            addProperty("h", java.util.UUID.randomUUID().toString().replace("-", "").repeat(2))
            addProperty("app", call.str("app") ?: ""); addProperty("at", call.params["at"]?.asLong ?: 0)
            addProperty("dur", call.params["dur"]?.asLong ?: 0); addProperty("fl", call.params["fl"]?.asLong ?: -1)
            addProperty("p", call.str("p") ?: "{}"); add("items", call.params["items"] ?: JsonArray()); addProperty("ct", call.now)
            tokens.add(this)
        }
        "delete" -> {
            val h = call.str("h") ?: throw StandinError(4)
            if (!tokens.removeIf { it["h"].asString == h } && h != call.data.token) throw StandinError(7)
            call.data.deletedTokens.add(h)
            JsonObject()
        }
        else -> throw StandinError(4)
    }
}

/** token/list: {"app"} (all when absent); the tokens made with token/update, newest first. */
private fun listTokens(call: Call): JsonElement {
    call.requireSession()
    val app = call.str("app")
    return JsonArray().apply { call.data.tokens.filter { app == null || it["app"].asString == app }.reversed().forEach { add(it) } }
}

/**
 * resource/update_notification: {"itemId", "id", "callMode": create|update|delete|enable, ...the
 * notification's fields}; the reply is [id, notification], [id, null] on delete.
 */
private fun updateNotification(call: Call): JsonElement {
    call.requireSession()
    val data = call.data
    if (call.long("itemId") != data.resourceId) throw StandinError(7)
    val mode = call.str("callMode") ?: throw StandinError(4)
    val existing = if (mode == "create") null else data.notifications[call.long("id")] ?: throw StandinError(7)
    val fields = call.params.deepCopy().apply { remove("itemId"); remove("callMode"); remove("e") }
    val notification: JsonObject? = when (mode) {
        "create" -> {
            if (fields["n"]?.asString.isNullOrBlank()) throw StandinError(4)
            fields.remove("id")
            fields["trg"]?.takeIf { it.isJsonObject }?.asJsonObject?.let { trg ->
                fields.addProperty("trg_t", trg["t"]?.asString); fields.add("trg_p", trg["p"] ?: JsonObject())
            }
            data.notifications[data.addNotification(fields)]
        }
        "update" -> existing!!.apply {
            fields.entrySet().forEach { (k, v) -> if (k != "trg") add(k, v) }
            fields["trg"]?.takeIf { it.isJsonObject }?.asJsonObject?.let { trg -> addProperty("trg_t", trg["t"]?.asString); add("trg_p", trg["p"] ?: JsonObject()) }
        }
        "enable" -> existing!!.apply {
            val flags = get("fl")?.asInt ?: 0
            addProperty("fl", if (call.params["e"]?.asInt == 0) flags or 2 else flags and 2.inv())
        }
        "delete" -> { data.notifications.remove(existing!!["id"].asLong); null }
        else -> throw StandinError(4)
    }
    val id = notification?.get("id")?.asLong ?: call.long("id")
    val reply = JsonArray().apply { add(id); add(notification ?: StandinServer.NULL) }
    call.server.emit(data.resourceId, "u", JsonObject().apply { add("unfu", reply) })
    return reply
}

/** resource/get_notification_data: {"itemId", "col": [ids]}; the notifications with their trigger as "trg": {"t", "p"}. */
private fun notificationData(call: Call): JsonElement {
    call.requireSession()
    if (call.long("itemId") != call.data.resourceId) throw StandinError(7)
    val col = call.params["col"]?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asLong }
    return JsonArray().apply {
        call.data.notifications.filter { col == null || it.key in col }.values.forEach { n ->
            add(n.deepCopy().apply {
                add("trg", JsonObject().apply { addProperty("t", n["trg_t"]?.asString); add("p", n["trg_p"] ?: JsonObject()) })
                listOf("mpst", "cdt", "ma", "mmtd", "ta", "td", "ac", "mast", "cp", "tz").forEach { if (!has(it)) addProperty(it, 0) }
                if (!has("la")) addProperty("la", "en")
                if (!has("un")) add("un", JsonArray())
                if (!has("txt")) addProperty("txt", "")
            })
        }
    }
}

/** core/get_hw_cmds: {"unitId"}; {command type: {"props": [{"type", "label", "title", ...}]}} for the unit's hardware. */
private fun hwCommands(call: Call): JsonElement {
    val unit = call.unitOf("unitId")
    return JsonObject().apply {
        unit.commands.forEach { c ->
            add(c.type, JsonObject().apply {
                add("props", JsonArray().apply {
                    if (c.type == "send_message") add(JsonObject().apply {
                        addProperty("type", "text"); addProperty("label", "message"); addProperty("title", "Message")
                        addProperty("maxLength", 160); addProperty("require", 1)
                    })
                    if (c.type == "set_report_interval") add(JsonObject().apply {
                        addProperty("type", "text"); addProperty("label", "interval"); addProperty("title", "Interval, s")
                        addProperty("validate", "integer"); addProperty("min", 10); addProperty("max", 3600)
                    })
                })
            })
        }
        // A video terminal also takes the video requests: live, archive timeline and playback, file download.
        if (unit.video) VIDEO_COMMANDS.forEach { add(it, JsonObject().apply { add("props", JsonArray()) }) }
    }
}

private val VIDEO_COMMANDS = listOf("_video_live", "_video_timeline", "_video_playback", "_video_download")

/** unit/exec_cmd and unit/send_cmd: {"itemId", "commandName", "linkType", "param"}; the command must be one of the unit's. */
private fun sendCommand(call: Call): JsonElement {
    val unit = call.unitOf("itemId")
    val name = call.str("commandName") ?: throw StandinError(4)
    if (unit.video && "_video_timeline" in listOf(name, call.str("linkType"))) return videoTimeline(call, unit)
    if (unit.commands.none { it.name == name || it.type == name }) throw StandinError(7)
    call.data.sentCommands.add(SentCommand(unit.id, name, call.str("param").orEmpty()))
    return JsonObject()
}

/** user/update_mobile_app: {"itemId", "id", "callMode", "n", "uid", "as", "cp"}; [id, app] or [id, null] on delete. */
private fun updateMobileApp(call: Call): JsonElement {
    call.requireSession()
    if (call.long("itemId") != call.data.userId) throw StandinError(7)
    val apps = call.data.mobileApps
    val mode = call.str("callMode") ?: throw StandinError(4)
    val id = if (mode == "create") call.data.nextId++ else call.long("id")
    if (mode != "create" && id !in apps) throw StandinError(7)
    val app = if (mode == "delete") { apps.remove(id); null } else JsonObject().apply {
        addProperty("id", id); addProperty("n", call.str("n") ?: ""); addProperty("uid", call.str("uid") ?: "")
        add("as", call.params["as"] ?: JsonObject()); add("cp", call.params["cp"] ?: JsonObject())
        apps[id] = this
    }
    return JsonArray().apply { add(id); add(app ?: StandinServer.NULL) }
}

/** /unit/get_video_settings {"itemId"} and /unit/update_video_settings {"itemId", "settings"}: {"settings": [{"channel", "flags", "name"}]}. */
private fun videoSettings(call: Call): JsonElement {
    val unit = call.unitOf("itemId")
    if (!unit.video) throw StandinError(7)
    call.params["settings"]?.takeIf { it.isJsonArray }?.asJsonArray?.let { settings ->
        unit.videoSettings = settings.map { it.asJsonObject }.map { Triple(it["channel"].asInt, it["flags"]?.asInt ?: 0, it["name"]?.asString ?: "") }.toMutableList()
    }
    return JsonObject().apply {
        add("settings", JsonArray().apply { unit.videoSettings.forEach { (ch, fl, n) ->
            add(JsonObject().apply { addProperty("channel", ch); addProperty("flags", fl); addProperty("name", n) })
        } })
    }
}

/**
 * The video API (/v1/...): POST streams/{unit}?cha_n&time gives {"streams": [{"stream_id"}]}; GET
 * streams/{unit}/{id} gives {"url"}; GET files/{unit}?from&to gives {"files": {day: [{"url",
 * "tags"}]}}; DELETE files/{unit}?names removes files; POST files/{unit} saves a playback clip.
 */
internal fun StandinServer.video(method: String, parts: List<String>, fields: Map<String, String>, body: String): JsonElement {
    val unit = parts.getOrNull(1)?.toLongOrNull()?.let { data.unit(it) }?.takeIf { it.video } ?: throw StandinError(7)
    val channel = fields["cha_n"]?.toIntOrNull()
    return when {
        parts[0] == "streams" && method == "POST" -> {
            if (unit.videoSettings.none { it.first == channel }) throw StandinError(4)
            JsonObject().apply { add("streams", JsonArray().apply { add(JsonObject().apply {
                addProperty("stream_id", "${unit.id}-$channel-${fields["time"] ?: "live"}") }) }) }
        }
        parts[0] == "streams" && parts.size > 2 -> JsonObject().apply { addProperty("url", "$baseUrl/v1/media/${parts[2]}.m3u8") }
        parts[0] == "files" && method == "GET" -> {
            val from = fields["from"]?.toLongOrNull() ?: 0
            val to = fields["to"]?.toLongOrNull() ?: Long.MAX_VALUE
            JsonObject().apply { add("files", JsonObject().apply {
                videoFiles(unit).filter { it.second["start_time"].asLong in from..to }.groupBy { it.second["start_time"].asLong / 86400 * 86400 }
                    .forEach { (day, files) -> add(day.toString(), JsonArray().apply { files.forEach { (url, tag) ->
                        add(JsonObject().apply { addProperty("url", url); add("tags", JsonArray().apply { add(tag) }) }) } }) }
            }) }
        }
        parts[0] == "files" && method == "DELETE" -> {
            val names = fields["names"].orEmpty().split(',').toSet()
            data.deletedVideoFiles.addAll(names)
            JsonObject()
        }
        parts[0] == "files" && method == "POST" -> {
            val clip = parseJson(body).takeIf { it.isJsonObject }?.asJsonObject ?: throw StandinError(4)
            data.savedClips.add(unit.id to clip)
            JsonObject()
        }
        else -> throw StandinError(4)
    }
}

/**
 * The unit's video files: one clip of each trip start per channel (tag "name": the event's name, the
 * same for each camera's file of it), plus the saved clips (no name), less the deleted ones (by file name).
 */
private fun StandinServer.videoFiles(unit: UnitDef): List<Pair<String, JsonObject>> {
    val clips = trips(unit.messages).flatMap { trip -> unit.videoSettings.map { (ch, _, _) ->
        JsonObject().apply { addProperty("start_time", trip.first().t); addProperty("cha_n", ch); addProperty("type", "trip"); addProperty("duration", 30); addProperty("name", "Trip start") }
    } } + data.savedClips.filter { it.first == unit.id }.map { it.second.deepCopy().apply { addProperty("manual", 1) } }
    return clips.map { tag ->
        val file = "${unit.id}_${tag["cha_n"].asInt}_${tag["start_time"].asLong}.mp4"
        tag.addProperty("dur", tag["duration"]?.asLong ?: 30); tag.addProperty("size", 1_048_576)
        "$baseUrl/v1/media/$file" to tag
    }.filter { it.first.substringAfterLast('/') !in data.deletedVideoFiles }
}

/**
 * The archive timeline request of a video unit (unit/send_cmd, "_video_timeline", param {"start_time",
 * "end_time", "cha_ns"}): the device reports the recorded segments (its trips) of the interval as the
 * unit's "video_timeline" property, which reaches the app as an item change.
 */
private fun videoTimeline(call: Call, unit: UnitDef): JsonElement {
    val p = call.str("param")?.let { parseJson(it) }?.takeIf { it.isJsonObject }?.asJsonObject ?: throw StandinError(4)
    val from = p["start_time"]?.asLong ?: throw StandinError(4)
    val to = p["end_time"]?.asLong ?: throw StandinError(4)
    val channel = p["cha_ns"]?.asInt ?: throw StandinError(4)
    if (from >= to || unit.videoSettings.none { it.first == channel }) throw StandinError(4)
    call.data.extendMessages(unit, call.now)
    val segments = trips(unit.messages).map { it.first().t to it.last().t }.filter { (a, b) -> b > from && a < to }
    val timeline = JsonObject().apply {
        addProperty("update_time", call.now); addProperty("start_time", from); addProperty("end_time", to)
        add("cha_ns", JsonArray().apply { add(channel) })
        add("timelines", JsonObject().apply { add(channel.toString(), JsonArray().apply { segments.forEach { (a, b) ->
            add(JsonObject().apply { addProperty("start_time", maxOf(a, from)); addProperty("end_time", minOf(b, to)) }) } }) })
    }
    unit.customProps["video_timeline"] = timeline.toString()
    // The device answers once the command has reached it, a moment after this reply (the app listens from the reply on).
    val server = call.server
    Thread {
        Thread.sleep(2000)
        synchronized(server) { server.emit(unit.id, "u", JsonObject().apply { add("prp", JsonObject().apply { addProperty("video_timeline", timeline.toString()) }) }) }
    }.apply { isDaemon = true }.start()
    return JsonObject()
}
