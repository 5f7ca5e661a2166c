/*
 * Builds one day's history for a unit. It loads trips for the day and its two neighbours, then
 * creates parkings between them. It then loads the detailed history and merges speedings, fuel
 * level and theft events, ignitions, fuel consumption, registered events and the live current trip
 * into one list. That list is clipped to the day, given a total header, stamped with server time,
 * sorted and cached. The steps run in a fixed order because later ones read flags and fields set
 * by earlier ones. For example, start and finish flags are marked before parkings are created, and
 * sensor names are set before ignition totals are grouped. Instance state (current unit,
 * per-offset cache and fuel sensor snapshot) persists across calls.
 */
package com.jalberix.wialon.data.repository.history

import com.jalberix.wialon.data.UrlSource
import com.jalberix.wialon.data.mapper.addMetricsToSpeed
import com.jalberix.wialon.data.mapper.childEventsToDomain
import com.jalberix.wialon.data.mapper.toDomain
import com.jalberix.wialon.data.mapper.toDomainSimply
import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.data.model.Event.Companion.STATE_IGNITION
import com.jalberix.wialon.data.model.Event.Companion.STATE_LLS
import com.jalberix.wialon.data.model.Event.Companion.STATE_PARKING
import com.jalberix.wialon.data.model.Event.Companion.STATE_REGISTERED_EVENT
import com.jalberix.wialon.data.model.Event.Companion.STATE_SPEEDING
import com.jalberix.wialon.data.model.Event.Companion.STATE_THEFT
import com.jalberix.wialon.data.model.Event.Companion.STATE_TOTAL
import com.jalberix.wialon.data.model.Event.Companion.STATE_TOTAL_IGNITION
import com.jalberix.wialon.data.model.Event.Companion.STATE_TOTAL_REGISTERED_EVENT
import com.jalberix.wialon.data.model.Event.Companion.STATE_TRIP
import com.jalberix.wialon.data.model.item.Point
import com.jalberix.wialon.data.model.item.UnitState
import com.jalberix.wialon.data.repository.BaseRepository
import com.jalberix.wialon.data.repository.application.AppSettingsLocal
import com.jalberix.wialon.data.repository.events.EventsRemote
import com.jalberix.wialon.data.repository.item.ItemLocal
import com.jalberix.wialon.data.repository.item.toDomain
import com.jalberix.wialon.data.repository.session.SessionLocal
import com.jalberix.wialon.data.utils.ServerTime
import com.jalberix.wialon.data.utils.ServerTimeUtils
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.Sensor
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.domain.repository.HistoryRepository

import javax.inject.Inject

/**
 * Implements HistoryRepository by combining remote trip and history loads with locally stored
 * unit, session and app settings data.
 */
