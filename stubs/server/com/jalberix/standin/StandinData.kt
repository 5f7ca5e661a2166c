/*
 * Stand-in for the tracking server, for tests and the start command: the small data set it holds
 * (one user, one resource with geofences, reports and notifications, a few units with their
 * messages, two groups) and the changes the app makes to it.
 */
package com.jalberix.standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlin.math.cos
import kotlin.math.sin

/** One message of a unit: time in seconds, position, speed, course and its parameters. */
class Message(val t: Long, val lat: Double, val lon: Double, val speed: Int, val course: Int, val params: Map<String, Double>)

/** A unit sensor: id, name, type, metrics and the message parameter it reads. */
class SensorDef(val id: Long, val name: String, val type: String, val metrics: String, val param: String)

/** A command a unit accepts: name, command type and the link it goes over. */
class CommandDef(val name: String, val type: String, val param: String = "", val link: String = "")

/** A unit: where it lives, how it moves, and what it carries. */
class UnitDef(
    val id: Long,
    var name: String,
    val hw: Long,
    val uid: String,
    val phone: String,
    val homeLat: Double,
    val homeLon: Double,
    val radiusKm: Double,
    val speed: Int,
    val sensors: List<SensorDef>,
    val commands: List<CommandDef>,
    val video: Boolean = false
) {
    val messages = mutableListOf<Message>()
    val customFields = mutableMapOf<Long, Pair<String, String>>()
    val customProps = mutableMapOf<String, String>()
    var iconCounter = 1
    var videoSettings = mutableListOf(Triple(1, 1, "Road"), Triple(2, 1, "Cabin"))
}

/** A command the server passed on to a unit (unit/exec_cmd, unit/send_cmd): which unit, which command, its parameter. */
class SentCommand(val unitId: Long, val name: String, val param: String)

/** A group of units. */
class GroupDef(val id: Long, var name: String, val unitIds: MutableList<Long>)

/** A geofence: a circle (t 3) or polygon (t 2) with its points. */
class ZoneDef(
    val id: Long,
    var name: String,
    var desc: String,
    var type: Int,
    var width: Int,
    var flags: Int,
    var color: Int,
    var min: Int,
    var max: Int,
    var points: List<Triple<Double, Double, Double>>
)

/** A geofence group. */
class ZoneGroupDef(val id: Long, var name: String, var desc: String, var zoneIds: List<Long>)

/** A report template: its content type and the tables it computes. */
class TemplateDef(val id: Long, val name: String, val type: String, val tables: List<String>)

/** A user notification (info message) of "usnf". */
class InfoMessage(val id: Int, val time: Long, val body: String, var read: Boolean = false)

/** A notification event kept in the resource's messages: when, which unit, which notification, what text. */
class NotificationEvent(val t: Long, val unitId: Long, val notificationId: Long, val text: String)

/**
 * The data set: ids 100 (user), 200 (resource), 301-304 (units, 304 with video), 401-402 (groups).
 * All changes the app sends are kept here.
 */
