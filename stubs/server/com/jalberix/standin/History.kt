/*
 * Stand-in for the tracking server, for tests and the start command: the history of a unit
 * (trips, ignition, fuel, speedings and events over an interval), its messages and track, the
 * sensor states, the resource's notification messages and the reports, all computed from the held
 * messages.
 */
package com.jalberix.standin

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import kotlin.math.cos
import kotlin.math.sqrt

internal fun StandinServer.historyHandlers(): Map<String, (Call) -> JsonElement> = mapOf(
    "/events/load" to ::eventsLoad,
    "messages/load_interval" to ::loadInterval,
    "messages/get_packed_messages" to ::packedMessages,
    "messages/load_last" to ::loadLast,
    "messages/get_messages" to ::getMessages,
    "messages/unload" to { call -> call.requireSession().loadedMessages = emptyList(); JsonObject() },
    "/unit/get_events" to ::unitEvents,
    "unit/get_report_settings" to { call -> call.unitOf("itemId"); JsonObject().apply {
        // The report settings are the same fixed values for every unit, whatever has been set for
        // that unit.
        addProperty("speedingMode", 1); addProperty("speedLimit", 90); addProperty("speedingMinDuration", 10) } },
    "report/get_report_data" to ::reportData,
    "report/exec_report" to ::execReport,
    "report/cleanup_result" to { call -> call.requireSession().report = null; JsonObject().apply { addProperty("error", 0) } }
)

internal fun Call.unitOf(name: String): UnitDef {
    requireSession()
    val unit = data.unit(long(name)) ?: throw StandinError(7)
    data.extendMessages(unit, now)
    return unit
}

internal fun meters(a: Message, b: Message): Double {
    val dx = (a.lon - b.lon) * 111320 * cos(a.lat * Math.PI / 180)
    val dy = (a.lat - b.lat) * 110540
    return sqrt(dx * dx + dy * dy)
}

internal fun mileage(messages: List<Message>) = messages.zipWithNext { a, b -> meters(a, b) }.sum()

/** The trips in the messages: each run of moving messages, from the stop before it to the stop after it. */
internal fun trips(messages: List<Message>): List<List<Message>> {
    val result = mutableListOf<List<Message>>()
    var current = mutableListOf<Message>()
    messages.forEachIndexed { i, m ->
        if (m.speed > 0) {
            if (current.isEmpty() && i > 0) current.add(messages[i - 1])
            current.add(m)
        } else if (current.isNotEmpty()) {
            current.add(m); result.add(current); current = mutableListOf()
        }
    }
    if (current.isNotEmpty()) result.add(current)
    return result
}

private fun point(m: Message) = JsonObject().apply { addProperty("t", m.t); addProperty("x", m.lon); addProperty("y", m.lat) }

internal fun tripJson(trip: List<Message>, state: Int, last: Message) = JsonObject().apply {
    val km = mileage(trip) / 1000
    val hours = ((trip.last().t - trip.first().t) / 3600.0).coerceAtLeast(1 / 60.0)
    add("from", point(trip.first())); add("to", point(trip.last()))
    addProperty("state", state); addProperty("max_speed", trip.maxOf { it.speed }); addProperty("curr_speed", last.speed)
    addProperty("avg_speed", (km / hours).toInt()); addProperty("distance", (km * 1000).toInt()); addProperty("odometer", (km * 1000).toInt())
    // The altitude is always 35, whatever the messages of the trip hold.
    addProperty("course", last.course); addProperty("altitude", 35)
    addProperty("track", encodeTrack(trip))
    add("format", JsonObject().apply { addProperty("avg_speed", "${(km / hours).toInt()} km/h"); addProperty("distance", "%.2f km".format(km)) })
}

/** A track as the encoded polyline the app decodes: per point the lat and lon deltas in 1e-5 degrees, 5 bits a char. */
internal fun encodeTrack(points: List<Message>) = buildString {
    var lastLat = 0L; var lastLon = 0L
    points.forEach { m ->
        val lat = Math.round(m.lat * 1e5); val lon = Math.round(m.lon * 1e5)
        listOf(lat - lastLat, lon - lastLon).forEach { delta ->
            var v = if (delta < 0) (delta shl 1).inv() else delta shl 1
            while (v >= 0x20) { append(((0x20 or (v and 0x1f).toInt()) + 63).toChar()); v = v shr 5 }
            append((v + 63).toInt().toChar())
        }
        lastLat = lat; lastLon = lon
    }
}