class HistoryDataRepository @Inject
constructor(private val eventsRemote: EventsRemote,
            private val historyRemote: HistoryRemote,
            private val itemLocal: ItemLocal,
            private val sessionLocal: SessionLocal,
            private val appSettingsLocal: AppSettingsLocal) :
        BaseRepository(), HistoryRepository {


    // Shared constants for unit conversion and speeding modes; FEET_IN_A_MILE and METERS_IN_KM are
    // divisors for track distance depending on the user's measure setting.
    companion object {
        const val METERS_IN_KM = 1000
        /**
         * 24 hours * 60 minutes * 60 seconds
         */
        const val SECONDS_IN_A_DAY = 24L * 60L * 60L
        /**
         * Besides being a mode code, this value is compared against the speed limit: fixed mode
         * together with a limit of 0 turns speedings off.
         */
        const val CODE_FIXED_SPEEDING_MODE = 0
        const val CODE_ROADS_SPEEDING_MODE = 1
        /**
         * Sent to the server by getCorrectSpeedingMode when fixed mode has a zero limit.
         */
        const val CODE_SPEEDINGS_OFF = -1
        const val FEET_IN_A_MILE = 5280
    }


    // Unit whose results are currently held in eventsMap; areEventsInCache clears the map whenever
    // a different unit is requested.
    private var currentUnitId = 0L
    // Cache of finished day lists keyed by offsetFromNow, so each day offset of the current unit
    // is built once until cleared.
    private val eventsMap = mutableMapOf<Int, List<UnitEvent>>()
    // Snapshot of fuel sensor id and calcFuel taken after the last build; a cached day is reused
    // only while the unit's fuel sensors still compare equal to it.
    private var lastFuelSensorStates: List<FuelSensorState>? = null

    // A data class so that lists of these compare by value in the cache check.
    private data class FuelSensorState(
            val sensorId: Long,
            val calcFuel: Int?
    )

    // Returns the sorted event list for the day offsetFromNow days back. It fetches trips,
    // synthesizes parkings, loads detailed history for a window around the day, enriches and
    // filters events, adds a header and stores the result in eventsMap.
    override fun loadHistoryEvents(unitId: Long, offsetFromNow: Int, speedingMode: Int?, speedLimit: Int?,
                                   speedingMinDuration: Int?, clearCache: Boolean): List<UnitEvent> {

        /**
         * A forced refresh drops every cached day, not just the requested one.
         */
        if (clearCache) {
            eventsMap.clear()
        }

        /**
         * areEventsInCache also resets the cache on a unit change, and it returns false for offset
         * 0, so today is rebuilt on every call. A change to any fuel sensor's calcFuel also forces
         * a rebuild.
         */
        if (areEventsInCache(unitId, offsetFromNow) && lastFuelSensorStates == getFuelSensorStates(unitId)) {
            return eventsMap[offsetFromNow]!!
        }

        /**
         * The same ServerTime value is reused for the day bounds, the current trip, the header and
         * per-event time, so all parts of one build agree on "now".
         */
        val serverTimeWithZone = sessionLocal.serverTimeWithZone
        val dayInterval = getDayInterval(serverTimeWithZone, offsetFromNow)
        val dayFromSeconds = dayInterval.first
        val dayToSeconds = dayInterval.second

        /**
         * Covers one day before and one after the requested day, so that trips crossing midnight
         * and the previous day's last trip are available.
         */
        val tripsFor3Days = getTripsFor3Days(unitId, dayFromSeconds, dayToSeconds)

        // last trip finished before this day, its end is used for the position of the first parking
        val lastPreviousDayTrip = getLastPreviousDayTrip(tripsFor3Days, dayFromSeconds)

        /**
         * createParkingEvents reads startedThisDay and finishedThisDay of the first and last
         * trips, so the flags must be set before parkings are added.
         */
        markTripsParkingsIgnitionsStartAndFinish(tripsFor3Days, dayFromSeconds, dayToSeconds)

        /**
         * Adds the synthesized parkings to tripsFor3Days in place and re-sorts it by start time.
         */
        addParkingEvents(tripsFor3Days, lastPreviousDayTrip, dayFromSeconds, dayToSeconds)

        /**
         * Second pass sets the flags on the newly created parkings, which the day filter below
         * relies on (it uses !!, so every trip and parking must carry them).
         */
        markTripsParkingsIgnitionsStartAndFinish(tripsFor3Days, dayFromSeconds, dayToSeconds)
        //trips of all three days
        val tripsNeededForInterval = tripsFor3Days
                .filter { it.type == STATE_TRIP }
                .toMutableList()

        //Get correct time intervals, border's trips may be from previous and next days
        val topAndBottomIntervalBorders = getTopAndBottomIntervalBorders(tripsNeededForInterval,
                dayFromSeconds, dayToSeconds)

        /**
         * Both values are non-null, because getTopAndBottomIntervalBorders falls back to the day
         * bounds.
         */
        val topIntervalBorderSeconds = topAndBottomIntervalBorders.first
        val bottomIntervalBorderSeconds = topAndBottomIntervalBorders.second

        //filtered events only for this day
        val filteredEvents = tripsFor3Days.filter { it.startedThisDay!! || it.finishedThisDay!! }

        /* if notification events should be shown in history */
        val isNeedToShowRegNotificationEvents = !sessionLocal.isLocalVersionLowerThan2204 &&
                appSettingsLocal.isShowNotificationEventsInHistory(sessionLocal.userId, UrlSource.mainApiUrl)

        /**
         * The history window spans from the start of any trip crossing the day start to the end of
         * any trip crossing the day end, widened by 108000 seconds on each side. The trip
         * intervals string is built only from this day's trips.
         */
        val eventLoader = historyRemote.loadHistory(
                unitId,
                topIntervalBorderSeconds!! - 108000,
                dayFromSeconds,
                bottomIntervalBorderSeconds!! + 108000,
                sessionLocal.measureUser,
                getDayIntervalForTotal(tripsFor3Days, dayFromSeconds, dayToSeconds),
                getCorrectSpeedingMode(speedingMode, speedLimit),
                getCorrectSpeedLimit(speedLimit),
                getFuelSensors(unitId),
                prepareTripsIntervalsForFuelString(filteredEvents.toDomainSimply().filter { it.type == STATE_TRIP }),
                sessionLocal.sid,
                isNeedToShowRegNotificationEvents
        )

        /**
         * Raw events gathered for the day before they are converted to domain events.
         */
        val events = mutableListOf<Event>()

        val llsEvents = eventLoader.llsAndSpeedingAndIgnitionEvents

        /**
         * Fuel level and theft events are filtered by fuel sensor inside this call; speeding and
         * ignition events are added as they are.
         */
        llsEvents?.let { addLlsSpeedingIgnitionEvents(unitId, events, llsEvents) }

        events.addAll(filteredEvents)

        /**
         * Marks the newly added ignitions so that later duration and header logic can tell whether
         * they cross midnight.
         */
        markTripsParkingsIgnitionsStartAndFinish(events, dayFromSeconds, dayToSeconds)

        /**
         * Attaches speedings to trips as child events; in road mode the speedings are also removed
         * from the flat list.
         */
        tryToAddSpeedingsToTrips(events, eventLoader.tripsAsSpeedings, speedingMode, speedLimit, speedingMinDuration)

        val domainEvents = events.toDomainSimply().toMutableList()

        /**
         * Only affects today (offset 0). It may rewrite the last parking and append a live trip
         * built from the unit's stored state.
         */
        addCurrentTripIfNeeded(unitId, offsetFromNow, domainEvents, events, serverTimeWithZone, dayToSeconds)

        /**
         * Must run before addTotalHeaderForIgnitions, which reads sensorName with !!.
         */
        addIgnitionSensorsNames(domainEvents, unitId)

        /**
         * When no trip touches the day, this call also moves ignition time into the parkings and
         * deletes the trip events.
         */
        val noTripsThisDay = defineIfIgnitionExistInTrips(domainEvents, dayFromSeconds, dayToSeconds)

        eventLoader.fuelConsumptionsByIntervals?.let {
            addFuelConsumptionIfNeeded(unitId, it, domainEvents)
        }
        /**
         * Adds ignitions that straddle the day end when the day closes with a parking.
         */
        handleBorderParkingIgnition(domainEvents, dayToSeconds, tripsFor3Days, events, unitId)

        /**
         * Registered events without a trigger type are dropped.
         */
        eventLoader.registeredEvents?.filter { it.triggerType != null }?.let { regEvents ->
            addRegisteredEvents(regEvents.toDomainSimply(), domainEvents)
        }

        /**
         * Drops events entirely before or after the day; events that merely overlap a border stay.
         */
        removeOutOfDayEvents(domainEvents, dayFromSeconds, dayToSeconds)

        /**
         * Header choice: a day without trips but with ignitions gets an ignition totals header. A
         * day made only of registered events gets its first one relabelled. A day without trips or
         * registered events gets the normal total header, as does any day with trips. A tripless
         * day with registered events mixed with other types gets no header.
         */
        if (noTripsThisDay
                && domainEvents.any { it.type == STATE_IGNITION }) {
            addTotalHeaderForIgnitions(domainEvents, dayFromSeconds, dayToSeconds)
        } else if (noTripsThisDay
                && domainEvents.none { it.type != STATE_REGISTERED_EVENT }
                && domainEvents.any { it.type == STATE_REGISTERED_EVENT }) {
            addTotalHeaderForRegisteredEvents(domainEvents, dayFromSeconds, dayToSeconds)
        } else if (noTripsThisDay
                && domainEvents.firstOrNull { it.type == STATE_REGISTERED_EVENT } == null
        ) {
            addTotalHeader(eventLoader.tripsByDayIntervalForTotal, domainEvents,
                    dayFromSeconds, dayToSeconds, offsetFromNow, serverTimeWithZone, sessionLocal.measureUser)
        } else if (!noTripsThisDay) {
            addTotalHeader(eventLoader.tripsByDayIntervalForTotal, domainEvents,
                    dayFromSeconds, dayToSeconds, offsetFromNow, serverTimeWithZone, sessionLocal.measureUser)
        }

        /**
         * Sets coordinates and server time on every event and on each trip child event.
         */
        setServerTimeToEvents(domainEvents, serverTimeWithZone)

        /**
         * Only these types get a timeDiff from their start second (0 when there is no start);
         * header events keep the timeDiff they were created with, which controls where they sort.
         */
        domainEvents.filter {
            it.type == STATE_TRIP
                    || it.type == STATE_PARKING
                    || it.type == STATE_SPEEDING
                    || it.type == STATE_IGNITION
                    || it.type == STATE_REGISTERED_EVENT
        }.forEach { it.timeDiff = it.from?.timeSec ?: 0 }

        /**
         * Child events of trips get the user's measure so their values are shown in the right
         * units.
         */
        domainEvents.filter { it.type == STATE_TRIP }.forEach {
            it.childEvents?.forEach { trip ->
                trip?.userMeasure = sessionLocal.measureUser
            }
        }

        if (domainEvents.size > 1) {
            // Stable sort, so events with equal timeDiff keep their current relative order.
            domainEvents.sortWith(compareBy { it.timeDiff })
        }

        /**
         * Caches under the offset even for today, although the today entry is never read back by
         * the cache check.
         */
        eventsMap[offsetFromNow] = domainEvents
        /**
         * Snapshot taken after the build, so the next call compares against the sensors that were
         * used here.
         */
        lastFuelSensorStates = getFuelSensorStates(unitId)
        return domainEvents
    }

    /**
     * @return true if there is no trip in day interval
     * */
    private fun defineIfIgnitionExistInTrips(domainEvents: MutableList<UnitEvent>, dayTimeFrom: Long, dayTimeTo: Long): Boolean {

        // A trip counts when its end or start second lies in [dayFrom + 1, dayTo). For example, a
        // trip ending exactly at dayFrom does not count, and neither does a trip that starts
        // before the day and ends after it.
        val noTripsForThisDay = !domainEvents.any {
            it.type == STATE_TRIP
                    && (((dayTimeFrom + 1) <= it.to?.timeSec!!
                    && it.to?.timeSec!! < dayTimeTo)
                    || ((dayTimeFrom + 1) <= it.from?.timeSec!!
                    && it.from?.timeSec!! < dayTimeTo))
        }
        // Parkings need their ignition durations before the trips are removed, because the header
        // for a tripless day is then built from ignitions.
        if (noTripsForThisDay) {
            addIgnitionDurationsToParkings(domainEvents)
            domainEvents.removeAll { it.type == STATE_TRIP }
        }
        return noTripsForThisDay
    }


    /**
     * When trip finishes on midnight next day has this tripline's ignition - it was parking this day
     * This parking will be assigned to next day with ignition event.
     * But if it was trip at all this day - no.
     * P.s. this ignition's duration will be calculated by the time it finished on next day,
     * but it started before this day's midnight, so we rewrite it's initial timeFrom to this day's 23.59:59.
     * It is not true but we catch difference only by milliseconds, so for user it will be the same.
     */
    private fun handleBorderParkingIgnition(domainEvents: MutableList<UnitEvent>, dayTimeTo: Long,
                                            tripsFor3Days: List<Event>, eventList: List<Event>, unitId: Long) {
        // Matches the closing parking that createParkingEvents stretches to the day end.
        val lastParking = domainEvents.firstOrNull { it.type == STATE_PARKING && it.to?.timeSec == dayTimeTo }
        // Here "no trips" means no trip ends after the day end, which differs from the in-day test
        // in defineIfIgnitionExistInTrips.
        val noTripsForThisDay = tripsFor3Days.none { it.type == STATE_TRIP && it.to?.timeSec!! > dayTimeTo }
        // Ignitions that start before the day end and finish after it.
        var ignitionEventToAdd = eventList.filter {
            it.type == STATE_IGNITION
                    && it.from?.timeSec!! < dayTimeTo
                    && it.to?.timeSec!! > dayTimeTo
        }.toDomainSimply().toMutableList()

        ignitionEventToAdd.forEach {
            if (lastParking != null
                    && it.from?.timeSec!! <= lastParking.from?.timeSec!!) {
                // An ignition that began no later than the last parking is clipped to start 1 ms
                // before the day end, so its shown duration covers only the next-day part, as the
                // note above explains.
                it.from?.timeMs = dayTimeTo * 1000 - 1
                it.ignitionStartedBeforeLastParking = true
            }
        }
        // Names are set even when the ignitions end up not being added.
        addIgnitionSensorsNames(ignitionEventToAdd, unitId)
        // The border ignitions are added only when the day ends with a parking and no trip runs
        // past midnight.
        if (lastParking != null && noTripsForThisDay) {
            if (ignitionEventToAdd.isNotEmpty()) {
                domainEvents.addAll(ignitionEventToAdd)
            }

        }
    }


    // For each ignition sensor of the unit, copies its name onto every ignition event with a
    // matching sensorId; events of unknown sensors keep their name unset.
    private fun addIgnitionSensorsNames(domainEvents: List<UnitEvent>, unitId: Long) {
        getIgnitionSensors(unitId)?.let {
            it.forEach { sensor ->
                domainEvents.forEach { event ->
                    if (event.type == STATE_IGNITION && event.sensorId == sensor.sensorId) {
                        event.sensorName = sensor.name
                    }
                }
            }
        }
    }

    private fun addTotalHeaderForRegisteredEvents(events: MutableList<UnitEvent>, dayTimeFrom: Long, dayTimeTo: Long) {
        // No new event is created: the first registered event is turned into the header by
        // changing its type, and nothing happens if none exists.
        events.firstOrNull { it.type == STATE_REGISTERED_EVENT }?.type = STATE_TOTAL_REGISTERED_EVENT
    }

    // Builds an ignition totals header for at most the first three sensors, grouped by sensorId in
    // first-seen order. Each sensor's total is summed from its ignitions clipped to the day.
    private fun addTotalHeaderForIgnitions(events: MutableList<UnitEvent>, dayTimeFrom: Long, dayTimeTo: Long) {
        val groupedIgnitions = mutableListOf<Triple<Long, String, Long>>()
        events.filter { it.type == STATE_IGNITION }.groupBy { it.sensorId }.values.take(3).forEach {
            var totalDuration = 0L
            it.forEach {
                val ignitionFrom = it.from?.timeSec!!
                val ignitionTo = it.to?.timeSec!!
                // Example: started yesterday and finished at dayFrom + 600 gives 600 seconds. An
                // ignition with from ≤ dayFrom and to ≥ dayTo that matches neither flag pair gets
                // the whole day.
                val duration = when {
                    // starts yesterday finishes today
                    it.startedThisDay == false && it.finishedThisDay == true -> ignitionTo - dayTimeFrom
                    // starts today finishes tomorrow
                    it.startedThisDay == true && it.finishedThisDay == false -> dayTimeTo - ignitionFrom
                    // default normal
                    it.from?.timeSec!! > dayTimeFrom || it.to?.timeSec!! < dayTimeTo -> ignitionTo - ignitionFrom
                    // lasts the whole day
                    else -> SECONDS_IN_A_DAY
                }

                totalDuration += duration
            }

            // Overlapping ignitions of one sensor can add up past a day, so the total is capped at
            // SECONDS_IN_A_DAY.
            if (totalDuration > SECONDS_IN_A_DAY) {
                totalDuration = SECONDS_IN_A_DAY
            }

            // Each triple holds the sensor id, name and seconds on.
            groupedIgnitions.add(Triple(it.first().sensorId!!, it.first().sensorName!!, totalDuration))
        }
        // The ignition totals are carried in the ignitionTotals field of the header event.
        val totalHeaderEvent = Event(STATE_TOTAL_IGNITION, null, Point(0, null, null), Point(0, null, null),
                ignitionTotals = groupedIgnitions)

        val domain = totalHeaderEvent.toDomain()
        events.add(domain)
    }

    // Sets ignitionDuration on every parking, from the ignitions of the first sensor group only; a
    // list without ignitions returns early and leaves parkings untouched.
    private fun addIgnitionDurationsToParkings(eventList: MutableList<UnitEvent>) {

        val ignitions = eventList.filter { it.type == STATE_IGNITION }.takeIf {
            it.isNotEmpty()
        } ?: return

        val ignitionsGroupedBySensorId = ignitions.groupBy { it.sensorId }

        // ignition duration within each parking, for the first ignition sensor only
        eventList.forEach { parking ->
            if (parking.type == STATE_PARKING) {
                var duration = 0L
                // Example: a parking from 1000 to 2000 and an ignition from 1500 to 2500 match
                // only the second case, adding 500 seconds.
                ignitionsGroupedBySensorId.entries.first().value.forEach {

                    if (it.from?.timeSec!! <= parking.from?.timeSec!!
                            && it.to?.timeSec!! >= parking.to?.timeSec!!) { //case: parking lasts within ignition
                        duration += parking.to?.timeSec!! - parking.from?.timeSec!!

                    }
                    if (it.from?.timeSec!! >= parking.from?.timeSec!!
                            && it.from?.timeSec!! < parking.to?.timeSec!!
                            && it.to?.timeSec!! >= parking.to?.timeSec!!) { //case: ignition starts during parking and lasts past its end
                        duration += parking.to?.timeSec!! - it.from?.timeSec!!

                    }
                    if (it.from?.timeSec!! <= parking.from?.timeSec!!
                            && it.to?.timeSec!! <= parking.to?.timeSec!!
                            && it.to?.timeSec!! > parking.from?.timeSec!!) { //case: ignition starts before parking and stops during it or at its end
                        duration += it.to?.timeSec!! - parking.from?.timeSec!!

                    }
                    if (it.from?.timeSec!! >= parking.from?.timeSec!!
                            && it.to?.timeSec!! <= parking.to?.timeSec!!) { //case: ignition lies within parking
                        duration += it.to?.timeSec!! - it.from?.timeSec!!
                    }

                }
                // Parkings that no ignition overlaps get 0.
                parking.ignitionDuration = duration
            }
        }

    }

    // Ignition sensors are recognised by the sensor type string; the unit must exist locally,
    // since getUnit's result is dereferenced directly.
    private fun getIgnitionSensors(unitId: Long) =
            itemLocal.getUnit(unitId).sensors?.filter { it.type == "engine operation" }

    // Fuel sensors are the unit's sensors of type "fuel level"; the result may be null when the
    // unit has no sensor list.
    private fun getFuelSensors(unitId: Long) =
            itemLocal.getUnit(unitId).sensors?.filter { it.type == "fuel level" }

    // Returns "from-to" of the day only when some trip crosses the day start or the day end,
    // otherwise null; the server uses it to return trip totals for that interval.
    private fun getDayIntervalForTotal(tripsFor2Days: List<Event>, dayTimeFrom: Long, dayTimeTo: Long): String? {
        val tripBehindDayFrom = findTopBorderTrip(tripsFor2Days, dayTimeFrom)
        return if (tripBehindDayFrom == null && findBottomBorderTrip(tripsFor2Days, dayTimeTo) == null) {
            null
        } else {
            "$dayTimeFrom-$dayTimeTo"
        }
    }

    // First trip, in list order, that starts strictly before the moment and ends strictly after
    // it.
    private fun findTopBorderTrip(events: List<Event>, timeFrom: Long) =
            events.firstOrNull { it.type == STATE_TRIP
                    && it.from?.timeSec!! < timeFrom
                    && it.to?.timeSec!! > timeFrom }

    // Same test as findTopBorderTrip, applied at the day end.
    private fun findBottomBorderTrip(events: List<Event>, timeTo: Long) =
            events.firstOrNull { it.type == STATE_TRIP
                    && it.from?.timeSec!! < timeTo
                    && it.to?.timeSec!! > timeTo }

    // Examples: mode 0 with limit 0 gives CODE_SPEEDINGS_OFF, a null mode gives
    // CODE_ROADS_SPEEDING_MODE, and any other mode passes through.
    private fun getCorrectSpeedingMode(speedingMode: Int?, speedLimit: Int?) =
        if (speedingMode == CODE_FIXED_SPEEDING_MODE && speedLimit == CODE_FIXED_SPEEDING_MODE) {
            CODE_SPEEDINGS_OFF
        } else {
            speedingMode ?: CODE_ROADS_SPEEDING_MODE
        }

    // Converts the limit sent to the server. A null limit becomes 0.0. When ajaxVersion is missing
    // or not numeric, it is treated as 0.0 and the limit is sent unchanged.
    private fun getCorrectSpeedLimit(speedLimit: Int?): Double {
        if (speedLimit == null) return 0.0

        val ajaxVersion = try {
            sessionLocal.ajaxVersion!!.toDouble()
        } catch (e: Exception) {
            0.0
        }

        // Only versions up to 1.285 with measure 1 or 2 scale the limit, for example 60 becomes
        // 96.56064; every other case sends the value as is.
        return if (ajaxVersion > 1.285 || ajaxVersion == 0.0) {
            speedLimit.toDouble()
        } else {
            when (sessionLocal.measureUser) {
                1,
                2 -> speedLimit * 1.609344
                else -> speedLimit.toDouble()
            }
        }
    }

    // Last event in list order whose end is before the day start; an event with no end counts as
    // ending at 0 and so qualifies.
    private fun getLastPreviousDayTrip(tripsFor2Days: List<Event>, timeFrom: Long) =
            tripsFor2Days.lastOrNull {
                (it.to?.timeSec ?: 0) < timeFrom
            }

    // Requests from one day before the day start to one day after the day end.
    private fun getTripsFor3Days(unitId: Long, timeFrom: Long, timeTo: Long) =
            historyRemote.loadTripsFor3Days(
                    unitId,
                    sessionLocal.measureUser,
                    timeFrom - SECONDS_IN_A_DAY,
                    timeTo + SECONDS_IN_A_DAY,
                    sessionLocal.sid
            )

    private fun getDayInterval(serverTime: ServerTime, offsetFromNow: Int): Pair<Long, Long> {
        // The interval array holds the day start at index 0 and the day end at index 1, both in
        // seconds.
        val eventInterval = ServerTimeUtils.getEventInterval(offsetFromNow, serverTime)
        val dayFromSeconds = eventInterval[0]
        val dayToSeconds = eventInterval[1]
        return Pair(dayFromSeconds, dayToSeconds)
    }

    // Also has side effects: a new unit id is stored and the cache is emptied. Only a non-zero
    // offset of the same unit can be a hit.
    private fun areEventsInCache(unitId: Long, offsetFromNow: Int): Boolean {
        if (currentUnitId != unitId) {
            currentUnitId = unitId
            eventsMap.clear()
        } else if (offsetFromNow != 0) {
            if (eventsMap.containsKey(offsetFromNow)) {
                return true
            }
        }
        return false
    }

    // Does nothing for an empty list. A non-null mode other than fixed, or a null mode, takes the
    // road speeding path.
    private fun tryToAddSpeedingsToTrips(eventList: MutableList<Event>, tripsAsSpeedings: List<Event>?,
                                         speedingMode: Int?, speedLimit: Int?, speedingMinDuration: Int?) {
        if (eventList.isNotEmpty()) {
            if (speedingMode != null && speedingMode == CODE_FIXED_SPEEDING_MODE) {

                // A zero limit in fixed mode means speedings are off, so trips get no speeding
                // children.
                if (speedLimit == CODE_FIXED_SPEEDING_MODE) return

                // Fixed mode requires both the limit and the minimum duration to be non-null.
                putFixedSpeedingsToTrips(tripsAsSpeedings, eventList, speedLimit!!, speedingMinDuration!!)

            } else {
                putRoadSpeedingsToTrips(eventList)
            }
        }
    }

    private fun addRegisteredEvents(regEvents: List<UnitEvent>, domainEvents: MutableList<UnitEvent>) {
        domainEvents.addAll(regEvents)
    }

    // Fuel level and theft events are kept only for fuel sensors whose calcFuel is not 0. If the
    // unit has no such sensor, all of these events are dropped.
    private fun addLlsSpeedingIgnitionEvents(unitId: Long, events: MutableList<Event>, llsSpeedingIgnitionEvents: List<Event>) {
        events.addAll(llsSpeedingIgnitionEvents.filter {
            it.type != STATE_LLS
                    && it.type != STATE_THEFT
        })

        val fuelSensorsIds = itemLocal.getUnit(unitId).sensors?.toDomain()
                ?.filter { it.type == "fuel level"
                        && it.calcFuel != 0
                }?.map { it.sensorId }

        val llsAndTheftEvents = llsSpeedingIgnitionEvents.filter {
            it.type == STATE_LLS
                    || it.type == STATE_THEFT
        }

        fuelSensorsIds.takeIf {
            it?.isNotEmpty() ?: false
        }?.run {
            events.addAll(llsAndTheftEvents.filter {
                this.contains(it.sensorId)
            })
        }

    }

    // Applies the same calcFuel filter to the consumption results of each trip interval. When no
    // sensor qualifies, no consumption is attached.
    private fun addFuelConsumptionIfNeeded(unitId: Long, fuelConsumptionsByInterval: List<Pair<Interval,
            List<Event>>>, domainEvents: MutableList<UnitEvent>) {

        val fuelSensorsIds = itemLocal.getUnit(unitId).sensors?.toDomain()
                ?.filter { it.type == "fuel level"
                        && it.calcFuel != 0
                }?.map { it.sensorId }

        fuelSensorsIds.takeIf { it?.isNotEmpty() ?: false }?.run {

            val upgradedList = fuelConsumptionsByInterval.map { interval ->

                Pair(interval.first, interval.second.filter {
                    this.contains(it.sensorId)
                })
            }

            addFuelConsumptions(upgradedList, domainEvents)
        }
    }

    // Stamps each speeding with the fixed limit. Each trip then gets as children the speedings
    // inside it that last at least speedingMinDuration seconds: with a minimum of 30, a speeding
    // from 100 to 125 is dropped.
    private fun putFixedSpeedingsToTrips(tripsAsSpeedings: List<Event>?, eventList: List<Event>,
                                         speedLimit: Int, speedingMinDuration: Int) {
        tripsAsSpeedings?.forEach { speeding ->
            speeding.limit = speedLimit
        }

        eventList.forEach {
            if (it.type == STATE_TRIP) {
                // Replaces any existing children of the trip, and the result is null when no
                // speedings were loaded.
                it.childEvents = tripsAsSpeedings?.filter { speeding ->
                    speedingIsInTrip(it, speeding)
                            && speeding.to!!.timeSec!! - speeding.from!!.timeSec!! >= speedingMinDuration
                }
            }
        }
    }

    // For each trip interval, finds the first event starting at the interval's start second. It
    // adds at most one consumption child to that event, carrying the fuel used per distance, and
    // re-sorts its children by start.
    private fun addFuelConsumptions(fuelConsumptionsByIntervals: List<Pair<Interval, List<Event>>>,
                                    domainEvents: MutableList<UnitEvent>) {
        fuelConsumptionsByIntervals.forEach {

            val tripToInsert = domainEvents.firstOrNull { trip ->
                trip.from?.timeSec == it.first.timeFrom
            }
            val tripToInsertChildren = if (tripToInsert?.childEvents?.isNotEmpty() == true) {
                tripToInsert.childEvents?.toMutableList()
            } else {
                mutableListOf<UnitEvent?>()
            }

            val childEvents = it.second.childEventsToDomain()
            var fuelSum = 0.0
            childEvents.forEach {
                fuelSum += it?.totalConsumption ?: 0.0
            }

            val measureUser = sessionLocal.measureUser

            val distanceWithTrackMeasure = if (measureUser == 1 || measureUser == 2) {
                FEET_IN_A_MILE
            } else {
                METERS_IN_KM
            }

            // An unmatched interval yields distance 0.
            val distanceInDesiredUnits = tripToInsert?.distance?.toDouble()?.div(distanceWithTrackMeasure) ?: 0.0

            // For measure 0 or 3: 50000 m is 50 units, and with 5 litres used, 100 / (50 / 5) = 10
            // per 100 units. For measure 1 or 2: 264000 / 5280 = 50, and 50 / 5 = 10 distance per
            // unit of fuel.
            val consumptionPerDistance = when {
                measureUser == 0 -> {
                    100 / (distanceInDesiredUnits / fuelSum)
                }
                measureUser == 1 || measureUser == 2 -> {
                    (distanceInDesiredUnits / fuelSum)
                }
                measureUser == 3 -> {
                    100 / (distanceInDesiredUnits / fuelSum)
                }
                else -> 0.0
            }

            // Consumption of 0.5 or less is not shown; the first child event carries the figure
            // for all sensors.
            val childEventWithFuelSum = if (childEvents.isNotEmpty() && fuelSum > 0.5) {
                childEvents.first()
            } else {
                null
            }

            childEventWithFuelSum?.let {
                it.consumptionPerDistance = consumptionPerDistance
                it.userMeasure = measureUser
                tripToInsertChildren?.add(it)
            }

            tripToInsertChildren?.forEach {
                it?.userMeasure = measureUser
            }

            if (tripToInsertChildren != null && tripToInsertChildren.size > 1) {
                tripToInsertChildren.sortWith(compareBy { it?.from?.timeMs })
            }
            // Even with no consumption added, the matched event's children are replaced by the
            // copied list, which now carries the user's measure.
            tripToInsert?.childEvents = tripToInsertChildren
        }
    }


    // Joins trips as "from-to" second pairs separated by "|", for example "100-200|300-400"; an
    // empty list gives an empty string.
    private fun prepareTripsIntervalsForFuelString(trips: List<UnitEvent>): String {
        var response = ""
        trips.forEachIndexed { index, it ->

            response += it.from?.timeSec.toString() + "-" + it.to?.timeSec.toString()
            if (index != trips.size - 1) {
                response += "|"
            }
        }
        return response

    }

    // Extends the day outward to the start of a trip crossing midnight at the top and the end of
    // one crossing it at the bottom, otherwise keeps the day bounds.
    private fun getTopAndBottomIntervalBorders(tripsFor3Days: List<Event>, ourFrom: Long, ourTo: Long): Pair<Long?, Long?> {
        val topTrip = findTopBorderTrip(tripsFor3Days, ourFrom)
        val bottomTrip = findBottomBorderTrip(tripsFor3Days, ourTo)

        val topIntervalBorderInSeconds = topTrip?.from?.timeSec ?: ourFrom
        val bottomIntervalBorderInSeconds = bottomTrip?.to?.timeSec ?: ourTo
        return Pair(topIntervalBorderInSeconds, bottomIntervalBorderInSeconds)
    }

    // startedThisDay accepts a start at either bound. finishedThisDay requires dayFrom + 1 ≤ end ≤
    // dayTo, so a trip ending exactly at dayFrom counts as finishing outside the day. Trips,
    // parkings and ignitions must have both points.
    private fun markTripsParkingsIgnitionsStartAndFinish(eventList: List<Event>, dayFrom: Long, dayTo: Long) {

        eventList.forEach {
            if (it.type == STATE_TRIP || it.type == STATE_PARKING || it.type == STATE_IGNITION) {
                val timeWhenStarted = it.from?.timeSec!!
                it.startedThisDay = dayFrom <= timeWhenStarted && timeWhenStarted <= dayTo
                val timeWhenStopped = it.to?.timeSec!!
                it.finishedThisDay = !(((dayFrom + 1) > timeWhenStopped || timeWhenStopped > dayTo))
            }
        }

    }

    // The list is sorted by start milliseconds once the parkings are added, so later passes see
    // chronological order.
    private fun addParkingEvents(eventList: MutableList<Event>, lastPreviousDayTrip: Event?, dayTimeFrom: Long, dayTimeTo: Long) {
        val parkingEvents = createParkingEvents(eventList, lastPreviousDayTrip, dayTimeFrom, dayTimeTo)
        eventList.addAll(parkingEvents)

        if (eventList.size > 1) {
            eventList.sortWith(compareBy { it.from?.timeMs })
        }
    }

    // Each trip takes as children the speeding events lying within its time span. Those speedings
    // are then removed from the flat list, so they appear only nested under their trips.
    private fun putRoadSpeedingsToTrips(eventList: MutableList<Event>) {
        eventList.forEach { trip ->
            if (trip.type == STATE_TRIP) {
                trip.childEvents = eventList.filter {
                    speedingIsInTrip(trip, it)
                }
            }
        }

        eventList.filter { it.type == STATE_TRIP }.forEach { trip ->
            eventList.removeAll { speedingIsInTrip(trip, it) }
        }
    }

    // A speeding belongs to a trip when it starts no earlier and ends no later than the trip, in
    // milliseconds.
    private fun speedingIsInTrip(trip: Event, speeding: Event?) =
            speeding?.type == STATE_SPEEDING
                    && speeding.from?.timeMs!! >= trip.from?.timeMs!!
                    && speeding.to?.timeMs!! <= trip.to?.timeMs!!

    // Track of the unit's current movement, fetched only for state 1 or 2 from the state's start
    // to its end in seconds. Any failure, including a message without coordinates, yields an empty
    // track.
    private fun getStateTrack(lastState: UnitState?): List<Position> {
        return try {

            if (lastState == null || lastState.state != 1 && lastState.state != 2) {
                return emptyList()
            }

            val fromSeconds = lastState.from?.timeMs?.div(1000)
            val toSeconds = lastState.to?.timeMs?.div(1000)
            if (fromSeconds == null || toSeconds == null) {
                return emptyList()
            }

            // Message y is passed as the first Position argument and x as the second.
            eventsRemote.getPacketMessages(lastState.id, sessionLocal.sid, fromSeconds, toSeconds)
                    .map { Position(it.y!!, it.x!!) }

        } catch (e: Exception) {
            emptyList()
        }
    }

    // Removes events that end before the day or start after it; an event missing a point is judged
    // only by the point it has.
    private fun removeOutOfDayEvents(domainEvents: MutableList<UnitEvent>, dayTimeFrom: Long, dayTimeTo: Long) {
        domainEvents.removeAll {
            val from = it.from?.timeSec
            val to = it.to?.timeSec
            (to != null && to < dayTimeFrom) || (from != null && from > dayTimeTo)
        }
    }

    private fun setServerTimeToEvents(filteredEvents: List<UnitEvent>, serverTime: ServerTime) {
        filteredEvents.forEach {
            // Each event and each child gets coordinates from its start point and server time for
            // its own moment, so the time zone offset is the one in effect at that moment.
            addTimeToEvent(it, serverTime)
            it.childEvents?.forEach { child ->
                addTimeToEvent(child!!, serverTime)
            }
        }
    }

    private fun addTimeToEvent(it: UnitEvent, serverTime: ServerTime) {
        it.longitude = it.from?.longitude
        it.latitude = it.from?.latitude
        // Uses the start time, falling back to the end; with neither, the build's ServerTime is
        // used as is.
        val resultTimeMs = it.from?.timeMs ?: it.to?.timeMs
        val time = if (resultTimeMs != null) {
            sessionLocal.getServerTimeWithDstZone(resultTimeMs)
        } else {
            serverTime
        }
        it.serverTime = com.jalberix.wialon.domain.entities.ServerTime(time.time, time.timeZone)
    }


    // Appends the total header. The header holds the day's driving time clipped to the day, the
    // distance with its unit label, the remaining non-driving time, the track points and the day's
    // date. An empty list gets a bare STATE_TOTAL header with only the date.
    private fun addTotalHeader(tripsByDayIntervalForTotal: List<Event>?, events: MutableList<UnitEvent>,
                               ourFrom: Long, ourTo: Long, offsetFromNow: Int,
                               serverTime: ServerTime, userMeasure: Int) {

        if (events.isNotEmpty()) {

            var intervalInSeconds = 0L
            val positions = mutableListOf<Position>()
            var distanceMeasure = ""
            for (event in events) {
                if (event.type == STATE_TRIP) {
                    val startTime: Long = event.from?.timeSec!!
                    val finishTime: Long = event.to?.timeSec!!
                    // Example: a trip starting at ourTo - 1800 that finishes tomorrow adds 1800
                    // seconds. A trip that both started and finished outside the day adds a whole
                    // day.
                    intervalInSeconds += when {
                        // starts today finishes tomorrow
                        event.startedThisDay == true && event.finishedThisDay == false -> ourTo - startTime
                        // starts yesterday finishes today
                        event.startedThisDay == false && event.finishedThisDay == true -> finishTime - ourFrom
                        // starts yesterday finishes tomorrow
                        event.startedThisDay == false && event.finishedThisDay == false -> SECONDS_IN_A_DAY
                        // default normal
                        else -> finishTime - startTime
                    }
                }
            }
            var totalDistanceWithoutMeasure = 0.0

            //if some trip crosses a border of the day
            val firstTripStartsYesterday = events.firstOrNull {
                (it.type == STATE_TRIP && it.startedThisDay == false)
                        || (it.type == STATE_TRIP && it.finishedThisDay == false)
            }

            // When a trip crosses midnight, distance and track come from the server totals for the
            // day interval instead of the local trips. Today's live trip is added separately,
            // being the last event when it exists.
            if (firstTripStartsYesterday != null) {
                val tripsFor2Days = tripsByDayIntervalForTotal?.toDomainSimply()
                tripsFor2Days?.forEach {
                    if (it.type == STATE_TRIP && it.from != null && it.to != null) {
                        totalDistanceWithoutMeasure += it.distance!!
                        if (distanceMeasure.isEmpty()) {
                            // The unit label is the second space-separated word of the first
                            // trip's formatted distance.
                            distanceMeasure = it.distanceWithMetrics!!.split(" ")[1]
                        }
                        positions.addAll(it.track)
                    }
                }

                //current trip of today
                if (offsetFromNow == 0
                        && events.last().type == STATE_TRIP) {
                    events.last().let {

                        totalDistanceWithoutMeasure += it.distance!!
                        if (distanceMeasure.isEmpty()) {
                            distanceMeasure = it.distanceWithMetrics!!.split(" ")[1]
                        }
                        positions.addAll(it.track)
                    }
                }
            } else {
                events.forEach {
                    if (it.type == STATE_TRIP && it.from != null) {
                        totalDistanceWithoutMeasure += it.distance!!
                        if (distanceMeasure.isEmpty()) {
                            distanceMeasure = it.distanceWithMetrics!!.split(" ")[1]
                        }
                        positions.addAll(it.track)
                    }
                }
            }

            val distanceWithTrackMeasure = if (userMeasure == 1 || userMeasure == 2) FEET_IN_A_MILE else METERS_IN_KM
            val distanceInDesiredUnits = totalDistanceWithoutMeasure / distanceWithTrackMeasure
            // Values of 10 or more are shown without decimals, smaller ones with two: 12345 m
            // under measure 0 becomes 12.345 and is shown as "12".
            val pattern = if (distanceInDesiredUnits >= 10) {
                "%.0f"
            } else {
                "%.2f"
            }

            // today: minutes passed since the day start minus one,
            // other days: minutes in 24 h.
            val eventTotalLastsInMinutes = if (offsetFromNow == 0) {
                // Minutes of today passed so far, minus one.
                ServerTimeUtils.getTodayLastsMinutes(serverTime) - 1
            } else {
                1440L
            }

            val totalHeaderEvent = Event(STATE_TOTAL, null, Point(0, null, null), Point(0, null, null),
                    distanceWithMetrics = pattern.format(distanceInDesiredUnits) + " " + distanceMeasure)

            // For a past day with 7200 seconds of trips, the first value is (1440 - 120) * 60 *
            // 1000 = 79200000 ms and the second is 7200000 ms.
            val domain: UnitEvent = totalHeaderEvent.toDomain((eventTotalLastsInMinutes - intervalInSeconds / 60)
                    * 60 * 1000, intervalInSeconds * 1000, trackPoints = positions)
            domain.currentDay = ServerTimeUtils.getDayDate(offsetFromNow, serverTime.timeInMs).time
            events.add(domain)


        } else {
            val totalHeaderEvent = Event(STATE_TOTAL)

            val totalUnitHeader = totalHeaderEvent.toDomain()
            totalUnitHeader.currentDay = ServerTimeUtils.getDayDate(offsetFromNow, serverTime.timeInMs).time
            events.add(totalUnitHeader)
        }
    }

    // Creates a parking between every pair of consecutive trips, taking pairs in the list order
    // given. It then sorts the list and adds an opening parking before a first trip that started
    // this day and a closing parking after a last trip that finished this day.
    private fun createParkingEvents(eventList: MutableList<Event>, lastPreviousDayTrip: Event?,
                                    dayTimeFrom: Long, dayTimeTo: Long): List<Event> {
        val parkingList = ArrayList<Event>()

        eventList.forEachIndexed { firstIndex, trip ->
            val secondIndex = firstIndex + 1
            if (trip.type == STATE_TRIP && eventList.size > secondIndex) {
                if (eventList[secondIndex].type == STATE_TRIP) {
                    val parking = Event(STATE_PARKING, null, trip.to, eventList[secondIndex].from)
                    parkingList.add(parking)
                }
            }
        }

        if (eventList.size > 1) {
            eventList.sortWith(compareBy { it.from?.timeMs })
        }

        val firstTripFiltered = eventList.firstOrNull { it.type == STATE_TRIP }

        if (firstTripFiltered != null && firstTripFiltered.startedThisDay == true) {
            // The opening parking starts 1 ms before the day start and ends 1 ms before the first
            // trip. A zero coordinate on the first trip falls back to the previous day's last trip
            // end.
            val parking = Event(STATE_PARKING, null, Point(dayTimeFrom * 1000 - 1,
                    if (firstTripFiltered.from?.y == 0.0) lastPreviousDayTrip?.to?.y else {
                        firstTripFiltered.from?.y
                    },
                    if (firstTripFiltered.from?.x == 0.0) lastPreviousDayTrip?.to?.x else {
                        firstTripFiltered.from?.x
                    }),
                    Point(firstTripFiltered.from?.timeMs?.minus(1), firstTripFiltered.from?.y,
                            firstTripFiltered.from?.x),
                    startedThisDay = false)
            // Marks an opening parking that has no earlier trip in the three-day window.
            parking.firstAfterNothing = lastPreviousDayTrip == null
            parkingList.add(parking)
        }
        val lastTripFiltered = eventList.lastOrNull { it.type == STATE_TRIP }

        if (lastTripFiltered != null && lastTripFiltered.finishedThisDay == true) {
            // The closing parking runs from the last trip's end to the day end, at the trip's
            // final position.
            val parking = Event(STATE_PARKING, null, Point(lastTripFiltered.to?.timeMs, lastTripFiltered.to?.y,
                    lastTripFiltered.to?.x),
                    Point(dayTimeTo * 1000, lastTripFiltered.to?.y, lastTripFiltered.to?.x))
            parking.noTripsFurther = true
            parkingList.add(parking)
        }

        return parkingList
    }

    // For today only, updates the history with the unit's stored current state. A state other than
    // 1 or 2 extends the trailing parking to now. State 1 or 2 cuts the last parking at the state
    // start and appends a live trip, or just appends that trip when there are no parkings.
    private fun addCurrentTripIfNeeded(unitId: Long, offsetFromNow: Int, domainEvents: MutableList<UnitEvent>, events: List<Event>, serverTime: ServerTime, ourTo: Long?) {
        val lastState = itemLocal.getUnitState(unitId)
        val stateTrack = getStateTrack(lastState)
        // Falls back to 0 when the unit has no stored state start.
        val lastTripStartTime = lastState?.from?.timeMs ?: 0L
        if (lastState != null && offsetFromNow == 0) {

            domainEvents.firstOrNull { it.type == STATE_PARKING }?.also {

                val indexOfLastParking = domainEvents.indexOfLast { it.type == STATE_PARKING }
                val lastParking = domainEvents[indexOfLastParking]

                if (lastState.state != 1 && lastState.state != 2) {

                    // The last list element is replaced with a copy of the last parking, ending at
                    // ourTo, whose duration is measured to server now: a parking that started an
                    // hour ago gets 3600 seconds.
                    domainEvents[domainEvents.size - 1] = UnitEvent(
                            from = lastParking.from,
                            to = Point(ourTo!! * 1000).toDomain(),
                            formattedValue = lastParking.formattedValue,
                            customValue = lastParking.customValue,
                            avgSpeedWithMetrics = lastParking.avgSpeedWithMetrics,
                            distanceWithMetrics = lastParking.distanceWithMetrics,
                            maxSpeedWithMetrics = lastParking.maxSpeedWithMetrics,
                            type = lastParking.type,
                            lastsInSeconds = (serverTime.timeInMs - (lastParking.from?.timeMs ?: 0)) / 1000,
                            trackPoints = lastParking.track
                    )
                } else {

                    // The last parking now ends where the current movement began.
                    domainEvents[indexOfLastParking] = UnitEvent(
                            from = lastParking.from,
                            to = lastState.from!!.toDomain(),
                            type = lastParking.type,
                            lastsInSeconds = (lastTripStartTime - (lastParking.from?.timeMs ?: 0)) / 1000
                    )

                    val lastTripFrom = lastState.from?.toDomain()
                    val lastTripTo = lastState.to?.toDomain()

                    // The live trip takes its speeding children from speedings that start after it
                    // does; lastsInSeconds is clamped at 0 if the state start is ahead of server
                    // time.
                    domainEvents.add(UnitEvent(
                            from = lastTripFrom,
                            to = lastTripTo,
                            avgSpeedWithMetrics = lastState.avgSpeedWithMetrics,
                            distanceWithMetrics = lastState.distanceWithMetrics,
                            maxSpeedWithMetrics = addMetricsToSpeed(lastState.maxSpeed, lastState.avgSpeedWithMetrics),
                            distance = lastState.distance,
                            type = STATE_TRIP,
                            lastsInSeconds = if (serverTime.timeInMs - lastTripStartTime > 0L) {
                                (serverTime.timeInMs - lastTripStartTime) / 1000
                            } else 0L,
                            trackPoints = stateTrack,
                            currentTrip = true,
                            childEvents = events.filter {
                                it.type == STATE_SPEEDING
                                        && it.from?.timeMs!! > lastTripFrom?.timeMs!!
                            }.childEventsToDomain()
                    ))
                }
            }

        }

        //if there are no parkings
        if (lastState != null && offsetFromNow == 0) {

            // A day without parkings can still end in a live trip, so it is appended here as well.
            val parking = domainEvents.firstOrNull { it.type == STATE_PARKING }

            if (parking == null) {
                if (lastState.state == 1 || lastState.state == 2) {
                    val lastTripFrom = lastState.from?.toDomain()
                    val lastTripTo = lastState.to?.toDomain()

                    domainEvents.add(UnitEvent(from = lastTripFrom,
                            to = lastTripTo,
                            avgSpeedWithMetrics = lastState.avgSpeedWithMetrics,
                            distanceWithMetrics = lastState.distanceWithMetrics,
                            maxSpeedWithMetrics = addMetricsToSpeed(lastState.maxSpeed, lastState.avgSpeedWithMetrics),
                            distance = lastState.distance,
                            type = STATE_TRIP,
                            lastsInSeconds = if (serverTime.timeInMs - (lastState.from?.timeMs
                                            ?: 0L) > 0L) {
                                (serverTime.timeInMs - (lastState.from?.timeMs
                                        ?: 0L)) / 1000
                            } else 0L,
                            trackPoints = stateTrack,
                            currentTrip = true,
                            childEvents = events.filter {
                                it.type == STATE_SPEEDING
                                        && it.from?.timeMs!! > lastTripFrom?.timeMs!!
                            }.childEventsToDomain()))
                }

            }
        }

        // remove trips duplicating the current trip
        domainEvents.filter { it.type == STATE_TRIP }.forEach { trip ->
            domainEvents.removeAll {
                // Identity check keeps the current trip itself while removing any loaded trip with
                // the same start second, so the live trip replaces its finished-trip copy.
                it !== trip
                        && it.type == STATE_TRIP
                        && trip.currentTrip == true
                        && it.from?.timeSec == trip.from?.timeSec
            }
        }
    }

    // Id and calcFuel of each fuel level sensor, used to detect sensor changes between calls; null
    // when the unit has no sensors.
    private fun getFuelSensorStates(unitId: Long): List<FuelSensorState>? =
            itemLocal.getUnit(unitId).sensors?.toDomain()?.filter {
                it.type == "fuel level"
            }?.map { sensor ->
                sensor.toFuelSensorState()
            }

    private fun Sensor.toFuelSensorState() =
            FuelSensorState(sensorId, calcFuel)

}
