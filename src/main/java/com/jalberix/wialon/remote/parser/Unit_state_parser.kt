/*
 * Builds a UnitState from a JSON array by scanning each object element for a "trips" object, which
 * Gson turns into a Trip, or an "ignition" object, which is reduced to a Boolean. Later elements
 * overwrite earlier results, and an element holding both keys yields only its trip. Anything
 * absent leaves the matching field null.
 */
package com.jalberix.wialon.remote.parser

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.jalberix.wialon.remote.model.Trip
import com.jalberix.wialon.remote.model.UnitState

fun parseUnitState(gson: Gson, ja: JsonArray): UnitState {
    var trip: Trip? = null
    var ignition: Boolean? = null
    ja.forEach { jeUnitState ->
        if (jeUnitState.isJsonObject) {
            val jo = jeUnitState.asJsonObject
            if (jo.has("trips") && jo.get("trips").isJsonObject) {
                val joTrip = jo.get("trips").asJsonObject
                trip = parseTrips(gson, joTrip)
            } else if (jo.has("ignition") && jo.get("ignition").isJsonObject) {
                val joIgnition = jo.get("ignition").asJsonObject
                ignition = parseIgnition(joIgnition)
            }
        }
    }
    val unitState = UnitState()
    unitState.trip = trip
    unitState.ignition = ignition
    return unitState
}

private fun parseTrips(gson: Gson, jo: JsonObject): Trip {
    val type = object : TypeToken<Trip>() {
    }.type
    return gson.fromJson(jo, type)
}

/* Entries are keyed by numeric time; the earliest entry with a value decides the state */
private fun parseIgnition(jo: JsonObject): Boolean? {
    jo.entrySet()
        .sortedBy { it.key.toLong() }
        .forEach {
            if (it.value.isJsonObject) {
                val joValue = it.value.asJsonObject
                if (joValue.has("value")) {
                    var value = joValue.get("value").asDouble
                    // A value equal to this constant makes the state unknown and ends the search
                    // with null.
                    value = if (value == -348201.3876) {
                        return null
                    } else {
                        joValue.get("value").asDouble
                    }
                    // Zero means off and any other number means on, so 1.0 gives true.
                    if (value == 0.0) {
                        return false
                    } else {
                        return true
                    }
                }
            }
        }
    return null
}