/** The runs of messages for which [on] holds, each from the message before it to the message after it. */
private fun runs(messages: List<Message>, on: (Message) -> Boolean): List<List<Message>> {
    val byTime = messages.associateBy { it.t }
    return trips(messages.map { Message(it.t, it.lat, it.lon, if (on(it)) 1 else 0, it.course, it.params) })
        .map { run -> run.map { byTime.getValue(it.t) } }
}

/** The sections of one selector over [from]..[to]: trips, ignition, lls (fuel fillings), speedings over [limit]. */
private fun sections(unit: UnitDef, from: Long, to: Long, kinds: Set<String>, limit: Double = 90.0): JsonObject {
    val messages = unit.messages.filter { it.t in from..to }
    val last = messages.lastOrNull()
    return JsonObject().apply {
        if ("trips" in kinds) add("trips", JsonObject().apply {
            val all = trips(messages)
            val shown = if ("speedtrips" in kinds) all.filter { trip -> trip.any { it.speed > limit } } else all
            add("0", JsonArray().apply { shown.forEach { add(tripJson(it, 0, last!!)) } })
        })
        if ("ignition" in kinds) add("ignition", JsonObject().apply {
            add("1", JsonArray().apply { runs(messages) { (it.params["ign"] ?: 0.0) > 0 }.forEach { run ->
                add(JsonObject().apply { add("from", point(run.first())); add("to", point(run.last())) }) } })
        })
        if ("lls" in kinds) add("lls", JsonObject().apply {
            add("2", JsonArray().apply {
                messages.zipWithNext().filter { (a, b) -> (b.params["fuel_lvl"] ?: 0.0) - (a.params["fuel_lvl"] ?: 0.0) > 5 }.forEach { (a, b) ->
                    val filled = (b.params["fuel_lvl"] ?: 0.0) - (a.params["fuel_lvl"] ?: 0.0)
                    add(JsonObject().apply {
                        add("from", point(a)); add("to", point(b)); addProperty("value", filled); addProperty("level", b.params["fuel_lvl"])
                        addProperty("filled", filled); add("format", JsonObject().apply { addProperty("filled", "%.1f l".format(filled)); addProperty("theft", "0 l") })
                        addProperty("timeDiff", b.t); addProperty("latDiff", b.lat); addProperty("lonDiff", b.lon)
                    })
                }
            })
        })
        if ("speedings" in kinds) add("speedings", JsonObject().apply {
            add("0", JsonArray().apply { runs(messages) { it.speed > limit }.forEach { run ->
                add(JsonObject().apply {
                    add("from", point(run.first())); add("to", point(run.last())); addProperty("max_speed", run.maxOf { it.speed })
                    addProperty("limit", limit.toInt()); addProperty("track", "")
                    add("format", JsonObject().apply { addProperty("max_speed", "${run.maxOf { it.speed }} km/h"); addProperty("limit", "${limit.toInt()} km/h") })
                })
            } })
        })
        if ("fuel" in kinds) add("summary", JsonObject().apply { add("sensors", JsonObject().apply {
            val levels = messages.mapNotNull { it.params["fuel_lvl"] }
            add("2", JsonObject().apply {
                val first = levels.firstOrNull() ?: 0.0; val final = levels.lastOrNull() ?: 0.0
                val fillings = levels.zipWithNext { a, b -> (b - a).coerceAtLeast(0.0) }.filter { it > 5 }.sum()
                val used = first + fillings - final
                addProperty("sumCounter", used); addProperty("initialValue", first); addProperty("finalValue", final)
                add("format", JsonObject().apply { addProperty("consumption", "%.1f l".format(used)) })
                addProperty("countIvals", 1); addProperty("sumSeconds", to - from); addProperty("sumFillings", fillings)
                // Thefts are always 0 here: only rises of more than 5 between neighbouring levels
                // are counted, as fillings, and no drop is ever reported as a theft.
                addProperty("sumThefts", 0.0); addProperty("consumption", used)
            })
        }) })
    }
}

/**
 * /events/load: {"itemId", "timeFrom", "timeTo", "detectors": [{"type"}], "selector": {"type"|"expr",
 * "timeFrom", "timeTo"}}. A "type" selector gives {"selector": {section: {...}}}; an "expr" of
 * intervals gives {"selector": [{"tf", "tt", "d": {...}}]}, one per pair of times in it (the whole
 * range when it names none); "trips{s>L}" gives the trips faster than L.
 */
