/*
 * Converts data-layer models (command templates and fields, locations, points, unit states and
 * events) into domain entities through extension functions. Events pass through one of two
 * builders: ordinary events get parking and trip times plus nested child events, while speeding
 * events and child events get speed-limit and fuel fields instead. Both builders turn the event's
 * encoded track string into positions with parseTrack unless positions are passed in. Speed
 * strings borrow their unit from another metric string through addMetricsToSpeed.
 */
package com.jalberix.wialon.data.mapper

import com.jalberix.wialon.data.model.CommandData
import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.data.model.LocationData
import com.jalberix.wialon.data.model.UnitEventModel
import com.jalberix.wialon.data.model.item.Point as DataPoint
import com.jalberix.wialon.data.model.item.UnitState as DataUnitState
import com.jalberix.wialon.data.repository.command.CommandTemplateData
import com.jalberix.wialon.data.repository.command.FieldData
import com.jalberix.wialon.data.utils.ServerTime
import com.jalberix.wialon.domain.entities.Location
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.domain.interactor.commands.Command
import com.jalberix.wialon.domain.interactor.commands.CommandTemplate
import com.jalberix.wialon.domain.interactor.commands.Field

fun CommandTemplateData.toDomain(): CommandTemplate =
        CommandTemplate(type = type).apply {
            fields.addAll(this@toDomain.fields.map { it.toDomain() })
        }

fun FieldData.toDomain(): Field =
        Field(
                label = label, type = type, title = title,
                defaultValue = defaultValue, validate = validate,
                min = min, max = max, maxLength = maxLength,
                required = required, value = value
        )

fun LocationData.toDomain(): Location =
        Location(latitude = latitude, longitude = longitude).apply {
            altitude = this@toDomain.altitude
            speed = this@toDomain.speed
            bearing = this@toDomain.bearing
        }

fun Collection<CommandData>.toDomainCommand(): List<Command> =
        map { it.toDomain() }

/**
 * Null name, type, connection type and params become empty strings. The template is converted only
 * when the caller supplies one.
 */
fun CommandData.toDomain(template: CommandTemplateData? = null): Command =
        Command(
                name = name ?: "", commandType = commandType ?: "", connectionType = connectionType ?: "",
                access = accessLevel, params = params ?: "",
                template = template?.toDomain()
        )

/**
 * y and x are passed by position, so their order must match the domain Point constructor.
 */
fun DataPoint.toDomain(): com.jalberix.wialon.domain.entities.Point =
        com.jalberix.wialon.domain.entities.Point(
                timeMs, y, x
        )


fun DataUnitState.toDomain(serverTime: ServerTime): UnitState =
        UnitState(
                from = from?.toDomain(), to = to?.toDomain(),
                state = this.state, ignition = this.ignition,
                maxSpeed = this.maxSpeed, currSpeed = this.currSpeed,
                avgSpeed = this.avgSpeed, avgSpeedWithMetrics = this.avgSpeedWithMetrics,
                distance = this.distance, distanceWithMetrics = this.distanceWithMetrics,
                odometer = this.odometer, course = this.course,
                altitude = this.altitude,
                serverTime = com.jalberix.wialon.domain.entities.ServerTime(serverTime.time, serverTime.timeZone)
        )

fun Collection<UnitEventModel>.toDomain(): List<UnitEvent> =
        map{it.toDomain()}

fun Collection<Event>.toDomainSimply(): List<UnitEvent> =
        map {
            if (it.type != Event.STATE_SPEEDING) {
                it.toDomain()
            } else {
                it.childEventToDomain()
            }
        }

/**
 * Returns null if either argument is null. Otherwise it joins speed with the second
 * space-separated token of speedWithMetrics: 90 with "45 km/h" gives "90 km/h".
 */
fun addMetricsToSpeed(speed: Int?, speedWithMetrics: String?) : String? {
    if (speed == null || speedWithMetrics == null) return null
    var metrics = ""
    try {
        // A string with no space has no second token, so the index throws; the catch leaves
        // metrics empty and the result becomes "90 ".
        metrics = speedWithMetrics.split(" ")[1]
    } catch (e: Exception) {}

    return "$speed $metrics"
}

