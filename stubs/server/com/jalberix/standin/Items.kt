/*
 * Stand-in for the tracking server, for tests and the start command: the item calls (search,
 * data flags, names, custom properties, events of a session, hardware and account data).
 */
package com.jalberix.standin

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive

internal fun StandinServer.itemHandlers(): Map<String, (Call) -> JsonElement> = mapOf(
    "core/search_items" to ::searchItems,
    "core/update_data_flags" to ::updateDataFlags,
    "item/update_name" to ::updateName,
    "item/update_custom_property" to ::updateCustomProperty,
    "/events/update_units" to ::updateEventUnits,
    "/events/check_updates" to ::checkUpdates,
    "core/get_hw_types" to { call -> hwTypes(call) },
    "file/type_library" to { _ -> typeLibrary() },
    "core/get_account_data" to { call -> accountData(call) },
    "user/get_locale" to { _ -> JsonObject().apply { addProperty("fd", "%Y-%m-%E %H:%M:%S"); addProperty("wd", 1) } },
    "user/get_dst_time" to { _ -> JsonArray() },
    "render/set_locale" to { call -> call.requireSession().locale = call.str("language") ?: "en"; JsonObject() },
    "core/set_session_property" to { call -> call.requireSession(); JsonObject() },
    "user/update_user_notification" to ::updateUserNotification
)

private fun itemClass(typeName: String) = when (typeName) {
    "avl_unit" -> 3; "avl_unit_group" -> 17; "avl_resource" -> 4; "user" -> 2; else -> 0
}

/** Every item id of the data set with its class (2 user, 3 unit, 4 resource, 17 group). */
internal fun StandinServer.allItems(): List<Pair<Long, Int>> =
    listOf(data.userId to 2, data.resourceId to 4) + data.units.map { it.id to 3 } + data.groups.map { it.id to 17 }

internal fun StandinServer.nameOf(id: Long): String? = when (id) {
    data.userId -> data.userName
    data.resourceId -> data.resourceName
    else -> data.unit(id)?.name ?: data.group(id)?.name
}

/** A value of a search property, or null when the item has none. */
private fun StandinServer.property(id: Long, name: String): String? = when (name) {
    "sys_name", "" -> nameOf(id)
    "sys_id" -> id.toString()
    "whvm" -> data.unit(id)?.takeIf { it.video }?.let { "1" }
    "reporttemplates" -> data.templates.joinToString(",") { it.name }.takeIf { id == data.resourceId }
    "notifications" -> data.notifications.values.joinToString(",") { it["n"].asString }.takeIf { id == data.resourceId }
    "zones_library" -> data.zones.joinToString(",") { it.name }.takeIf { id == data.resourceId }
    "sys_unique_id" -> data.unit(id)?.uid
    "sys_phone_number" -> data.unit(id)?.phone
    else -> null
}

private fun matches(value: String?, mask: String): Boolean = when (mask) {
    "!null" -> value != null
    "*", "" -> true
    else -> value != null && mask.split(',').any { alt ->
        Regex(alt.split('*').joinToString(".*") { Regex.escape(it) }, RegexOption.IGNORE_CASE).matches(value)
    }
}

/** core/search_items: the items of a type whose property matches the mask, sorted, in the asked index range. */
private fun searchItems(call: Call): JsonElement {
    call.requireSession()
    val spec = call.params["spec"]?.takeIf { it.isJsonObject }?.asJsonObject ?: throw StandinError(4)
    val cls = itemClass(spec["itemsType"]?.asString ?: "")
    val propName = spec["propName"]?.asString ?: "sys_name"
    val mask = spec["propValueMask"]?.asString ?: "*"
    val sortType = spec["sortType"]?.asString ?: ""
    val flags = call.params["flags"]?.asLong ?: 1
    val server = call.server
    var found = server.allItems().filter { it.second == cls }.map { it.first }
        .filter { id -> propName.split(',').any { matches(server.property(id, it), mask) } }
    found = if (sortType == "sys_id") found.sorted() else found.sortedBy { server.nameOf(it)?.lowercase() }
    val from = call.params["from"]?.asInt ?: 0
    val to = (call.params["to"]?.asInt ?: 0).let { if (it <= 0 || it >= found.size) found.size - 1 else it }
    val page = if (from <= to) found.subList(from.coerceAtMost(found.size), (to + 1).coerceAtMost(found.size)) else emptyList()
    return JsonObject().apply {
        add("searchSpec", spec)
        addProperty("dataFlags", flags)
        addProperty("totalItemsCount", found.size)
        addProperty("indexFrom", from)
        addProperty("indexTo", if (found.isEmpty()) 0 else to)
        add("items", JsonArray().apply { page.forEach { add(server.itemJson(it, flags)) } })
    }
}

