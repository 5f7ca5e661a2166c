package com.jalberix.wialon.remote.api.batch

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.jalberix.wialon.remote.api.ResponseParser

/**
 * Collects requests for one core/batch call; each request keeps its svc, an optional key and the
 * parser of its reply, in the order they were added.
 */
class BatchBuilder {

    val batch = Batch()

    fun add(svc: String, params: JsonObject, parser: ResponseParser<*>): BatchBuilder =
        add(svc, null, params, parser)

    fun add(svc: String, params: Map<String, JsonElement>, parser: ResponseParser<*>): BatchBuilder =
        add(svc, null, JsonObject().apply { params.forEach { (name, value) -> add(name, value) } }, parser)

    fun add(svc: String, key: String?, params: JsonObject, parser: ResponseParser<*>): BatchBuilder {
        batch.requests.add(Batch.Request(svc, key, params, parser))
        return this
    }

    /**
     * The params of core/batch: {"params":[{"svc":..,"params":..},...],"flags":0}.
     */
    fun build(): String {
        val requests = JsonArray()
        batch.requests.forEach { request ->
            requests.add(JsonObject().apply {
                addProperty("svc", request.svc)
                add("params", request.params)
            })
        }
        return JsonObject().apply {
            add("params", requests)
            addProperty("flags", 0)
        }.toString()
    }
}
