/*
 * Builds the JSON requests this app sends to the remote tracking API for a unit's movement history
 * and unpacks the parsed results. The two single loaders send one trips or ignition request
 * through EventsApi. loadHistory collects up to five keyed requests in one BatchBuilder, sends
 * them in a single BatchApi call and reads each answer back by the same key. Every "/events/load"
 * request starts from the common fields of addMainJsonProperties, then adds a "detectors" array
 * and a "selector" object. Requests are assembled fresh per call, so the service holds no state
 * besides its injected APIs and URL helper.
 */
package com.jalberix.wialon.remote.history

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jalberix.wialon.data.UrlHelper
import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.data.model.HistoryData
import com.jalberix.wialon.data.repository.history.HistoryDataRepository.Companion.CODE_FIXED_SPEEDING_MODE
import com.jalberix.wialon.data.repository.history.HistoryDataRepository.Companion.CODE_ROADS_SPEEDING_MODE
import com.jalberix.wialon.data.repository.history.HistoryDataRepository.Companion.SECONDS_IN_A_DAY
import com.jalberix.wialon.data.model.SensorData
import com.jalberix.wialon.data.repository.history.HistoryRemote
import com.jalberix.wialon.data.repository.history.Interval
import com.jalberix.wialon.remote.api.BaseService
import com.jalberix.wialon.remote.api.batch.BatchApi
import com.jalberix.wialon.remote.api.batch.BatchBuilder
import com.jalberix.wialon.remote.api.events.EventsApi
import com.jalberix.wialon.remote.parser.history.FuelByIntervalsParser
import com.jalberix.wialon.remote.parser.history.LLSAndSpeedingAndIgnitionsEventsParser
import com.jalberix.wialon.remote.parser.history.RegisteredEventsParser
import com.jalberix.wialon.remote.parser.history.TripsByDayIntervalParser
import com.jalberix.wialon.remote.parser.history.TripsFasterThanSpeedLimitParser

import java.util.Locale

/**
 * Uses urlHelper.apiUrl as the endpoint for every call, and sends the session id sid with each
 * request unchanged.
 */