/**
 * core/update_data_flags: {"spec": [{"type": "id"|"col"|"type", "data", "flags", "mode": 0 set,
 * 1 add, 2 remove}]}; the reply lists each touched item, [{"i", "d": item or null, "f"}].
 */
private fun updateDataFlags(call: Call): JsonElement {
    val session = call.requireSession()
    val specs = call.params["spec"]?.takeIf { it.isJsonArray }?.asJsonArray ?: throw StandinError(4)
    val server = call.server
    val result = JsonArray()
    specs.filter { it.isJsonObject }.map { it.asJsonObject }.forEach { spec ->
        val ids: List<Long> = when (spec["type"]?.asString) {
            "id" -> listOf(spec["data"].asLong)
            "col" -> spec["data"].asJsonArray.map { it.asLong }
            "type" -> server.allItems().filter { it.second == itemClass(spec["data"].asString) }.map { it.first }
            else -> throw StandinError(4)
        }.filter { id -> server.allItems().any { it.first == id } }
        val flags = spec["flags"]?.asLong ?: 0
        ids.forEach { id ->
            val old = session.flags[id] ?: 0
            val new = when (spec["mode"]?.asInt ?: 0) { 1 -> old or flags; 2 -> old and flags.inv(); else -> flags }
            if (new == 0L) session.flags.remove(id) else session.flags[id] = new
            result.add(JsonObject().apply {
                addProperty("i", id)
                add("d", if (new == 0L) StandinServer.NULL else server.itemJson(id, new))
                addProperty("f", new)
            })
        }
    }
    return result
}

/** The item as the server sends it for [flags]; a missing item is refused with 7. */
internal fun StandinServer.itemJson(id: Long, flags: Long): JsonObject {
    fun has(bit: Long) = flags and bit != 0L
    val jo = JsonObject()
    fun base(cls: Int, name: String) {
        if (!has(1)) return
        jo.addProperty("id", id); jo.addProperty("nm", name); jo.addProperty("cls", cls)
        jo.addProperty("mu", 0); jo.addProperty("uacl", -1L); jo.addProperty("bact", data.resourceId)
    }
    fun image(counter: Int) {
        if (has(0x10)) { jo.addProperty("uri", "/avl_item_image/$id/32/$counter.png"); jo.addProperty("ugi", counter) }
    }
    val unit = data.unit(id)
    val group = data.group(id)
    when {
        id == data.userId -> {
            base(2, data.userName)
            if (has(0x2)) {
                jo.add("prp", JsonObject().apply { data.userProps.forEach { (k, v) -> addProperty(k, v) } })
                jo.add("mapps", JsonObject().apply { data.mobileApps.forEach { (k, v) -> add(k.toString(), v) } })
            }
            if (has(0x200)) jo.add("usnf", JsonObject().apply { data.infoMessages.forEach { add(it.id.toString(), infoMessageJson(it)) } })
        }
        id == data.resourceId -> {
            base(4, data.resourceName)
            if (has(0x400)) jo.add("unf", JsonObject().apply { data.notifications.forEach { (k, v) -> add(k.toString(), v) } })
            if (has(0x1000)) jo.add("zl", JsonObject().apply { data.zones.forEach { add(it.id.toString(), zoneJson(it)) } })
            if (has(0x2000)) jo.add("rep", JsonObject().apply { data.templates.forEach { add(it.id.toString(), templateJson(it)) } })
            if (has(0x100000)) jo.add("zg", JsonObject().apply { data.zoneGroups.forEach { add(it.id.toString(), zoneGroupJson(it)) } })
        }
        group != null -> {
            base(17, group.name)
            if (has(1)) jo.add("u", JsonArray().apply { group.unitIds.forEach { add(it) } })
            image(1)
        }
        unit != null -> {
            data.extendMessages(unit, System.currentTimeMillis() / 1000)
            val last = unit.messages.last()
            base(3, unit.name)
            // sf: video status flags (0 or 1: no usable video); video_channel_mask: bit i for the i-th camera switched on.
            if (has(1) && unit.video) jo.add("vp", JsonObject().apply { addProperty("sf", 3) })
            if (has(0x2)) jo.add("prp", JsonObject().apply {
                unit.customProps.forEach { (k, v) -> addProperty(k, v) }
                if (unit.video) addProperty("video_channel_mask", unit.videoSettings.withIndex()
                    .filter { it.value.second and 1 != 0 }.fold(0) { mask, ch -> mask or (1 shl ch.index) }.toString())
            })
            if (has(0x8)) jo.add("flds", JsonObject().apply {
                unit.customFields.forEach { (k, v) -> add(k.toString(), JsonObject().apply { addProperty("id", k); addProperty("n", v.first); addProperty("v", v.second) }) }
            })
            image(unit.iconCounter)
            if (has(0x80)) jo.add("aflds", JsonObject())
            if (has(0x100)) { jo.addProperty("hw", unit.hw); jo.addProperty("uid", unit.uid); jo.addProperty("ph", unit.phone); jo.addProperty("ph2", "") }
            if (has(0x200)) jo.add("cmds", JsonArray().apply {
                unit.commands.forEach { c -> add(JsonObject().apply { addProperty("n", c.name); addProperty("c", c.type); addProperty("p", c.param); addProperty("a", 16L); addProperty("l", c.link) }) }
            })
            if (has(0x400)) { jo.add("pos", posJson(last)); jo.add("lmsg", JsonObject().apply { addProperty("tp", "ud"); addProperty("t", last.t) }) }
            if (has(0x1000)) jo.add("sens", JsonObject().apply {
                unit.sensors.forEach { s -> add(s.id.toString(), JsonObject().apply {
                    addProperty("id", s.id); addProperty("n", s.name); addProperty("t", s.type); addProperty("d", "")
                    addProperty("m", s.metrics); addProperty("f", 0); addProperty("p", s.param); addProperty("c", "{}")
                }) }
            })
            if (has(0x2000)) {
                jo.addProperty("cnm", mileage(unit.messages).toLong()); jo.addProperty("cneh", unit.messages.count { it.speed > 0 } / 60L); jo.addProperty("cnkb", unit.messages.size / 10L)
            }
            if (has(0x100000)) jo.add("prms", JsonObject().apply {
                last.params.forEach { (k, v) -> add(k, JsonObject().apply { addProperty("v", v); addProperty("ct", last.t); addProperty("at", last.t) }) }
            })
            if (has(0x200000)) jo.addProperty("netconn", if (System.currentTimeMillis() / 1000 - last.t < 600) 1 else 0)
            if (has(0x800000)) jo.add("pflds", JsonObject().apply {
                add("1", JsonObject().apply { addProperty("id", 1); addProperty("n", "vehicle_type"); addProperty("v", if (unit.video) "bus" else "truck") })
            })
        }
        else -> throw StandinError(7)
    }
    return jo
}