fun Event.toDomain(parkingTime: Long = 0L, tripTime: Long = 0L, trackPoints: List<Position>? = null): UnitEvent =
        UnitEvent(
                id = id,
                from = from?.toDomain(), to = to?.toDomain(),
                formattedValue = formattedValue,
                avgSpeedWithMetrics = avgSpeedWithMetrics,
                distanceWithMetrics = distanceWithMetrics,
                maxSpeedWithMetrics = addMetricsToSpeed(maxSpeed, avgSpeedWithMetrics),
                distance = distance,
                type = type ?: 1,
                lastsInSeconds = ((to?.timeMs ?: 0L) - (from?.timeMs ?: 0L)).let {  if (it > 0) it / 1000 else 0L },
                parkingTime = parkingTime, tripTime = tripTime,
                trackPoints = trackPoints ?: parseTrack(track),
                timeDiff = timeDiff?:0L, latDiff = latDiff,
                lonDiff = lonDiff,
                startedThisDay = startedThisDay, finishedThisDay = finishedThisDay,
                childEvents = childEvents?.childEventsToDomain() ?: emptyList(),
                ignitionDuration = ignitionDuration, sensorId = sensorId,
                noTripsFurther = noTripsFurther, firstAfterNothing = firstAfterNothing,
                ignitionTotals = ignitionTotals, text = text, triggerType = triggerType?.value
        )

fun Collection<Event?>.childEventsToDomain(): List<UnitEvent?> =
        map { it?.childEventToDomain() }

fun Event.childEventToDomain(trackPoints: List<Position>? = null): UnitEvent =
        UnitEvent(
                id = id,
                from = from?.toDomain(), to = to?.toDomain(),
                formattedValue = formattedValue,
                avgSpeedWithMetrics = avgSpeedWithMetrics,
                distanceWithMetrics = distanceWithMetrics,
                maxSpeedWithMetrics = if (maxSpeed != null) addMetricsToSpeed(maxSpeed, maxSpeedWithMetrics).toString() else "",
                distance = distance,
                type = type ?: 1,
                lastsInSeconds = ((to?.timeMs ?: 0L) - (from?.timeMs ?: 0L)).let {  if (it > 0) it / 1000 else 0L },
                trackPoints = trackPoints ?: parseTrack(track),
                timeDiff = timeDiff?:0L, latDiff = latDiff,
                lonDiff = lonDiff,
                limit = limit,
                speedingValueWithMetrics = if (maxSpeed != null) addMetricsToSpeed(maxSpeed!!-limit!!, maxSpeedWithMetrics).toString() else "",
                startedThisDay = startedThisDay, finishedThisDay = finishedThisDay,
                limitWithMetrics = limitWithMetrics, fuelInitialValue = fuelInitialValue,
                fuelFinalValue = fuelFinalValue, totalConsumption = fuelConsumption
        )

/**
 * Only the identity and value fields are carried over, and both endpoints are left null.
 */
fun UnitEventModel.toDomain(): UnitEvent =
        UnitEvent(
                id = this.id, from = null, to = null,
                name = name, value = value,
                formattedValue = formattedValue,
                customValue = customValue
        )

/**
 * Decodes the encoded polyline format: each value is a run of characters holding 5-bit groups, and
 * each value is a delta added to the running latitude or longitude in units of 1e-5 degrees.
 */
fun parseTrack(response: String?): List<Position> {
    val list = ArrayList<Position>()
    // response is null, that means no content
    response ?: return list

    var index = 0
    var lat = 0
    var lng = 0
    var dv: Int
    val end = response.length

    while (index < end) {
        // latitude
        var result = 1
        var shift = 0
        var byte: Int
        do {
            // The minus 63 minus 1, together with result starting at 1, equals the usual minus 63
            // with continuation bit 0x20. For example, '?' gives byte -1, result 0 and a delta of
            // 0, and 'A' gives a delta of 1.
            byte = response[index++].code - 63 - 1
            result += byte shl shift
            shift += 5
        } while (byte >= 0x1f)
        // An odd result marks a negative delta, which the inversion restores; '@' decodes to -1.
        lat += if (result and 1 != 0) (result shr 1).inv() else (result shr 1)

        // longitude
        result = 1
        shift = 0
        do {
            // A string that ends in the middle of a value makes this index run past the end and
            // throw.
            byte = response[index++].code - 63 - 1
            result += byte shl shift
            shift += 5
        } while (byte >= 0x1f)
        dv = if (result and 1 != 0) (result shr 1).inv() else (result shr 1)
        lng += dv

        // A point whose running latitude or longitude is exactly zero is not added, but its deltas
        // still count toward later points.
        if (lat != 0 && lng != 0) {
            list.add(Position(lat.toDouble() * 1e-5, lng.toDouble() * 1e-5))
        }
    }

    return list
}
