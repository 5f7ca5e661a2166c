package com.jalberix.wialon.pushes

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.jalberix.wialon.domain.entities.NotificationMessage

/**
 * Reads the "msg" payload of a notification push: "t" the time in seconds, "x" and "y" the
 * longitude and latitude, "p" the params (notification "name", "txt" and "unit_id"), "u" the user
 * id and "h" the hash of the server address (0 or absent for the default server).
 */
fun parsePushMessage(jsonElement: JsonElement): NotificationMessage {
    val json = jsonElement.asJsonObject
    val params = json.objectOrNull("p")
    return NotificationMessage(
        time = json["t"].asLong,
        text = params?.stringOrNull("txt"),
        notificationName = params?.stringOrNull("name"),
        userId = json.primitiveOrNull("u")?.asLong ?: 0L,
        latitude = json.primitiveOrNull("y")?.asDouble,
        longitude = json.primitiveOrNull("x")?.asDouble,
        serverHash = json.primitiveOrNull("h")?.asInt ?: 0
    )
}

private fun JsonObject.primitiveOrNull(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive

private fun JsonObject.stringOrNull(key: String) = primitiveOrNull(key)?.asString

private fun JsonObject.objectOrNull(key: String) = get(key)?.takeIf { it.isJsonObject }?.asJsonObject
