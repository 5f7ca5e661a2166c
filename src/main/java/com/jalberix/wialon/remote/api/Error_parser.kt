package com.jalberix.wialon.remote.api

import com.google.gson.JsonElement
import com.jalberix.wialon.remote.model.Error
import com.jalberix.wialon.remote.parser.toJsonTree
import okhttp3.Response

/**
 * Reads a server error, {"error": code} with a code other than 0; anything else, null included,
 * is no error.
 */
fun parseError(je: JsonElement?): Error? {
    if (je == null || !je.isJsonObject) return null
    val error = je.asJsonObject["error"] ?: return null
    if (!error.isJsonPrimitive) return null
    val code = error.asInt
    return if (code != 0) Error(code) else null
}

@JvmName("parseErrorExt")
fun JsonElement?.parseError(): Error? = parseError(this)

/**
 * Reads the body of the response; a body that is not JSON holds no error.
 */
fun Response.parseError(): Error? = try {
    parseError(body?.toJsonTree())
} catch (e: Exception) {
    null
}
