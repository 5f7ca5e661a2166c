/*
 * Converts remote history records (trips, speedings, ignition periods, fuel summaries, Lls
 * intervals and registered events) into the shared Event model, each tagged with an Event state
 * constant. Trip, speeding, ignition and Lls endpoints go through Point.toData, and registered
 * events build their points the same way, so times become the remote values times 1000. The
 * map-based variants repeat the single-item mappings and add the map key as sensorId. triggerType
 * is set only for registered events.
 */
package com.jalberix.wialon.remote.mapper

import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.data.model.TriggerType
import com.jalberix.wialon.data.model.item.Point
import com.jalberix.wialon.remote.model.FuelSensorSummary
import com.jalberix.wialon.remote.model.Ignition
import com.jalberix.wialon.remote.model.Lls
import com.jalberix.wialon.remote.model.Speeding
import com.jalberix.wialon.remote.model.Trip
import com.jalberix.wialon.remote.parser.history.RegisteredEvent

internal fun List<Trip>.tripsToData() = this.map { it.toData() }

internal fun Trip.toData(): Event = Event(
        Event.STATE_TRIP,
        null,
        from = from.toData(),
        to = to.toData(),
        maxSpeed = maxSpeed,
        currSpeed = currSpeed,
        avgSpeed = avgSpeed,
        avgSpeedWithMetrics = format?.avg_speed,
        distance = distance,
        distanceWithMetrics = format?.distance,
        odometer = odometer,
        course = course,
        altitude = altitude,
        track = track,
        triggerType = null
)

internal fun Speeding.toData(): Event = Event(
        Event.STATE_SPEEDING,
        from = from.toData(),
        to = to.toData(),
        maxSpeed = maxSpeed,
        maxSpeedWithMetrics = format?.max_speed,
        limit = limit,
        limitWithMetrics = format?.limit,
        track = track,
        triggerType = null
)

/**
 * Makes a speeding event from a trip. The formatted maximum speed is always labelled km/h,
 * whatever the trip's format says, and no limit is set.
 */
internal fun Trip.toSpeedingData() = Event(
        Event.STATE_SPEEDING,
        from = from.toData(),
        to = to.toData(),
        maxSpeed = maxSpeed,
        maxSpeedWithMetrics = "$maxSpeed km/h",
        track = track,
        triggerType = null
)

internal fun Ignition.toData(): Event = Event(
        Event.STATE_IGNITION,
        from = from.toData(),
        to = to.toData(),
        sensorId = sensorId,
        triggerType = null
)

/**
 * Net consumption subtracts fillings, which count as 0.0 when null. For example, consumption 50.0
 * with sumFillings 20.0 gives 30.0, and a null consumption stays null.
 */
internal fun FuelSensorSummary.toData(): Event = Event(
        Event.FUEL_CONSUMPTION,
        fuelInitialValue = initialValue,
        fuelFinalValue = finalValue,
        fuelConsumption = consumption?.minus(sumFillings ?: 0.0),
        triggerType = null
)

/**
 * A null summary becomes a null event, so the list keeps its size and positions.
 */
internal fun List<FuelSensorSummary?>.toData() = this.map { it?.toData() }

/**
 * The map key is the sensor id; the net consumption rule matches FuelSensorSummary.toData.
 */
internal fun Map<Long, FuelSensorSummary>.toFuelEventData() =
        this.map { (k, v) ->
            Event(
                    Event.FUEL_CONSUMPTION,
                    sensorId = k,
                    fuelInitialValue = v.initialValue,
                    fuelFinalValue = v.finalValue,
                    fuelConsumption = v.consumption?.minus(v.sumFillings ?: 0.0),
                    triggerType = null
            )
        }

/**
 * A filled value of zero or more marks a fill and a negative one marks a theft. The formatted
 * value comes from the matching format field, so filled 0 counts as a fill.
 */
internal fun Lls.toData(): Event = Event(
        if (filled >= 0) Event.STATE_LLS else Event.STATE_THEFT,
        null,
        from = from.toData(),
        to = to.toData(),
        formattedValue = if (filled >= 0) format?.filled else format?.theft,
        timeDiff = timeDiff,
        latDiff = latDiff,
        lonDiff = lonDiff,
        filled = filled,
        triggerType = null
)

/**
 * Flattens every sensor's list into one list in map order, and each event carries its sensor id.
 */
internal fun Map<Long, List<Lls>>.toLLsEventData() =
        this.flatMap { (id, llsList) ->
            llsList.map {
                Event(
                        if (it.filled >= 0) Event.STATE_LLS else Event.STATE_THEFT,
                        null,
                        from = it.from.toData(),
                        to = it.to.toData(),
                        formattedValue = if (it.filled >= 0) it.format?.filled else it.format?.theft,
                        timeDiff = it.timeDiff,
                        latDiff = it.latDiff,
                        lonDiff = it.lonDiff,
                        filled = it.filled,
                        sensorId = id,
                        triggerType = null
                )
            }
        }

/**
 * The one timestamp t is used for both ends, so the event has zero duration, and a null t gives
 * null times. triggerType is the first TriggerType whose value matches, or null when none matches
 * or p is null.
 */
internal fun RegisteredEvent.toData() = Event(
        type = Event.STATE_REGISTERED_EVENT,
        from = Point(time = t?.let { it * 1000L }, lat = y, lng = x),
        to = Point(time = t?.let { it * 1000L }, lat = y, lng = x),
        triggerType = TriggerType.values().firstOrNull { it.value == p?.avlTriggerType },
        text = et
)
