/*
 * Parses the driver and trailer replies, whose lists are grouped under resource ids. Each parser
 * first returns a body error if parseError finds one. Otherwise it flattens all groups into one
 * list with listedObjects and maps each object to a model. Group values that are not arrays, and
 * array entries that are not objects, are skipped. A null or non-object reply yields an empty
 * list.
 */
package com.jalberix.wialon.remote.drivers

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jalberix.wialon.data.model.item.Driver
import com.jalberix.wialon.data.model.item.Trailer
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.ResponseParser
import com.jalberix.wialon.remote.api.parseError

/**
 * The objects listed in a reply keyed by resource id, {resource id: [object, ...]}, in one list.
 */
private fun JsonElement?.listedObjects() =
    this?.takeIf { it.isJsonObject }?.asJsonObject?.entrySet()
        ?.flatMap { (_, list) -> if (list.isJsonArray) list.asJsonArray.filter { it.isJsonObject } else emptyList() }
        ?.map { it.asJsonObject } ?: emptyList()

/**
 * Reads resource/get_unit_drivers: {resource id: [{"id", "n", "p"}, ...]}, the drivers assigned to
 * the unit.
 */
class DriversResolveParser(gson: Gson) : ResponseParser<List<Driver>>(gson) {
    override fun parse(je: JsonElement?): RemoteResponse<List<Driver>> {
        parseError(je)?.let { return RemoteResponse(it) }
        // Objects from all resources are merged, so {"1": [d1], "2": [d2, d3]} gives three
        // drivers. A missing field becomes null.
        return RemoteResponse(je.listedObjects().map {
            Driver(
                id = it["id"]?.asLong,
                name = it["n"]?.asString,
                phone = it["p"]?.asString
            )
        })
    }
}

/**
 * Reads resource/get_unit_trailers: {resource id: [{"c", "n"}, ...]}, the trailers assigned to the
 * unit by code and name.
 */
class TrailersResolveParser(gson: Gson) : ResponseParser<List<Trailer>>(gson) {
    override fun parse(je: JsonElement?): RemoteResponse<List<Trailer>> {
        parseError(je)?.let { return RemoteResponse(it) }
        return RemoteResponse(je.listedObjects().map {
            // The trailer id is read from "c" as a string, not as a number.
            Trailer(
                id = it["c"]?.asString,
                name = it["n"]?.asString
            )
        })
    }
}