class HistoryService(private val batchApi: BatchApi,
                     private val eventsApi: EventsApi,

                     private val urlHelper: UrlHelper) : BaseService(), HistoryRemote {

    /**
     * Loads trip events for the given time range using the request from prepareParamsForTrips; the
     * method names differ, but both refer to the same call.
     */
    override fun loadTripsFor3Days(unitId: Long,
                                         userMeasure: Int,
                                         from: Long,
                                         to: Long,
                                         sid: String): MutableList<Event> {
        // The JSON is sent as a string, so the params object is built completely before toString
        // is called.
        val jsonObject = prepareParamsForTrips(unitId, userMeasure, from, to)
        // The API result passes through checkError and is copied into a new mutable list by
        // toMutableList.
        return checkError(
            eventsApi.loadTripsFor2Days(urlHelper.apiUrl,
                                        jsonObject.toString(),
                                        sid)
        ).toMutableList()
    }

    /**
     * Builds the ignition request, sends it the same way as loadTripsFor3Days, and returns the
     * result as a new mutable list.
     */
    override fun loadIgnitions(unitId: Long,
                                     userMeasure: Int,
                                     from: Long,
                                     to: Long,
                                     sid: String): MutableList<Event> {
        val jsonObject = prepareParamsForIgnitions(unitId, userMeasure, from, to)
        return checkError(
            eventsApi.loadIgnitionsFor3Days(urlHelper.apiUrl,
                                            jsonObject.toString(),
                                            sid)
        ).toMutableList()
    }

    /**
     * Gives the ignition request one detector, and its selector is typed "ignition" rather than
     * "*".
     */
    private fun prepareParamsForIgnitions(unitId: Long,
                                          userMeasure: Int,
                                          from: Long,
                                          to: Long): JsonObject {
        val params = addMainJsonProperties(unitId, from, to, userMeasure)

        // The detector is an object with a type and filter1, which goes in the "detectors" array;
        // filter1 is always 0 here.
        val ignitionJsonObject = JsonObject()
        ignitionJsonObject.addProperty("type", "ignition")
        ignitionJsonObject.addProperty("filter1", 0)
        val detectorsJsonArray = JsonArray()
        detectorsJsonArray.add(ignitionJsonObject)

        // The selector repeats the same from/to bounds as the top-level timeFrom/timeTo written by
        // addMainJsonProperties.
        val selectorJsonObject = JsonObject()
        selectorJsonObject.addProperty("type", "ignition")
        selectorJsonObject.addProperty("timeFrom", from)
        selectorJsonObject.addProperty("timeTo", to)
        selectorJsonObject.addProperty("detalization", 35)


        params.add("detectors", detectorsJsonArray)

        params.add("selector", selectorJsonObject)

        return params
    }


    /**
     * Combines several history queries into one batch; a request is added only when its input says
     * it is needed, and its result slot in HistoryData is null otherwise. topFrom and bottomTo
     * must be non-null in practice, because the always-added LLS request unwraps both with !!; a
     * null there throws before the batch is sent.
     */
    override fun loadHistory(unitId: Long,
                             topFrom: Long?,
                             dayFrom: Long?,
                             bottomTo: Long?,
                             userMeasure: Int,
                             dayIntervalForTotal: String?,
                             speedingType: Int,
                             speedLimit: Double?,
                             fuelSensors: List<SensorData>?,
                             fuelIntervals: String?,
                             sid: String,
                             shouldGetNotificationRegisteredEvents: Boolean): HistoryData {

        val batchBuilder = BatchBuilder()
        // The shift narrows the window from both ends. For example, topFrom 1000000 and bottomTo
        // 2000000 become 1108000 and 1892000. A range shorter than 216000 seconds gives a timeFrom
        // larger than timeTo.
        if (shouldGetNotificationRegisteredEvents) {
            // Registered events use bounds shifted by 108000 seconds (30 hours)
            addRegisteredEventsRequest(batchBuilder,
                                       unitId,
                                       topFrom?.let{
                                           it + 108000},

                                       bottomTo?.let{
                                           it - 108000})
        }

        // Always added. The speedings detector is included only when speedingType equals
        // CODE_ROADS_SPEEDING_MODE; lls and ignition detectors are always included.
        addLLSAndSpeedingsAndIgnitionRequest(batchBuilder,
                                             unitId,
                                             userMeasure,
                                             topFrom,
                                             bottomTo,
                                             speedingType == CODE_ROADS_SPEEDING_MODE)


        // The fixed-limit trips request replaces the roads-mode speedings detector, so at most one
        // of the two speeding modes takes effect. speedLimit!! throws if this mode is chosen
        // without a limit.
        if (speedingType == CODE_FIXED_SPEEDING_MODE) {
            addTripsFasterThanSpeedLimitRequest(batchBuilder,
                                                unitId,
                                                userMeasure,
                                                topFrom,
                                                bottomTo,
                                                speedLimit!!)
        }

        // A null list and an empty list both skip the fuel request. Only the number of sensors
        // affects the request; see prepareParamsForFuelByIntervals.
        if (fuelSensors?.isNotEmpty() == true) {
            addFuelByIntervalsRequest(batchBuilder,
                                      unitId,
                                      fuelIntervals,
                                      fuelSensors.map { it.sensorId },
                                      userMeasure,
                                      topFrom!!,
                                      bottomTo)
        }


        // The totals request starts SECONDS_IN_A_DAY before dayFrom. It needs dayFrom non-null
        // (checked here) and bottomTo non-null (checked inside addTripsByDayIntervalRequest).
        if (dayIntervalForTotal != null) {
            addTripsByDayIntervalRequest(batchBuilder,
                                         unitId,
                                         dayIntervalForTotal,
                                         userMeasure,
                                         dayFrom!! - SECONDS_IN_A_DAY,
                                         bottomTo)
        }

        // One network round trip carries every request added above; the responses are read below
        // by the same keys used when adding them.
        val batch = checkError(
            batchApi.batch(urlHelper.apiUrl,
                           batchBuilder,
                           sid)
                               )



        // A key that was never added gives null from getResponseByKey, so the let is skipped. The
        // as? cast checks only that the value is a List; because of type erasure, the element
        // types are not verified.
        val llsSpeedingsEvents = batch.getResponseByKey(KEY_LLS_AND_SPEEDINGS_AND_IGNITIONS)?.let { checkError(it) } as? List<Event>

        val fixedSpeedings = batch.getResponseByKey(KEY_FIXED_SPEEDINGS)?.let { checkError(it) } as? List<Event>


        // Fuel results come back as pairs of Interval and that interval's events, so they use a
        // different cast than the other keys.
        val fuelByintervals = batch.getResponseByKey(KEY_FUEL_BY_INTERVAL)?.let { checkError(it) } as? List<Pair<Interval, List<Event>>>


        val tripsByDayInterval = batch.getResponseByKey(KEY_TRIPS_BY_DAY_INTERVAL)?.let { checkError(it) } as? List<Event>


        val registeredEvents = batch.getResponseByKey(KEY_REGISTERED_EVENTS)?.let { checkError(it) } as? List<Event>

        // The argument order must match the HistoryData constructor: LLS/speedings/ignitions,
        // fixed speedings, fuel, day totals, registered events.
        return HistoryData(
            llsSpeedingsEvents,
            fixedSpeedings,
            fuelByintervals,
            tripsByDayInterval,
            registeredEvents)
    }

    /**
     * Registers the LLS/speedings/ignition query under KEY_LLS_AND_SPEEDINGS_AND_IGNITIONS with
     * its own parser, and returns the same builder. loadHistory ignores the return value.
     */
    private fun addLLSAndSpeedingsAndIgnitionRequest(
        builder: BatchBuilder,
        unitId: Long,
        userMeasure: Int,
        timeFrom: Long?,
        timeTo: Long?,
        loadSpeedings: Boolean): BatchBuilder {

        builder.add(
            "/events/load",
            KEY_LLS_AND_SPEEDINGS_AND_IGNITIONS,
            prepareParamsLLSAndSpeedingsAndIgnitions(unitId, userMeasure, timeFrom, timeTo,
                                                     loadSpeedings),
            LLSAndSpeedingAndIgnitionsEventsParser()
                          )
        return builder
    }

    /**
     * topFrom and bottomTo are unwrapped with !! here, so both must be set when fuel sensors
     * exist.
     */
    private fun addFuelByIntervalsRequest(
        batchBuilder: BatchBuilder,
        unitId: Long,
        fuelIntervals: String?,
        sensorsIds: List<Long>,
        userMeasure: Int,
        topFrom: Long?,
        bottomTo: Long?): BatchBuilder {

        // Each batch entry is the endpoint path, the lookup key, the JSON params, and the parser
        // that turns that entry's response into model objects.
        batchBuilder.add(
            "/events/load",
            KEY_FUEL_BY_INTERVAL,
            prepareParamsForFuelByIntervals(
                fuelIntervals,
                sensorsIds,
                unitId,
                userMeasure,
                topFrom!!,
                bottomTo!!),
            FuelByIntervalsParser())
        return batchBuilder

    }

    /**
     * Unlike the other requests, this one targets "messages/load_interval" and builds its params
     * directly, without addMainJsonProperties.
     */
    private fun addRegisteredEventsRequest(batchBuilder: BatchBuilder,
                              unitId: Long,
                              topFrom: Long?,
                              bottomTo: Long?): BatchBuilder {
        // flags, flagsMask and loadCount are sent as the fixed numbers below.
        val data = JsonObject()
        data.addProperty("itemId", unitId)
        // Gson stores a null Long as JSON null, so null bounds are sent as null rather than being
        // left out.
        data.addProperty("timeFrom", topFrom)
        data.addProperty("timeTo", bottomTo)
        data.addProperty("flags", 1536)
        data.addProperty("flagsMask", 65280)
        data.addProperty("loadCount", 4294967295)

        // RegisteredEventsParser reads the answer under KEY_REGISTERED_EVENTS, which loadHistory
        // fetches when building HistoryData.
        batchBuilder.add(
            "messages/load_interval",
            KEY_REGISTERED_EVENTS,
            data,
            RegisteredEventsParser())
        return batchBuilder
    }

    /**
     * intervalsString, topFrom and bottomTo all pass through !!, so a null in any of them throws
     * while the batch is being built.
     */
    private fun addTripsByDayIntervalRequest(batchBuilder: BatchBuilder,
                                             unitId: Long,
                                             intervalsString: String?,
                                             userMeasure: Int,
                                             topFrom: Long?,
                                             bottomTo: Long?): BatchBuilder {

        // Uses TripsByDayIntervalParser; the selector expression comes from the caller's interval
        // string.
        batchBuilder.add(
            "/events/load",
            KEY_TRIPS_BY_DAY_INTERVAL,
            prepareParamsForTripsByDayInterval(
                intervalsString!!, unitId,
                userMeasure,
                topFrom!!,
                bottomTo!!),
            TripsByDayIntervalParser())
        return batchBuilder
    }

    /**
     * Adds the fixed-limit speeding request; the selector filters trips by speed with the given
     * limit.
     */
    private fun addTripsFasterThanSpeedLimitRequest(
        batchBuilder: BatchBuilder,
        unitId: Long,
        userMeasure: Int,
        topFrom: Long?,
        bottomTo: Long?,
        speedLimit: Double): BatchBuilder {

        batchBuilder.add(
            "/events/load",
            KEY_FIXED_SPEEDINGS,
            prepareParamsForTripsFasterThanSpeedLimit(
                unitId,
                userMeasure,
                topFrom,
                bottomTo,
                speedLimit),
            TripsFasterThanSpeedLimitParser()
                               )
        return batchBuilder
    }

    /**
     * Builds the always-sent history request. The detector order is lls, then speedings if
     * requested, then ignition.
     */
    private fun prepareParamsLLSAndSpeedingsAndIgnitions(unitId: Long,
                                                          userMeasure: Int,
                                                          from: Long?,
                                                          to: Long?,
                                                          loadSpeedings: Boolean): JsonObject {
        // Both bounds are unwrapped with !!; this is what makes non-null topFrom and bottomTo a
        // precondition of loadHistory.
        val params = addMainJsonProperties(unitId, from!!, to!!, userMeasure)

        val llsJsonObject = JsonObject()
        llsJsonObject.addProperty("type", "lls")
        llsJsonObject.addProperty("filter1", 0)

        val detectorsJsonArray = JsonArray()
        detectorsJsonArray.add(llsJsonObject)

        // With loadSpeedings false, the array holds two detectors; with true, it holds three.
        if (loadSpeedings) {
            val speedingJsonObject = JsonObject()
            speedingJsonObject.addProperty("type", "speedings")
            speedingJsonObject.addProperty("filter1", 0)

            detectorsJsonArray.add(speedingJsonObject)
        }

        val ignitionJsonObject = JsonObject()
        ignitionJsonObject.addProperty("type", "ignition")
        ignitionJsonObject.addProperty("filter1", 0)

        detectorsJsonArray.add(ignitionJsonObject)


        // The selector type "*" does not restrict by event type, unlike the ignition-only selector
        // in prepareParamsForIgnitions.
        val selectorJsonObject = JsonObject()
        selectorJsonObject.addProperty("type", "*")
        selectorJsonObject.addProperty("timeFrom", from)
        selectorJsonObject.addProperty("timeTo", to)
        selectorJsonObject.addProperty("detalization", 239)


        params.add("detectors", detectorsJsonArray)

        params.add("selector", selectorJsonObject)

        return params

    }

    /**
     * Uses the same trips detector as prepareParamsForTrips, but the selector uses an "expr" taken
     * from the caller instead of a "type".
     */
    private fun prepareParamsForTripsByDayInterval(intervalsString: String,
                                                   unitId: Long,
                                                   userMeasure: Int,
                                                   from: Long,
                                                   to: Long): JsonObject {
        val params = addMainJsonProperties(unitId, from, to, userMeasure)
        val tripsJsonObject = JsonObject()
        tripsJsonObject.addProperty("type", "trips")
        tripsJsonObject.addProperty("filter1", 0)
        val detectorsJsonArray = JsonArray()
        detectorsJsonArray.add(tripsJsonObject)

        val selectorJsonObject = JsonObject()
        // The caller's interval string is inserted unchanged.
        selectorJsonObject.addProperty("expr", intervalsString)
        selectorJsonObject.addProperty("timeFrom", from)
        selectorJsonObject.addProperty("timeTo", to)
        selectorJsonObject.addProperty("detalization", 111)


        params.add("detectors", detectorsJsonArray)

        params.add("selector", selectorJsonObject)

        return params
    }

    /**
     * Produces one lls detector per sensor id. For example, three ids give three identical
     * detectors. The ids themselves are not written into the JSON.
     */
    private fun prepareParamsForFuelByIntervals(intervalsString: String?,
                                                sensorsIds: List<Long>?,
                                                unitId: Long,
                                                userMeasure: Int,
                                                from: Long,
                                                to: Long): JsonObject {
        val params = addMainJsonProperties(unitId, from, to, userMeasure)

        // A null sensorsIds gives a null list here, so the detectors array is sent empty.
        val sensorsDetectorsJsonObjects = sensorsIds?.flatMap {
            if (sensorsIds.isNotEmpty()) {
                val llsJsonObject = JsonObject()
                llsJsonObject.addProperty("type", "lls")
                llsJsonObject.addProperty("filter1", 0)
                return@flatMap listOf(llsJsonObject)
            } else {
                return@flatMap listOf<JsonObject>()
            }
        }
        val detectorsJsonArray = JsonArray()

        sensorsDetectorsJsonObjects?.forEach {
            detectorsJsonArray.add(it)
        }

        val selectorJsonObject = JsonObject()
        // A null intervalsString becomes JSON null for "expr".
        selectorJsonObject.addProperty("expr", intervalsString)
        selectorJsonObject.addProperty("timeFrom", from)
        selectorJsonObject.addProperty("timeTo", to)
        selectorJsonObject.addProperty("detalization", 193)


        params.add("detectors", detectorsJsonArray)

        params.add("selector", selectorJsonObject)

        return params

    }


    /**
     * Builds the request used by loadTripsFor3Days: a single trips detector with a "*" selector
     * over the same bounds.
     */
    private fun prepareParamsForTrips(unitId: Long,
                                      userMeasure: Int,
                                      from: Long,
                                      to: Long): JsonObject {
        val params = addMainJsonProperties(unitId, from, to, userMeasure)
        val tripsJsonObject = JsonObject()
        tripsJsonObject.addProperty("type", "trips")
        tripsJsonObject.addProperty("filter1", 0)
        val detectorsJsonArray = JsonArray()
        detectorsJsonArray.add(tripsJsonObject)

        val selectorJsonObject = JsonObject()
        selectorJsonObject.addProperty("type", "*")
        selectorJsonObject.addProperty("timeFrom", from)
        selectorJsonObject.addProperty("timeTo", to)
        selectorJsonObject.addProperty("detalization", 47)


        params.add("detectors", detectorsJsonArray)

        params.add("selector", selectorJsonObject)

        return params
    }

    /**
     * The bounds are unwrapped with !!; loadHistory passes topFrom and bottomTo here unchanged.
     */
    private fun prepareParamsForTripsFasterThanSpeedLimit(unitId: Long,
                                                          userMeasure: Int,
                                                          from: Long?,
                                                          to: Long?,
                                                          speedLimit: Double): JsonObject {
        val params = addMainJsonProperties(unitId, from!!, to!!, userMeasure)

        val tripsJsonObject = JsonObject()
        tripsJsonObject.addProperty("type", "trips")
        tripsJsonObject.addProperty("filter1", 0)

        val detectorsJsonArray = JsonArray()
        detectorsJsonArray.add(tripsJsonObject)

        val selectorJsonObject = JsonObject()
        // The limit is inserted using Kotlin's Double formatting. For example, a speedLimit of
        // 60.0 gives "trips{s>60.0}", so the decimal point is always present.
        selectorJsonObject.addProperty("expr", "trips{s>$speedLimit}")
        selectorJsonObject.addProperty("timeFrom", from)
        selectorJsonObject.addProperty("timeTo", to)
        selectorJsonObject.addProperty("detalization", 139)


        params.add("detectors", detectorsJsonArray)

        params.add("selector", selectorJsonObject)

        return params
    }

    /**
     * Builds the fields shared by every "/events/load" request: the unit id, the fixed ivalType,
     * both bounds, and the user's measure code.
     */
    private fun addMainJsonProperties(
        unitId: Long,
        from: Long,
        to: Long,
        userMeasure: Int): JsonObject {
        val params = JsonObject()
        params.addProperty("itemId", unitId)
        params.addProperty("ivalType", 1)
        params.addProperty("timeFrom", from)
        params.addProperty("timeTo", to)
        params.addProperty("measure", userMeasure)
        // The language comes from the device's default locale when each request is built, for
        // example "en". Changing the locale changes later requests only.
        params.addProperty("lang", Locale.getDefault().language)

        return params
    }

    /**
     * Each key tags one batch entry and is used again to read its response, so the constant passed
     * to add and the one passed to getResponseByKey must match.
     */
    companion object {
        const val KEY_LLS_AND_SPEEDINGS_AND_IGNITIONS = "key_lls_and_speedings_and_ignitions"
        const val KEY_FIXED_SPEEDINGS = "key_fixed_speedings"
        const val KEY_FUEL_BY_INTERVAL = "key_fuel_by_interval"
        const val KEY_TRIPS_BY_DAY_INTERVAL = "key_trips_by_day_interval"
        const val KEY_REGISTERED_EVENTS = "key_registered_events"
    }
}