internal fun posJson(m: Message) = JsonObject().apply {
    addProperty("y", m.lat); addProperty("x", m.lon); addProperty("z", 35); addProperty("s", m.speed)
    addProperty("c", m.course); addProperty("sc", 9); addProperty("t", m.t); addProperty("f", 1)
}

internal fun infoMessageJson(m: InfoMessage) = JsonObject().apply {
    addProperty("id", m.id); addProperty("t", m.time); addProperty("f", if (m.read) 0 else 1)
    addProperty("d", JsonObject().apply { addProperty("body", m.body) }.toString())
    addProperty("h", java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }.format(java.util.Date(m.time * 1000)))
}

internal fun templateJson(t: TemplateDef) = JsonObject().apply { addProperty("id", t.id); addProperty("n", t.name); addProperty("ct", t.type); addProperty("c", t.tables.size) }

/** item/update_name: {"itemId", "name"}; the new name shows in later replies and as an event. */
private fun updateName(call: Call): JsonElement {
    call.requireSession()
    val id = call.long("itemId")
    val name = call.str("name")?.trim()?.takeIf { it.isNotEmpty() } ?: throw StandinError(4)
    val data = call.data
    when {
        data.unit(id) != null -> data.unit(id)!!.name = name
        data.group(id) != null -> data.group(id)!!.name = name
        else -> throw StandinError(7)
    }
    call.server.emit(id, "u", JsonObject().apply { addProperty("nm", name) })
    return JsonObject().apply { addProperty("nm", name) }
}

/** item/update_custom_property: {"itemId", "name", "value"}; an empty value removes the property. */
private fun updateCustomProperty(call: Call): JsonElement {
    call.requireSession()
    val id = call.long("itemId")
    val name = call.str("name") ?: throw StandinError(4)
    val value = call.str("value") ?: ""
    val props = when {
        id == call.data.userId -> call.data.userProps
        call.data.unit(id) != null -> call.data.unit(id)!!.customProps
        else -> throw StandinError(7)
    }
    if (value.isEmpty()) props.remove(name) else props[name] = value
    call.server.emit(id, "u", JsonObject().apply { add("prpu", JsonObject().apply { addProperty(name, value) }) })
    return JsonObject().apply { addProperty("n", name); addProperty("v", value) }
}

/** /avl_evts: {"tm", "events": [...]}, the new messages of the watched units and the queued changes since the last poll. */
internal fun StandinServer.pollEvents(session: Session): JsonElement {
    val now = System.currentTimeMillis() / 1000
    data.units.forEach { unit ->
        val flags = session.flags[unit.id] ?: return@forEach
        data.extendMessages(unit, now)
        val fresh = unit.messages.filter { it.t > session.lastPoll }
        if (flags and 0x400 != 0L && fresh.isNotEmpty()) {
            session.events.add(JsonObject().apply {
                addProperty("i", unit.id); addProperty("t", "u")
                add("d", itemJson(unit.id, 0x400L or (flags and 0x300000L)))
            })
        }
    }
    session.lastPoll = now
    val events = JsonArray().apply { session.events.forEach { add(it) } }
    session.events.clear()
    return JsonObject().apply { addProperty("tm", now); add("events", events) }
}

