/*
 * Turns JSON bodies of HTTP responses into RemoteResponse values holding events, fuel events
 * grouped by interval, a message string or command templates. Every parse function reads the body
 * into a Gson tree and first returns any error that parseError finds in it. Otherwise it walks the
 * "selector" part of the tree and passes each section to an extract helper. That helper
 * deserializes the arrays or objects under the section's keys with Gson, and mapper extensions
 * then turn the results into Event values. A section that is missing or has the wrong JSON type is
 * skipped, so the result is a successful but shorter or empty list.
 */
package com.jalberix.wialon.remote.events

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.data.repository.history.Interval
import com.jalberix.wialon.remote.api.parseError
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.commands.CommandTemplate
import com.jalberix.wialon.remote.commands.Field
import com.jalberix.wialon.remote.mapper.toData
import com.jalberix.wialon.remote.mapper.toFuelEventData
import com.jalberix.wialon.remote.mapper.toLLsEventData
import com.jalberix.wialon.remote.mapper.toSpeedingData
import com.jalberix.wialon.remote.mapper.tripsToData
import com.jalberix.wialon.remote.model.Error
import com.jalberix.wialon.remote.model.FuelSensorSummary
import com.jalberix.wialon.remote.model.Ignition
import com.jalberix.wialon.remote.model.Lls
import com.jalberix.wialon.remote.model.Speeding
import com.jalberix.wialon.remote.model.Trip
import com.jalberix.wialon.remote.parser.toJsonTree

import okhttp3.Response

/**
 * Collects trips, then LLS readings, then speedings from an object-valued "selector" into one flat
 * list, in that order.
 */
fun parseLoadEventsResponse(response: Response): RemoteResponse<List<Event>> {
    val root: JsonElement? = response.body?.toJsonTree()
    val error = parseError(root)
    if (error != null) return RemoteResponse(error)

    val result = mutableListOf<Event>()
    // From here on the tree is assumed to be present, so a null root that parseError did not
    // report throws NullPointerException at this point.
    root!!
    // A root that is not an object, or has no "selector" object, gives a successful empty list.
    if (root.isJsonObject) {
        val json = root.asJsonObject
        if (json.has("selector") && json["selector"].isJsonObject) {
            val selector = json["selector"].asJsonObject
            if (selector.has("trips") && selector["trips"].isJsonObject) {
                val trips = selector["trips"].asJsonObject
                val trips2 = extractTripsEvents(trips)
                result.addAll(trips2.map { it.toData() })
            }
            if (selector.has("lls") && selector["lls"].isJsonObject) {
                val lls = selector["lls"].asJsonObject
                val llsBySensor = extractLlsEvents(lls)
                result.addAll(llsBySensor.toLLsEventData())
            }
            if (selector.has("speedings") && selector["speedings"].isJsonObject) {
                val speedingsJson = selector["speedings"].asJsonObject
                val speedings = extractSpeedingEvents(speedingsJson)
                result.addAll(speedings.map { it.toData() })
            }
        }
    }
    return RemoteResponse(result)
}

/**
 * Reads only the trips section. A null response gives a null root, and that null root is still
 * passed to parseError.
 */
fun parseLoadTripsFor2Days(response: Response?): RemoteResponse<List<Event>> {
    val root = response?.body?.toJsonTree()
    val error = parseError(root)
    if (error != null) return RemoteResponse(error)

    val result = mutableListOf<Event>()
    root!!
    if (root.isJsonObject) {
        val json = root.asJsonObject
        if (json.has("selector") && json["selector"].isJsonObject) {
            val selector = json["selector"].asJsonObject
            if (selector.has("trips") && selector["trips"].isJsonObject) {
                val trips = selector["trips"].asJsonObject
                val trips2 = extractTripsEvents(trips)
                result.addAll(trips2.map { it.toData() })
            }
        }
    }
    return RemoteResponse(result)
}

/**
 * The section key here is the singular "ignition". The sensor ids on the events come from that
 * section's keys, set in extractIgnitionEvents.
 */
