/*
 * Stand-in for the tracking server, for tests and the start command: geofences and their groups,
 * the zones layer, zones by point, addresses (gis_geocode) and the map, geofence and icon images.
 */
package com.jalberix.standin

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.awt.BasicStroke
import java.awt.Color
import java.awt.RenderingHints
import java.awt.geom.Path2D
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.sinh
import kotlin.math.sqrt
import kotlin.math.tan

internal fun StandinServer.geoHandlers(): Map<String, (Call) -> JsonElement> = mapOf(
    "resource/update_zone" to ::updateZone,
    "resource/update_zones_group" to ::updateZonesGroup,
    "resource/get_zone_data" to ::zoneData,
    "resource/get_zones_by_point" to ::zonesByPoint,
    "render/create_zones_layer" to { call -> call.requireSession().layers.add(call.str("layerName") ?: "zones"); JsonObject() },
    "render/remove_layer" to { call -> call.requireSession().layers.remove(call.str("layerName")); JsonObject() }
)

internal fun zoneJson(z: ZoneDef) = JsonObject().apply {
    addProperty("id", z.id); addProperty("n", z.name); addProperty("d", z.desc); addProperty("t", z.type)
    addProperty("w", z.width); addProperty("f", z.flags); addProperty("c", z.color); addProperty("min", z.min); addProperty("max", z.max)
    addProperty("path", "")
    val r = z.points.maxOf { it.third } / 111000.0
    add("b", JsonObject().apply {
        addProperty("min_x", z.points.minOf { it.first } - r); addProperty("min_y", z.points.minOf { it.second } - r)
        addProperty("max_x", z.points.maxOf { it.first } + r); addProperty("max_y", z.points.maxOf { it.second } + r)
        addProperty("cen_x", z.points.map { it.first }.average()); addProperty("cen_y", z.points.map { it.second }.average())
    })
}

internal fun zoneGroupJson(g: ZoneGroupDef) = JsonObject().apply {
    addProperty("id", g.id); addProperty("n", g.name); addProperty("d", g.desc)
    add("zns", JsonArray().apply { g.zoneIds.forEach { add(it) } })
}

private fun Call.checkResource() {
    requireSession()
    if (long("itemId") != data.resourceId) throw StandinError(7)
}

/**
 * resource/update_zone: {"itemId", "id", "callMode": create|update|delete, "n", "d", "t", "w",
 * "f", "c", "min", "max", "p": [{"x", "y", "r"}]}; the reply is [id, zone], [id, null] on delete.
 */
private fun updateZone(call: Call): JsonElement {
    call.checkResource()
    val data = call.data
    val mode = call.str("callMode") ?: throw StandinError(4)
    val id = if (mode == "create") data.nextId++ else call.long("id")
    val existing = data.zones.firstOrNull { it.id == id }
    if (mode != "create" && existing == null) throw StandinError(7)
    val zone: ZoneDef? = when (mode) {
        "delete" -> { data.zones.remove(existing); data.zoneGroups.forEach { g -> g.zoneIds = g.zoneIds - id }; null }
        "create", "update" -> {
            val name = call.str("n")?.takeIf { it.isNotBlank() } ?: throw StandinError(4)
            val points = call.params["p"]?.takeIf { it.isJsonArray }?.asJsonArray?.map {
                val p = it.asJsonObject
                Triple(p["x"].asDouble, p["y"].asDouble, p["r"]?.asDouble ?: 0.0)
            }?.takeIf { it.isNotEmpty() } ?: existing?.points ?: throw StandinError(4)
            val z = existing ?: ZoneDef(id, name, "", 3, 0, 0, 0, 1, 19, points).also { data.zones.add(it) }
            z.name = name; z.desc = call.str("d") ?: z.desc; z.points = points
            call.params["t"]?.let { z.type = it.asInt }; call.params["w"]?.let { z.width = it.asInt }
            call.params["f"]?.let { z.flags = it.asInt }; call.params["c"]?.let { z.color = it.asInt }
            call.params["min"]?.let { z.min = it.asInt }; call.params["max"]?.let { z.max = it.asInt }
            z
        }
        else -> throw StandinError(4)
    }
    val reply = JsonArray().apply { add(id); add(zone?.let { zoneJson(it) } ?: StandinServer.NULL) }
    call.server.emit(data.resourceId, "u", JsonObject().apply { add("zlu", reply) })
    return reply
}

