/*
 * Turns an HTTP body into a Gson tree and reads optional fields, treating a missing key and JSON
 * null alike as null.
 */
package com.jalberix.wialon.remote.parser

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.ResponseBody

/**
 * Reads the whole body as JSON; an empty body gives JsonNull.
 */
fun ResponseBody.toJsonTree(): JsonElement = JsonParser.parseString(string())

/**
 * This function has the same JVM signature as the extension above, so it needs its own JvmName to
 * compile.
 */
@JvmName("toJsonTreeOf")
fun toJsonTree(body: ResponseBody): JsonElement = body.toJsonTree()

/**
 * Reads [key] of [jo] with [f]; a missing object, key or JSON null gives null.
 */
fun <T> check(jo: JsonObject?, key: String, f: (JsonElement) -> T): T? {
    val value = jo?.get(key) ?: return null
    return if (value.isJsonNull) null else f(value)
}

/**
 * It compiles to the same signature as the top-level check, hence the separate JvmName.
 */
@JvmName("checkExt")
fun <T> JsonObject.check(key: String, f: (JsonElement) -> T): T? = check(this, key, f)

fun JsonObject.checkInt(key: String): Int? = check(key) { it.asInt }

/**
 * Reads a flag that the server stores as 0/1, as text or as a boolean, as an Int.
 */
fun JsonObject.checkIntBool(key: String): Int? = check(key) {
    val primitive = it.asJsonPrimitive
    // Text that is not a number falls back to toBoolean, so "true" gives 1 and any other text,
    // such as "yes", gives 0.
    when {
        primitive.isBoolean -> if (primitive.asBoolean) 1 else 0
        primitive.isNumber -> primitive.asInt
        else -> primitive.asString.let { text -> text.toIntOrNull() ?: if (text.toBoolean()) 1 else 0 }
    }
}
