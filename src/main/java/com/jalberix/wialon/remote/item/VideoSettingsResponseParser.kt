/*
 * Parses a video settings reply into channel settings, passing on any server error first.
 */
package com.jalberix.wialon.remote.item

import com.google.gson.JsonElement
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.ResponseParser
import com.jalberix.wialon.remote.api.parseError

/**
 * Reads a /unit/get_video_settings reply, {"settings":[{"channel","flags","name"},...]}, as
 * (channel, flags, name) triples; the same shape /unit/update_video_settings sends.
 */
class VideoSettingsResponseParser : ResponseParser<List<Triple<Int, Int, String>>>() {
    override fun parse(je: JsonElement?): RemoteResponse<List<Triple<Int, Int, String>>> {
        parseError(je)?.let { return RemoteResponse(it) }
        // A reply that is not an object, or that has no settings array, gives an empty list rather
        // than an error.
        val settings = je?.takeIf { it.isJsonObject }?.asJsonObject?.get("settings")
            ?.takeIf { it.isJsonArray }?.asJsonArray ?: return RemoteResponse(emptyList())
        // Entries that are not objects or that lack channel are dropped; a missing flags becomes 0
        // and a missing name becomes an empty string.
        return RemoteResponse(settings.filter { it.isJsonObject && it.asJsonObject.has("channel") }.map {
            val setting = it.asJsonObject
            Triple(
                setting["channel"].asInt,
                setting["flags"]?.asInt ?: 0,
                setting["name"]?.asString ?: ""
            )
        })
    }
}