private fun eventsLoad(call: Call): JsonElement {
    val unit = call.unitOf("itemId")
    val selector = call.params["selector"]?.takeIf { it.isJsonObject }?.asJsonObject ?: throw StandinError(4)
    val from = selector["timeFrom"]?.asLong ?: call.long("timeFrom")
    val to = selector["timeTo"]?.asLong ?: call.long("timeTo")
    val detectors = call.params["detectors"]?.takeIf { it.isJsonArray }?.asJsonArray
        ?.mapNotNull { it.asJsonObject["type"]?.asString }?.toSet() ?: emptySet()
    val type = selector["type"]?.takeIf { it.isJsonPrimitive }?.asString
    val expr = selector["expr"]?.takeIf { it.isJsonPrimitive }?.asString
    return JsonObject().apply {
        when {
            expr != null && expr.startsWith("trips{s>") -> {
                val limit = expr.removePrefix("trips{s>").removeSuffix("}").toDoubleOrNull() ?: 90.0
                add("selector", sections(unit, from, to, setOf("trips", "speedtrips"), limit))
            }
            type == null -> {
                val times = Regex("\\d{9,}").findAll(expr ?: "").map { it.value.toLong() }.toList()
                val intervals = if (times.size >= 2) times.chunked(2).filter { it.size == 2 }.map { it[0] to it[1] } else listOf(from to to)
                val kinds = detectors.map { if (it == "lls") "fuel" else it }.toSet()
                add("selector", JsonArray().apply { intervals.forEach { (a, b) ->
                    add(JsonObject().apply { addProperty("tf", a); addProperty("tt", b); add("d", sections(unit, a, b, kinds)) })
                } })
            }
            else -> add("selector", sections(unit, from, to, if (type == "*") detectors else setOf(type)))
        }
    }
}

/**
 * messages/load_interval: {"itemId", "timeFrom", "timeTo", "flags", "flagsMask", "loadCount"}.
 * Flags 0x600 ask for the registered events ({"t", "x", "y", "et", "p": {"trigger_type"}}), any
 * other for the data messages ({"t", "pos", "p"}); the reply is {"count", "messages"}.
 */
private fun loadInterval(call: Call): JsonElement {
    val unit = call.unitOf("itemId")
    val messages = call.data.messages(unit, call.long("timeFrom"), call.long("timeTo"))
    val count = call.params["loadCount"]?.asLong ?: Long.MAX_VALUE
    val events = (call.params["flags"]?.asLong ?: 0) and 0xFF00 == 0x600L
    val list = if (events) runs(messages) { (it.params["ign"] ?: 0.0) > 0 }.flatMap { run ->
        listOf(run.first() to "Ignition on", run.last() to "Ignition off")
    }.map { (m, text) -> JsonObject().apply {
        addProperty("t", m.t); addProperty("x", m.lon); addProperty("y", m.lat); addProperty("et", "${unit.name}: $text")
        add("p", JsonObject().apply { addProperty("trigger_type", "sensor_value") })
    } } else messages.map { m -> JsonObject().apply {
        addProperty("t", m.t); addProperty("tp", "ud"); add("pos", posJson(m))
        add("p", JsonObject().apply { m.params.forEach { (k, v) -> addProperty(k, v) } })
    } }
    val taken = list.take(count.coerceAtMost(Int.MAX_VALUE.toLong()).toInt())
    call.requireSession().loadedMessages = taken
    return JsonObject().apply { addProperty("count", taken.size); add("messages", JsonArray().apply { taken.forEach { add(it) } }) }
}

/** messages/get_packed_messages: {"itemId", "timeFrom", "timeTo"}; {"messages": text of [{"t", "x", "y"}]}. */
private fun packedMessages(call: Call): JsonElement {
    val unit = call.unitOf("itemId")
    val points = JsonArray().apply { call.data.messages(unit, call.long("timeFrom"), call.long("timeTo")).forEach { add(point(it)) } }
    return JsonObject().apply { addProperty("messages", points.toString()) }
}

private fun notificationMessage(call: Call, e: NotificationEvent): JsonObject {
    val unit = call.data.unit(e.unitId)!!
    val m = unit.messages.lastOrNull { it.t <= e.t } ?: unit.messages.first()
    return JsonObject().apply {
        addProperty("t", e.t); addProperty("tp", "unm"); addProperty("x", m.lon); addProperty("y", m.lat)
        add("p", JsonObject().apply {
            addProperty("name", call.data.notifications[e.notificationId]?.get("n")?.asString ?: "")
            addProperty("txt", e.text); addProperty("unit_id", e.unitId)
        })
    }
}