fun parseLoadIgnitionsFor3Days(response: Response?): RemoteResponse<List<Event>> {
    val root = response?.body?.toJsonTree()
    val error = parseError(root)
    if (error != null) return RemoteResponse(error)

    val result = mutableListOf<Event>()
    root!!
    if (root.isJsonObject) {
        val json = root.asJsonObject
        if (json.has("selector") && json["selector"].isJsonObject) {
            val selector = json["selector"].asJsonObject
            if (selector.has("ignition") && selector["ignition"].isJsonObject) {
                val ignitions = selector["ignition"].asJsonObject
                val ignitions2 = extractIgnitionEvents(ignitions)
                result.addAll(ignitions2.map { it.toData() })
            }
        }
    }
    return RemoteResponse(result)
}

/**
 * Reads the same trips section as parseLoadTripsFor2Days but maps each trip with toSpeedingData
 * instead of toData.
 */
fun parseTripsFasterThanSpeedLimit(response: Response?): RemoteResponse<List<Event>> {
    val root = response?.body?.toJsonTree()
    val error = parseError(root)
    if (error != null) return RemoteResponse(error)

    val result = mutableListOf<Event>()
    root!!
    if (root.isJsonObject) {
        val json = root.asJsonObject
        if (json.has("selector") && json["selector"].isJsonObject) {
            val selector = json["selector"].asJsonObject
            if (selector.has("trips") && selector["trips"].isJsonObject) {
                val trips = selector["trips"].asJsonObject
                val trips2 = extractTripsEvents(trips)
                result.addAll(trips2.map { it.toSpeedingData() })
            }
        }
    }
    return RemoteResponse(result)
}

/**
 * Here "selector" is an array with one element per requested interval. For example,
 * {"tf":1000,"tt":2000,"d":{"summary":{"sensors":{"5":{...}}}}} yields Interval(1000, 2000) paired
 * with sensor 5's fuel events.
 */
fun parseFuelByIntervals(response: Response?): RemoteResponse<List<Pair<Interval, List<Event>>>> {
    val root = response?.body?.toJsonTree()
    val error = parseError(root)
    if (error != null) return RemoteResponse(error)

    val resultsByIntervals = mutableListOf<Pair<Interval, List<Event>>>()

    root!!
    if (root.isJsonObject) {
        val json = root.asJsonObject
        if (json.has("selector") && json["selector"].isJsonArray) {
            val responses = json["selector"].asJsonArray
            responses.forEach {
                // Elements that are not objects, or that lack "tf" or "d", are skipped and add
                // nothing to the result.
                if (it.isJsonObject && it.asJsonObject.has("tf") && it.asJsonObject.has("d")) {
                    val interval = it.asJsonObject["d"].asJsonObject
                    // Despite the names, `interval` holds the "d" data object and `result` holds
                    // the time range built from "tf" and "tt".
                    val result = Interval(
                        fromMillis = it.asJsonObject["tf"].asLong,
                        toMillis = it.asJsonObject["tt"].asLong
                    )

                    // Extract fuel sensor events for the given interval
                    val summary = if (interval.has("summary") &&
                        interval["summary"].asJsonObject.has("sensors")) {
                        // Each key under "sensors" is a sensor id and maps to that sensor's
                        // summary object.
                        val fuelEvents = interval["summary"].asJsonObject["sensors"].asJsonObject
                        val fuelEventsExtracted = extractFuelEvents(fuelEvents)
                        fuelEventsExtracted.toFuelEventData()
                    } else {
                        // An interval without a summary is still added, paired with an empty list,
                        // so interval entries are not dropped for lack of data.
                        emptyList()
                    }

                    // Add interval -> events to the list of results
                    resultsByIntervals.add(result to summary)
                }
            }
        }
    }
    return RemoteResponse(resultsByIntervals)
}

/**
 * Reads an array-valued "selector" like parseFuelByIntervals, but returns a flat list of trips.
 */