/** resource/update_zones_group: {"itemId", "id", "callMode", "n", "d", "zns"}; the reply is [id, group] or [id, null]. */
private fun updateZonesGroup(call: Call): JsonElement {
    call.checkResource()
    val data = call.data
    val mode = call.str("callMode") ?: throw StandinError(4)
    val id = if (mode == "create") data.nextId++ else call.long("id")
    val existing = data.zoneGroups.firstOrNull { it.id == id }
    if (mode != "create" && existing == null) throw StandinError(7)
    val group = when (mode) {
        "delete" -> { data.zoneGroups.remove(existing); null }
        "create", "update" -> {
            val name = call.str("n")?.takeIf { it.isNotBlank() } ?: throw StandinError(4)
            val zns = call.params["zns"]?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asLong }?.filter { z -> data.zones.any { it.id == z } }
            val g = existing ?: ZoneGroupDef(id, name, "", emptyList()).also { data.zoneGroups.add(it) }
            g.name = name; g.desc = call.str("d") ?: g.desc; zns?.let { g.zoneIds = it }
            g
        }
        else -> throw StandinError(4)
    }
    val reply = JsonArray().apply { add(id); add(group?.let { zoneGroupJson(it) } ?: StandinServer.NULL) }
    call.server.emit(data.resourceId, "u", JsonObject().apply { add("zgu", reply) })
    return reply
}

/** resource/get_zone_data: {"itemId", "col": [ids]} (all when absent); [{"rid", "id", "n", "d", "t", "w", "f", "c", "ct", "min", "max", "gr", "p": [{"x", "y", "r"}]}]. */
private fun zoneData(call: Call): JsonElement {
    call.checkResource()
    val col = call.params["col"]?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asLong }
    return JsonArray().apply {
        call.data.zones.filter { col == null || it.id in col }.forEach { z ->
            add(zoneJson(z).apply {
                addProperty("rid", call.data.resourceId); addProperty("ct", 0)
                call.data.zoneGroups.firstOrNull { z.id in it.zoneIds }?.let { addProperty("gr", it.id) }
                add("p", JsonArray().apply {
                    z.points.forEach { p -> add(JsonObject().apply { addProperty("x", p.first); addProperty("y", p.second); addProperty("r", p.third) }) }
                })
            })
        }
    }
}

/** Whether a point (lon, lat) lies in a zone: within the radius of a circle, inside a polygon, near a line. */
internal fun contains(z: ZoneDef, lon: Double, lat: Double): Boolean {
    fun meters(p: Triple<Double, Double, Double>) =
        sqrt(((p.first - lon) * 111320 * cos(lat * PI / 180)).let { it * it } + ((p.second - lat) * 110540).let { it * it })
    return when (z.type) {
        3 -> meters(z.points[0]) <= z.points[0].third
        2 -> {
            var inside = false
            z.points.indices.forEach { i ->
                val a = z.points[i]; val b = z.points[(i + 1) % z.points.size]
                if ((a.second > lat) != (b.second > lat) && lon < (b.first - a.first) * (lat - a.second) / (b.second - a.second) + a.first) inside = !inside
            }
            inside
        }
        else -> z.points.any { meters(it) <= z.width / 2.0 }
    }
}

/** resource/get_zones_by_point: {"spec": {"zoneId": {resource id: [ids]}, "lat", "lon"}}; {resource id: [ids holding the point]}. */
private fun zonesByPoint(call: Call): JsonElement {
    call.requireSession()
    val spec = call.params["spec"]?.takeIf { it.isJsonObject }?.asJsonObject ?: throw StandinError(4)
    val lat = spec["lat"]?.asDouble ?: throw StandinError(4)
    val lon = spec["lon"]?.asDouble ?: throw StandinError(4)
    val asked = spec["zoneId"]?.takeIf { it.isJsonObject }?.asJsonObject
    return JsonObject().apply {
        val ids = asked?.get(call.data.resourceId.toString())?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asLong }
        val hits = call.data.zones.filter { (asked == null || ids == null || ids.isEmpty() || it.id in ids) && contains(it, lon, lat) }
        if (hits.isNotEmpty()) add(call.data.resourceId.toString(), JsonArray().apply { hits.forEach { add(it.id) } })
    }
}