/**
 * messages/load_last: {"itemId": resource, "lastTime", "lastCount", "flags": 0x1140000 | notification
 * id, "loadCount"}; the newest notification messages of that notification up to lastTime, as an
 * array of {"t", "x", "y", "p": {"name", "txt", "unit_id"}}.
 */
private fun loadLast(call: Call): JsonElement {
    call.requireSession()
    if (call.long("itemId") != call.data.resourceId) throw StandinError(7)
    val notificationId = (call.params["flags"]?.asLong ?: 0) and 0x3FFFF
    val lastTime = call.params["lastTime"]?.asLong ?: call.now
    val count = (call.params["loadCount"]?.asInt ?: call.params["lastCount"]?.asInt ?: 100).coerceAtLeast(0)
    val list = call.data.notificationEvents.filter { it.t <= lastTime && (notificationId == 0L || it.notificationId == notificationId) }
        .sortedBy { it.t }.takeLast(count).map { notificationMessage(call, it) }
    call.requireSession().loadedMessages = list
    return JsonArray().apply { list.forEach { add(it) } }
}

/** messages/get_messages: {"indexFrom", "indexTo"} over the messages the session loaded last; an array. */
private fun getMessages(call: Call): JsonElement {
    val loaded = call.requireSession().loadedMessages
    val from = (call.params["indexFrom"]?.asInt ?: 0).coerceIn(0, loaded.size)
    val to = (call.params["indexTo"]?.asInt ?: loaded.size).coerceIn(from, loaded.size)
    return JsonArray().apply { loaded.subList(from, to).forEach { add(it) } }
}

/** /unit/get_events: {"itemId", "measure", "detalization"}; the unit's sensor states by section and sensor id. */
private fun unitEvents(call: Call): JsonElement {
    val unit = call.unitOf("itemId")
    val last = unit.messages.last()
    fun state(value: Double, text: String) = JsonObject().apply {
        addProperty("value", value); addProperty("text_value", text); addProperty("t", last.t)
        add("format", JsonObject().apply { addProperty("value", text) })
    }
    return JsonObject().apply {
        unit.sensors.forEach { s ->
            val value = last.params[s.param] ?: 0.0
            when (s.type) {
                "engine operation" -> add("ignition", JsonObject().apply { add(s.id.toString(), state(value, if (value > 0) "On" else "Off")) })
                "fuel level" -> add("lls", JsonObject().apply { add(s.id.toString(), state(value, "%.2f %s".format(value, s.metrics))) })
                else -> (get("sensors") as? JsonObject ?: JsonObject().also { add("sensors", it) })
                    .add(s.id.toString(), state(value, "%.2f %s".format(value, s.metrics)))
            }
        }
    }
}

/** report/get_report_data: {"itemId", "col": [template ids]}; [{"id", "n", "ct", "p": text of {"bind": {...}}}]. */
private fun reportData(call: Call): JsonElement {
    call.requireSession()
    if (call.long("itemId") != call.data.resourceId) throw StandinError(7)
    val col = call.params["col"]?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asLong }
    return JsonArray().apply {
        call.data.templates.filter { col == null || it.id in col }.forEach { t ->
            add(JsonObject().apply {
                addProperty("id", t.id); addProperty("n", t.name); addProperty("ct", t.type)
                addProperty("p", JsonObject().apply { add("bind", JsonObject().apply { add(t.type, JsonArray()) }) }.toString())
            })
        }
    }
}

/** The result a session holds after report/exec_report, for report/export_result. */
class ReportResult(val title: String, val objectName: String, val from: Long, val to: Long, val tables: List<Pair<String, List<List<String>>>>)

/**
 * report/exec_report: {"reportResourceId", "reportTemplateId", "reportObjectId", "reportObjectSecId",
 * "interval": {"from", "to", "flags"}}; {"reportResult": {"stats", "tables", "attachments"}}. Each
 * table lists the trips or stays of the unit (of every unit of a group) in the interval.
 */
