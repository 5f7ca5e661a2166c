package com.jalberix.wialon.remote.api.batch

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.ResponseParser

/**
 * The requests of one core/batch call and, once [parse] has run, their replies in request order.
 */
class Batch {

    class Request(
        val svc: String,
        val key: String?,
        val params: JsonObject,
        val parser: ResponseParser<*>
    )

    val requests = mutableListOf<Request>()

    var allResponse: List<RemoteResponse<*>>? = null
        private set

    /**
     * Reads the reply array, element i with the parser of request i.
     */
    fun parse(je: JsonElement) {
        val replies = je.asJsonArray
        allResponse = requests.mapIndexed { index, request ->
            request.parser.parse(if (index < replies.size()) replies[index] else null)
        }
    }

    fun getResponseBySVC(svc: String): RemoteResponse<*>? =
        allResponse?.getOrNull(requests.indexOfFirst { it.svc == svc })

    fun getResponseByKey(key: String): RemoteResponse<*>? =
        allResponse?.getOrNull(requests.indexOfFirst { it.key == key })
}