fun parseTripsByDayInterval(response: Response?): RemoteResponse<List<Event>> {
    val root = response?.body?.toJsonTree()
    val error = parseError(root)
    if (error != null) return RemoteResponse(error)

    var resultsByIntervals: List<Event> = emptyList()

    root!!
    if (root.isJsonObject) {
        val json = root.asJsonObject
        if (json.has("selector") && json["selector"].isJsonArray) {
            val responses = json["selector"].asJsonArray
            responses.forEach {
                if (it.isJsonObject && it.asJsonObject.has("tf") && it.asJsonObject.has("d")) {
                    val interval = it.asJsonObject["d"].asJsonObject
                    // Each matching element replaces the previous value. The result is therefore
                    // the trips of the last element that has "tf" and "d", and an element without
                    // "trips" sets it back to empty.
                    resultsByIntervals = if (interval.has("trips")) {
                        val trips = interval["trips"].asJsonObject
                        val trips2 = extractTripsEvents(trips)
                        trips2.tripsToData()
                    } else {
                        emptyList()
                    }
                }
            }
        }
    }
    return RemoteResponse(resultsByIntervals)
}

/**
 * Ignores the keys and concatenates every array-valued entry's trips in the object's entry order.
 * Entries that are not arrays are skipped.
 */
fun extractTripsEvents(tripsObject: JsonObject): List<Trip> {
    val trips = mutableListOf<Trip>()
    tripsObject.entrySet().forEach {
        if (it.value.isJsonArray) {
            val tripsJson = it.value.asJsonArray
            // The anonymous TypeToken keeps the generic List<Trip> type, so Gson builds Trip
            // objects rather than maps.
            val tripsList = Gson().fromJson<List<Trip>>(tripsJson, object : TypeToken<List<Trip>>() {}.type)
            trips.addAll(tripsList)
        }
    }
    return trips
}

/**
 * Builds a map keyed by sensor id from entries whose value is an array. For example,
 * {"12":[...],"x":[...]} gives {12: [...]}, and the non-numeric key "x" is dropped.
 */
fun extractLlsEvents(jsonObject: JsonObject): Map<Long, List<Lls>> {
    val trips2 = mutableMapOf<Long, List<Lls>>()
    jsonObject.entrySet().forEach {
        if (it.value.isJsonArray) {
            val tripsJson = it.value.asJsonArray
            val sensorId = it.key.toLongOrNull()
            val sensorEvents =
                Gson().fromJson<List<Lls>>(tripsJson, object : TypeToken<List<Lls>>() {}.type)
            if (sensorId != null && sensorEvents != null) {
                // A repeated numeric key written differently, such as "12" and "012", overwrites
                // the earlier list.
                trips2[sensorId] = sensorEvents
            }
        }
    }
    return trips2
}

/**
 * Works like extractLlsEvents, but each sensor's value must be a single object deserialized into a
 * FuelSensorSummary. Array or primitive values are skipped.
 */
fun extractFuelEvents(jsonObject: JsonObject): Map<Long, FuelSensorSummary> {
    val trips2 = mutableMapOf<Long, FuelSensorSummary>()
    jsonObject.entrySet().forEach {
        if (it.value.isJsonObject) {
            val tripsJson = it.value.asJsonObject
            val sensorId = it.key.toLongOrNull()
            val sensorEvents =
                Gson().fromJson<FuelSensorSummary>(tripsJson, object : TypeToken<FuelSensorSummary>() {}.type)
            if (sensorId != null && sensorEvents != null) {
                trips2[sensorId] = sensorEvents
            }
        }
    }
    return trips2
}

/**
 * Ignores the keys and concatenates the speeding lists from every array-valued entry.
 */
fun extractSpeedingEvents(speedingObject: JsonObject): List<Speeding> {
    val trips = mutableListOf<Speeding>()
    speedingObject.entrySet().forEach {
        if (it.value.isJsonArray) {
            val tripsJson = it.value.asJsonArray
            val tripsList = Gson().fromJson<List<Speeding>>(tripsJson, object : TypeToken<List<Speeding>>() {}.type)
            trips.addAll(tripsList)
        }
    }
    return trips
}