private fun execReport(call: Call): JsonElement {
    val session = call.requireSession()
    if (call.long("reportResourceId") != call.data.resourceId) throw StandinError(7)
    val template = call.data.templates.firstOrNull { it.id == call.long("reportTemplateId") } ?: throw StandinError(7)
    val objectId = call.long("reportObjectId")
    val interval = call.params["interval"]?.takeIf { it.isJsonObject }?.asJsonObject ?: throw StandinError(4)
    val from = interval["from"].asLong
    val to = interval["to"].asLong
    val units = call.data.unit(objectId)?.let { listOf(it) } ?: call.data.group(objectId)?.unitIds?.mapNotNull { call.data.unit(it) } ?: throw StandinError(7)
    units.forEach { call.data.extendMessages(it, call.now) }
    fun time(t: Long) = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }.format(java.util.Date(t * 1000))
    val tables = template.tables.map { table ->
        val rows = units.flatMap { unit ->
            val trips = trips(call.data.messages(unit, from, to))
            if (table == "unit_stays") trips.zipWithNext { a, b -> listOf(unit.name, time(a.last().t), time(b.first().t), "${(b.first().t - a.last().t) / 60} min") }
            else trips.map { listOf(unit.name, time(it.first().t), time(it.last().t), "%.2f km".format(mileage(it) / 1000), "${it.maxOf { m -> m.speed }} km/h") }
        }
        table to rows
    }
    val name = call.server.nameOf(objectId) ?: ""
    session.report = ReportResult(template.name, name, from, to, tables)
    return JsonObject().apply {
        add("reportResult", JsonObject().apply {
            addProperty("msgsRendered", 0)
            // Statistics only for a template with a "stats" table; a table without rows is left out.
            add("stats", JsonArray().apply { if ("stats" in template.tables) {
                add(JsonArray().apply { add("Report"); add(template.name) }); add(JsonArray().apply { add("Object"); add(name) })
                add(JsonArray().apply { add("Interval"); add("${time(from)} - ${time(to)}") })
            } })
            add("tables", JsonArray().apply { tables.filter { it.second.isNotEmpty() }.forEach { (table, rows) -> add(JsonObject().apply {
                addProperty("name", table); addProperty("label", if (table == "unit_stays") "Stays" else "Trips")
                addProperty("rows", rows.size); addProperty("level", 0); addProperty("columns", rows.firstOrNull()?.size ?: 0)
                add("header", JsonArray().apply { (if (table == "unit_stays") listOf("Unit", "Beginning", "End", "Duration")
                    else listOf("Unit", "Beginning", "End", "Mileage", "Max speed")).forEach { add(it) } })
            }) } })
            add("attachments", JsonArray())
        })
    }
}

/**
 * report/export_result: {"format": 2 (PDF), "pageOrientation": "portrait" | "landscap" (the server's
 * spelling), "pageSize"}; the bytes of the session's last result. The seam for a real PDF export:
 * [pdfOf] writes a one-page PDF with the stats and rows, its page turned as asked.
 */
internal fun exportReport(call: Call): ByteArray {
    val result = call.requireSession().report ?: throw StandinError(5)
    if ((call.params["format"]?.asInt ?: 2) != 2) throw StandinError(4)
    return pdfOf(result, landscape = call.str("pageOrientation")?.startsWith("landscap") == true)
}

internal fun pdfOf(result: ReportResult, landscape: Boolean = false): ByteArray {
    // The PDF holds only the title, the object name and the table rows as plain text lines,
    // without the stats or headers, and cuts off after 50 lines (36 when landscape) on a single
    // page.
    val lines = listOf(result.title, result.objectName) + result.tables.filter { it.second.isNotEmpty() }.flatMap { (name, rows) -> listOf("", name) + rows.map { it.joinToString("   ") } }
    val text = lines.take(if (landscape) 36 else 50).mapIndexed { i, line ->
        "BT /F1 10 Tf 40 ${(if (landscape) 555 else 800) - i * 15} Td (${line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")}) Tj ET"
    }.joinToString("\n")
    val objects = listOf(
        "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ${if (landscape) "842 595" else "595 842"}] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
        "<< /Length ${text.length} >>\nstream\n$text\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
    )
    val out = StringBuilder("%PDF-1.4\n")
    val offsets = objects.mapIndexed { i, o -> out.length.also { out.append("${i + 1} 0 obj\n$o\nendobj\n") } }
    val xref = out.length
    out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
    offsets.forEach { out.append("%010d 00000 n \n".format(it)) }
    out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
    return out.toString().toByteArray(Charsets.ISO_8859_1)
}