/** GET gis_geocode?coords=[{"lat","lon"}]: one address line per point, the zone it lies in or its distance from the city centre. */
internal fun StandinServer.geocode(fields: Map<String, String>): JsonElement {
    val coords = fields["coords"]?.let { runCatching { JsonParser.parseString(it).asJsonArray }.getOrNull() } ?: throw StandinError(4)
    return JsonArray().apply {
        coords.map { it.asJsonObject }.forEach { c ->
            val lat = c["lat"].asDouble; val lon = c["lon"].asDouble
            val zone = data.zones.firstOrNull { contains(it, lon, lat) }
            val km = sqrt(((lon - 13.40) * 68).let { it * it } + ((lat - 52.52) * 111).let { it * it })
            // The street number is computed from the coordinates and the city name is fixed, so
            // the address names no real place, unlike a real geocoding service, which looks the
            // point up in map data.
            val street = "Ring road ${(abs(lat * 1000 + lon * 1000) % 200).toInt() + 1}"
            add(listOfNotNull(zone?.name, street, "Demo City", if (km >= 1) "%.1f km from centre".format(km) else null).joinToString(", "))
        }
    }
}

/**
 * Images: /avl_item_image/{id}/{size}/{counter}.png (an item icon), [/adfurl{v}]/avl_render/{x}_{y}_{z}/{sid}.png
 * (the session's zones layer) and any other *.png path with {x}_{y}_{z} (a plain map tile).
 */
internal fun StandinServer.renderPng(path: String): ByteArray {
    val parts = path.trim('/').split('/')
    val image: BufferedImage
    if (parts.firstOrNull() == "avl_item_image") {
        val id = parts.getOrNull(1)?.toLongOrNull() ?: 0
        image = BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB)
        image.createGraphics().apply {
            setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
            color = Color.getHSBColor((id % 7) / 7f, 0.7f, 0.8f); fillOval(2, 2, 28, 28)
            color = Color.WHITE; drawString(nameOf(id)?.take(1) ?: "?", 12, 21); dispose()
        }
    } else {
        val (x, y, z) = parts.firstOrNull { Regex("-?\\d+_-?\\d+_-?\\d+").matches(it) }?.split('_')?.map { it.toInt() } ?: listOf(0, 0, 0)
        image = BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB)
        val g = image.createGraphics()
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        val sid = parts.last().removeSuffix(".png")
        if ("avl_render" in parts) {
            val session = sessions[sid]
            if (session != null && session.layers.isNotEmpty()) {
                val n = (1 shl z).toDouble()
                fun px(lon: Double) = ((lon + 180) / 360 * n - x) * 256
                fun py(lat: Double) = ((1 - ln(tan(lat * PI / 180) + 1 / cos(lat * PI / 180)) / PI) / 2 * n - y) * 256
                data.zones.forEach { zone ->
                    g.color = Color(zone.color, true).let { Color(it.red, it.green, it.blue, 110) }
                    val shape = Path2D.Double()
                    if (zone.type == 3) {
                        val p = zone.points[0]
                        val r = abs(py(p.second + p.third / 110540) - py(p.second))
                        shape.append(java.awt.geom.Ellipse2D.Double(px(p.first) - r, py(p.second) - r, 2 * r, 2 * r), false)
                    } else zone.points.forEachIndexed { i, p -> if (i == 0) shape.moveTo(px(p.first), py(p.second)) else shape.lineTo(px(p.first), py(p.second)) }
                    if (zone.type == 1) { g.stroke = BasicStroke(4f); g.draw(shape) } else { shape.closePath(); g.fill(shape) }
                }
            }
        } else {
            // A plain tile is only a light grid with its z/x/y numbers and the latitude of its
            // middle row, not drawn map data as a real tile server returns.
            g.color = Color(0xF2, 0xEF, 0xE9); g.fillRect(0, 0, 256, 256)
            g.color = Color(0xD0, 0xCC, 0xC4); g.stroke = BasicStroke(2f)
            for (i in 0..256 step 64) { g.drawLine(i, 0, i, 256); g.drawLine(0, i, 256, i) }
            val lat = atan(sinh(PI * (1 - 2 * (y + 0.5) / (1 shl z)))) * 180 / PI
            g.color = Color.GRAY; g.drawString("%d/%d/%d  %.3f".format(z, x, y, lat), 8, 16)
        }
        g.dispose()
    }
    return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
}
