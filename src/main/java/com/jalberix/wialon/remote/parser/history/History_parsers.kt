/*
 * Parsers for the history replies of the events and messages calls, each turning JSON into the
 * app's Event list. Every parser first returns any server error unchanged. Otherwise it reads the
 * selector, either as one object of detector sections or as an array of interval objects. It then
 * hands each section to an extract function and maps the results to events. Missing or malformed
 * parts give empty lists rather than errors.
 */
package com.jalberix.wialon.remote.parser.history

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.data.repository.history.Interval
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.ResponseParser
import com.jalberix.wialon.remote.api.parseError
import com.jalberix.wialon.remote.events.extractFuelEvents
import com.jalberix.wialon.remote.events.extractIgnitionEvents
import com.jalberix.wialon.remote.events.extractLlsEvents
import com.jalberix.wialon.remote.events.extractSpeedingEvents
import com.jalberix.wialon.remote.events.extractTripsEvents
import com.jalberix.wialon.remote.mapper.toData
import com.jalberix.wialon.remote.mapper.toFuelEventData
import com.jalberix.wialon.remote.mapper.toLLsEventData
import com.jalberix.wialon.remote.mapper.toSpeedingData
import com.jalberix.wialon.remote.mapper.tripsToData

/**
 * The "selector" object of an /events/load reply, or null when the reply has none.
 */
private fun JsonElement.selectorObject(): JsonObject? =
    takeIf { it.isJsonObject }?.asJsonObject?.get("selector")?.takeIf { it.isJsonObject }?.asJsonObject

/**
 * The "selector" array of an /events/load reply over intervals, or an empty list.
 */
private fun JsonElement.selectorIntervals(): List<JsonObject> =
    takeIf { it.isJsonObject }?.asJsonObject?.get("selector")?.takeIf { it.isJsonArray }?.asJsonArray
        ?.filter { it.isJsonObject && it.asJsonObject.has("tf") && it.asJsonObject.has("d") }
        ?.map { it.asJsonObject } ?: emptyList()

/**
 * Returns the child object under key, or null when it is absent or is not an object.
 */
private fun JsonObject.objectOf(key: String): JsonObject? = get(key)?.takeIf { it.isJsonObject }?.asJsonObject

/**
 * Reads the "lls", "speedings" and "ignition" sections of the selector into events, in that order.
 */
class LLSAndSpeedingAndIgnitionsEventsParser : ResponseParser<List<Event>>() {
    override fun parse(je: JsonElement?): RemoteResponse<List<Event>> {
        parseError(je)?.let { return RemoteResponse(it) }
        val result = mutableListOf<Event>()
        // A reply without a selector object gives an empty list, not an error.
        je?.selectorObject()?.let { selector ->
            selector.objectOf("lls")?.let { result.addAll(extractLlsEvents(it).toLLsEventData()) }
            // Each section is optional; a missing one adds nothing and does not stop the sections
            // after it.
            selector.objectOf("speedings")?.let { result.addAll(extractSpeedingEvents(it).map { speeding -> speeding.toData() }) }
            selector.objectOf("ignition")?.let { result.addAll(extractIgnitionEvents(it).map { ignition -> ignition.toData() }) }
        }
        // The result holds all level events first, then speedings, then ignitions.
        return RemoteResponse(result)
    }
}

/**
 * Reads the trips that the "trips{s>limit}" selector returns as speeding events.
 */
class TripsFasterThanSpeedLimitParser : ResponseParser<List<Event>>() {
    override fun parse(je: JsonElement?): RemoteResponse<List<Event>> {
        parseError(je)?.let { return RemoteResponse(it) }
        // If any level from the selector down to trips is missing, the result is an empty list.
        // Each trip becomes a speeding event through toSpeedingData.
        val trips = je?.selectorObject()?.objectOf("trips")?.let { extractTripsEvents(it) } ?: emptyList()
        return RemoteResponse(trips.map { it.toSpeedingData() })
    }
}

/**
 * Reads the fuel sensor summaries of each interval of the selector ("tf", "tt", "d").
 */
class FuelByIntervalsParser : ResponseParser<List<Pair<Interval, List<Event>>>>() {
    override fun parse(je: JsonElement?): RemoteResponse<List<Pair<Interval, List<Event>>>> {
        parseError(je)?.let { return RemoteResponse(it) }
        // Each kept interval stays in the result even when it has no fuel sensors; in that case it
        // is paired with an empty list.
        val result = je?.selectorIntervals()?.map { interval ->
            val sensors = interval["d"].asJsonObject.objectOf("summary")?.objectOf("sensors")
            // tf and tt are passed as fromMillis and toMillis exactly as read, with no unit
            // conversion.
            Interval(fromMillis = interval["tf"].asLong, toMillis = interval["tt"].asLong) to
                    (sensors?.let { extractFuelEvents(it).toFuelEventData() } ?: emptyList())
        } ?: emptyList()
        return RemoteResponse(result)
    }
}

/**
 * Reads the trips of the day interval for the day total; the last interval of the selector counts.
 */
class TripsByDayIntervalParser : ResponseParser<List<Event>>() {
    override fun parse(je: JsonElement?): RemoteResponse<List<Event>> {
        parseError(je)?.let { return RemoteResponse(it) }
        // Only the last interval is used: with three intervals the first two are ignored, and with
        // none the result is empty.
        val trips = je?.selectorIntervals()?.lastOrNull()?.let { interval ->
            interval["d"].asJsonObject.objectOf("trips")?.let { extractTripsEvents(it).tripsToData() }
        } ?: emptyList()
        return RemoteResponse(trips)
    }
}

/**
 * A registered event message of messages/load_interval: time [t], position [x]/[y], event text
 * [et] and its params [p].
 */
class RegisteredEvent(
    val t: Long?,
    val x: Double?,
    val y: Double?,
    val et: String?,
    val p: Params?
) {
    /**
     * Maps the trigger_type param only; any other params are ignored.
     */
    class Params(@SerializedName("trigger_type") val avlTriggerType: String?)
}

/**
 * Reads the "messages" of a messages/load_interval reply as registered events.
 */
class RegisteredEventsParser : ResponseParser<List<Event>>() {
    override fun parse(je: JsonElement?): RemoteResponse<List<Event>> {
        parseError(je)?.let { return RemoteResponse(it) }
        // A reply without a messages array gives an empty list.
        val messages = je?.takeIf { it.isJsonObject }?.asJsonObject?.get("messages")?.takeIf { it.isJsonArray }
        val events: List<RegisteredEvent> =
            messages?.let { gson.fromJson(it, object : TypeToken<List<RegisteredEvent>>() {}.type) } ?: emptyList()
        // Each message becomes one event through toData, in reply order.
        return RemoteResponse(events.map { it.toData() })
    }
}