class StandinData(val startTime: Long = System.currentTimeMillis() / 1000) {
    val token = "standin-token-" + "0".repeat(58)
    val userId = 100L
    val userName = "demo"
    val resourceId = 200L
    val resourceName = "Demo fleet"
    val userProps = mutableMapOf(
        "tz" to "0", "m_ml" to "0", "m_gu" to "1", "m_ui" to "1", "m_un" to "1", "m_ge" to "1",
        "m_mm" to "0", "us_addr_fmt" to "1255211008_10_5", "email" to "demo@example.com",
        "m_monu" to "[301,302,303,304]", "m_mongr" to "{}", "znsvlist" to "{}"
    )
    /** The services of the user's billing plan (login "features"."svcs"); e.g. "yandex_service" offers the Yandex map layer. */
    val services = mutableSetOf("avl_resource", "avl_unit", "avl_unit_group", "create_unit_groups", "geozones", "notifications",
        "reports", "video_service", "locator", "jobs", "mobile_apps")
    val mobileApps = mutableMapOf<Long, JsonObject>()
    val infoMessages = mutableListOf(
        InfoMessage(1, startTime - 7200, "Welcome to the demo fleet"),
        InfoMessage(2, startTime - 3600, "Scheduled maintenance on Sunday")
    )
    val units = listOf(
        unit(301, "Truck 01", 52.520, 13.405, 3.0, 60, video = false),
        unit(302, "Van 02", 52.500, 13.350, 2.0, 45, video = false),
        unit(303, "Car 03", 52.540, 13.450, 4.0, 70, video = false),
        unit(304, "Bus 04", 52.480, 13.420, 2.5, 40, video = true)
    )
    val groups = listOf(GroupDef(401, "Trucks and vans", mutableListOf(301, 302)), GroupDef(402, "Passenger", mutableListOf(303, 304)))
    val zones = mutableListOf(
        ZoneDef(1, "Depot", "Main depot", 3, 500, 0, 0x5533AA33, 1, 19, listOf(Triple(13.405, 52.520, 500.0))),
        ZoneDef(2, "City centre", "", 2, 0, 0, 0x55AA3333, 1, 19,
            listOf(Triple(13.38, 52.51, 0.0), Triple(13.43, 52.51, 0.0), Triple(13.43, 52.53, 0.0), Triple(13.38, 52.53, 0.0))),
        ZoneDef(3, "Warehouse", "North warehouse", 3, 300, 0, 0x553333AA, 1, 19, listOf(Triple(13.450, 52.540, 300.0)))
    )
    val zoneGroups = mutableListOf(ZoneGroupDef(1, "Company sites", "", listOf(1L, 3L)))
    val templates = mutableListOf(
        TemplateDef(1, "Trips", "avl_unit", listOf("unit_trips")),
        TemplateDef(2, "Stays and trips", "avl_unit", listOf("unit_stays", "unit_trips")),
        TemplateDef(3, "Group trips", "avl_unit_group", listOf("unit_group_trips"))
    )
    val notifications = mutableMapOf<Long, JsonObject>()
    val notificationEvents = mutableListOf<NotificationEvent>()
    val authHashes = mutableSetOf<String>()
    /** The video service's billing ("videoBilling" in the sign-in features): unpaid unless a test sets it. */
    var videoBilling = false
    val deletedVideoFiles = mutableSetOf<String>()
    val sentCommands = mutableListOf<SentCommand>()
    val savedClips = mutableListOf<Pair<Long, JsonObject>>()
    val tokens = mutableListOf<JsonObject>()
    /** The token hashes token/update (callMode "delete") was asked to delete, in order. */
    val deletedTokens = mutableListOf<String>()
    val hwTypes = mapOf(1L to "Demo tracker", 2L to "Demo video terminal")
    /** When the account expires (seconds), and how many days before that the server asks the app to warn. */
    var accountExpires = startTime + 30 * 86400
    var accountAlertDays = 7
    var nextId = 10L

    init {
        val speeding = addNotification(JsonObject().apply {
            addProperty("n", "Speeding over 90"); addProperty("txt", "%UNIT% exceeded speed %SPEED%")
            addProperty("trg_t", "speed"); add("trg_p", JsonObject().apply { addProperty("max_speed", 90); addProperty("min_speed", 0) })
            add("un", JsonArray().apply { units.forEach { add(it.id) } })
        })
        val depotExit = addNotification(JsonObject().apply {
            addProperty("n", "Depot exit"); addProperty("txt", "%UNIT% left %ZONE%")
            addProperty("trg_t", "geozone"); add("trg_p", JsonObject().apply { addProperty("geozone_ids", "1"); addProperty("type", 1) })
            add("un", JsonArray().apply { add(301); add(302) })
        })
        units.forEach { it.customFields[1] = "Driver" to "J. Smith"; extendMessages(it, startTime) }
        units.forEach { u ->
            u.messages.filter { it.speed > 90 }.groupBy { it.t / 3600 }.values.forEach { hour ->
                notificationEvents.add(NotificationEvent(hour.first().t, u.id, speeding, "${u.name} exceeded speed ${hour.first().speed} km/h"))
            }
        }
        // "Depot exit" events: a unit of that notification whose message leaves the Depot circle.
        val depot = zones.first { it.name == "Depot" }.points.first()
        fun inDepot(m: Message) = meters(m, Message(0, depot.second, depot.first, 0, 0, emptyMap())) <= depot.third
        listOf(301L, 302L).mapNotNull { unit(it) }.forEach { u ->
            u.messages.zipWithNext().filter { (a, b) -> inDepot(a) && !inDepot(b) }.forEach { (_, b) ->
                notificationEvents.add(NotificationEvent(b.t, u.id, depotExit, "${u.name} left Depot"))
            }
        }
    }