/** /events/update_units: {"mode": "add"|"remove", "units"}; the units whose trips and ignition /events/check_updates reports. */
private fun updateEventUnits(call: Call): JsonElement {
    val session = call.requireSession()
    val units = call.params["units"]?.asJsonArray ?: throw StandinError(4)
    val ids = units.map { if (it.isJsonObject) it.asJsonObject["id"].asLong else it.asLong }
    if (call.str("mode") == "remove") session.tripUnits.removeAll(ids.toSet())
    else session.tripUnits.addAll(ids.filter { call.data.unit(it) != null })
    return JsonObject()
}

/** /events/check_updates: {unit id: [{"trips": trip}, {"ignition": {sensor id: {"value"}}}]} for the subscribed units. */
private fun checkUpdates(call: Call): JsonElement {
    val session = call.requireSession()
    val now = call.now
    return JsonObject().apply {
        session.tripUnits.mapNotNull { call.data.unit(it) }.forEach { unit ->
            call.data.extendMessages(unit, now)
            val recent = unit.messages.filter { it.t > now - 86400 }
            val last = unit.messages.last()
            val trip = trips(recent).lastOrNull()
            add(unit.id.toString(), JsonArray().apply {
                if (trip != null) add(JsonObject().apply { add("trips", tripJson(trip, if (last.speed > 0) 1 else 0, last)) })
                add(JsonObject().apply { add("ignition", JsonObject().apply {
                    add("1", JsonObject().apply { addProperty("value", last.params["ign"] ?: 0.0); addProperty("t", last.t) })
                }) })
            })
        }
    }
}

/** core/get_hw_types: [{"id", "name"}] of the asked ids ("filterValue"), all when none are asked. */
private fun hwTypes(call: Call): JsonElement {
    call.requireSession()
    val wanted = call.params["filterValue"]?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asLong }
    return JsonArray().apply {
        call.data.hwTypes.filter { wanted == null || it.key in wanted }.forEach { (id, name) ->
            add(JsonObject().apply { addProperty("id", id); addProperty("name", name); addProperty("uid2", 0) })
        }
    }
}

/** file/type_library: {"items": [root {"key", "name", "comment", "items": [...]}]}. */
private fun typeLibrary(): JsonElement {
    fun node(key: String, name: String, vararg children: JsonObject) = JsonObject().apply {
        addProperty("key", key); addProperty("name", name); addProperty("comment", "")
        add("items", JsonArray().apply { children.forEach { add(it) } })
    }
    val root = node("", "", node("vehicle_type", "Vehicle type", node("truck", "Truck"), node("bus", "Bus"), node("car", "Car")))
    return JsonObject().apply { add("items", JsonArray().apply { add(root) }) }
}

/** core/get_account_data: the account's days left (to its expiry date) and when to warn; the message is asked for within the alert days. */
private fun accountData(call: Call): JsonElement {
    call.requireSession()
    val daysLeft = ((call.data.accountExpires - call.now) / 86400).coerceAtLeast(0).toInt()
    return JsonObject().apply {
        addProperty("daysLeft", daysLeft); addProperty("alertDays", call.data.accountAlertDays); addProperty("checkTime", call.now)
        addProperty("showMessage", daysLeft <= call.data.accountAlertDays); addProperty("showNotificationForVersionChange", false)
    }
}

/** user/update_user_notification: {"userId", "callMode": "delete"|"update", "id"/"ids"}; marks read or removes info messages. */
private fun updateUserNotification(call: Call): JsonElement {
    call.requireSession()
    val ids = (call.params["ids"]?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asInt } ?: emptyList()) +
        listOfNotNull(call.params["id"]?.takeIf { it.isJsonPrimitive }?.asInt)
    val messages = call.data.infoMessages
    val touched = messages.filter { ids.isEmpty() || it.id in ids }
    if (call.str("callMode") == "delete") messages.removeAll(touched) else touched.forEach { it.read = true }
    touched.forEach { m ->
        call.server.emit(call.data.userId, "u", JsonObject().apply {
            add("usnfu", JsonArray().apply { add(m.id); add(if (m in messages) infoMessageJson(m) else StandinServer.NULL) })
        })
    }
    return JsonObject()
}

internal fun parseJson(text: String): JsonElement = runCatching { JsonParser.parseString(text) }.getOrElse { JsonPrimitive(text) }
