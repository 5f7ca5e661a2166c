/*
 * Describes one event record with optional measurements. Records can nest further events in
 * childEvents, forming a tree. Integer codes for record kinds live in the companion object.
 */
package com.jalberix.wialon.data.model

import com.jalberix.wialon.data.model.item.Point

/**
 * Not a data class, so equality is by identity. Every argument except type has a default: most
 * default to null, timeDiff to 0 and the two Boolean flags to false.
 */
open class Event(
    var type: Int?,
    val id: Long? = null,
    val from: Point? = null,
    val to: Point? = null,
    val maxSpeed: Int? = null,
    val currSpeed: Int? = null,
    val avgSpeed: Int? = null,
    val avgSpeedWithMetrics: String? = null,
    val distance: Int? = null,
    val distanceWithMetrics: String? = null,
    val odometer: Int? = null,
    val course: Int? = null,
    val altitude: Int? = null,
    var formattedValue: String? = null,
    val timeDiff: Long? = 0,
    val latDiff: Double? = null,
    val lonDiff: Double? = null,
    val track: String? = null,
    val maxSpeedWithMetrics: String? = null,
    val limitWithMetrics: String? = null,
    var limit: Int? = null,
    var startedThisDay: Boolean? = null,
    var finishedThisDay: Boolean? = null,
    var childEvents: List<Event>? = null,
    var fuelInitialValue: Double? = null,
    var fuelFinalValue: Double? = null,
    var fuelConsumption: Double? = null,
    val filled: Double? = null,
    var ignitionDuration: Long? = null,
    var sensorId: Long? = null,
    var sensorName: String? = null,
    var noTripsFurther: Boolean = false,
    var firstAfterNothing: Boolean = false,
    var ignitionTotals: List<Triple<Long, String, Long>>? = null,
    var text: String? = null,
    var triggerType: TriggerType? = null
) {
    /**
     * The codes are distinct but not contiguous: 4 is unused and STATE_TOTAL is -1. They are plain
     * val rather than const val, so reads go through property getters.
     */
    companion object {
        val STATE_PARKING = 0
        val STATE_TRIP = 1
        val STATE_LLS = 2
        val STATE_THEFT = 3
        val STATE_TOTAL = -1
        val STATE_TOTAL_IGNITION = 8
        val STATE_SPEEDING = 5
        val FUEL_CONSUMPTION = 6
        val STATE_IGNITION = 7
        val STATE_REGISTERED_EVENT = 9
        val STATE_TOTAL_REGISTERED_EVENT = 10
    }
}