    private fun unit(id: Long, name: String, lat: Double, lon: Double, r: Double, speed: Int, video: Boolean) = UnitDef(
        id, name, if (video) 2 else 1, "86000000000$id", "+1555000$id", lat, lon, r, speed,
        listOf(
            SensorDef(1, "Ignition", "engine operation", "On/Off", "ign"),
            SensorDef(2, "Fuel level", "fuel level", "l", "fuel_lvl"),
            SensorDef(3, "Power", "voltage", "V", "pwr_ext")
        ),
        listOf(CommandDef("Engine block", "block_engine"), CommandDef("Engine unblock", "unblock_engine"),
            CommandDef("Send message", "send_message", link = "tcp"), CommandDef("Report interval", "set_report_interval")),
        video
    )

    fun addNotification(n: JsonObject): Long {
        val id = nextId++
        n.addProperty("id", id)
        if (!n.has("fl")) n.addProperty("fl", 0)
        if (!n.has("act")) n.add("act", JsonArray().apply { add(JsonObject().apply { addProperty("t", "message"); add("p", JsonObject()) }) })
        notifications[id] = n
        return id
    }

    fun unit(id: Long) = units.firstOrNull { it.id == id }
    fun group(id: Long) = groups.firstOrNull { it.id == id }

    /**
     * Where a unit is at time [t]: each unit drives a circle round its home in the hours of its
     * shifts (trips) and stands still in between.
     */
    fun messageAt(u: UnitDef, t: Long): Message {
        val dayMinute = ((t / 60) % 1440).toInt()
        val offset = (u.id % 10).toInt() * 30
        val shifts = listOf(420 + offset to 540 + offset, 720 + offset to 780 + offset, 1020 + offset to 1140 + offset)
        val moving = shifts.any { dayMinute in it.first until it.second }
        val dayStart = t - t % 86400
        val drivenMinutes = shifts.sumOf { (a, b) -> (minOf(dayMinute, b) - a).coerceAtLeast(0) }
        val angle = drivenMinutes * u.speed / 60.0 / (u.radiusKm * 6.283) * 6.283
        val lat = u.homeLat + u.radiusKm / 111.0 * sin(angle)
        val lon = u.homeLon + u.radiusKm / 68.0 * (cos(angle) - 1)
        val speed = if (moving) u.speed + ((t / 60 + u.id) % 7).toInt() * 5 else 0
        val course = (((angle * 57.3) + 90) % 360).toInt()
        val fuel = 80.0 - ((t - dayStart) / 600) * 0.2 - drivenMinutes * 0.05
        return Message(t, lat, lon, speed, course, mapOf("ign" to if (moving) 1.0 else 0.0, "fuel_lvl" to fuel, "pwr_ext" to if (moving) 13.9 else 12.4))
    }

    /** Adds the messages of a unit up to [until], one a minute while moving and one every five minutes parked. */
    fun extendMessages(u: UnitDef, until: Long) {
        var t = u.messages.lastOrNull()?.t ?: (startTime - 3 * 86400 - startTime % 60)
        while (t + 60 <= until) {
            t += 60
            val m = messageAt(u, t)
            if (m.speed > 0 || t % 300 == 0L) u.messages.add(m)
        }
    }

    fun messages(u: UnitDef, from: Long, to: Long) = u.messages.filter { it.t in from..to }
}