/**
 * Concatenates the ignition lists and stamps each ignition with its entry's key as sensorId, so
 * "7":[...] sets sensorId 7 on every item.
 */
fun extractIgnitionEvents(ignitionObject: JsonObject): List<Ignition> {
    val ignitions = mutableListOf<Ignition>()
    ignitionObject.entrySet().forEach {
        if (it.value.isJsonArray) {
            val ignitionsJson = it.value.asJsonArray
            val ignitionsList = Gson().fromJson<List<Ignition>>(ignitionsJson, object : TypeToken<List<Ignition>>() {}.type)
            ignitionsList.forEach { ignition ->
                ignition.sensorId = it.key.toLong()
            }
            ignitions.addAll(ignitionsList)
        }
    }
    return ignitions
}

/**
 * Returns the "messages" value as a string. A root that is not an object, or has no "messages",
 * gives a default Error().
 */
fun parseMessagesResponse(response: Response): RemoteResponse<String> {
    val root = response.body?.toJsonTree()
    val error = parseError(root)
    if (error != null) return RemoteResponse(error)

    root!!
    if (root.isJsonObject && root.asJsonObject.has("messages")) {
        return RemoteResponse(root.asJsonObject["messages"].asString)
    }

    return RemoteResponse(Error())
}

/**
 * Expects the root to be an object keyed by command name. The root and each command's value are
 * cast directly, so any other JSON shape throws ClassCastException.
 */
fun parseAvailableCommands(response: Response): RemoteResponse<List<CommandTemplate>> {
    val root = response.body?.toJsonTree()
    val error = parseError(root)
    if (error != null) return RemoteResponse(error)

    val result = mutableListOf<CommandTemplate>()

    root!!
    val entries = (root as JsonObject).entrySet()
    entries.forEach { entry ->
        val command = CommandTemplate(entry.key)

        val properties = entry.value as JsonObject
        if (properties.has("props")) {
            val fields = properties["props"] as JsonArray
            // Each object in "props" that has "type" becomes a Field. Anything else maps to null
            // and is dropped by mapNotNull.
            command.props.addAll(fields.mapNotNull { value ->
                var field: Field? = null
                if (value.isJsonObject) {
                    val jsonObject = value.asJsonObject
                    if (jsonObject.has("type")) {
                        // "value" must be an array and is kept as its JSON text, so ["a","b"]
                        // becomes the string ["a","b"].
                        val value = if (jsonObject.has("value")) jsonObject.getAsJsonArray("value").toString() else null
                        val label = if (jsonObject.has("label")) jsonObject["label"].asString else null
                        val type = if (jsonObject.has("type")) jsonObject["type"].asString else null
                        val title = if (jsonObject.has("title")) jsonObject["title"].asString else null
                        val default = if (jsonObject.has("defaultValue")) jsonObject["defaultValue"].asString else null
                        val validate = if (jsonObject.has("validate")) jsonObject["validate"].asString else null
                        val min = if (jsonObject.has("min")) jsonObject["min"].asDouble else null
                        val max = if (jsonObject.has("max")) jsonObject["max"].asDouble else null
                        val maxLength = if (jsonObject.has("maxLength")) jsonObject["maxLength"].asInt else null
                        // Accepts both numeric and boolean flags. 1 or "1" gives true and 0 gives
                        // false. A boolean true fails asInt with NumberFormatException and is then
                        // read by asBoolean.
                        val require = if (jsonObject.has("require")) {
                            try {
                                jsonObject["require"].asInt == 1
                            } catch (e: NumberFormatException) {
                                jsonObject["require"].asBoolean
                            }
                        } else false
                        // The arguments are positional, so their order must match Field's
                        // constructor, including value coming last.
                        field = Field(label, type, title, default, validate, min, max, maxLength, require, value)
                    }
                }
                return@mapNotNull field
            })
        }

        result.add(command)
    }
    return RemoteResponse(result)
}
