/*
 * Holds one history entry or sensor reading as a data class with many optional fields, most of
 * which are filled in by whoever builds or shows the history. Because isSelected, isExpanded and
 * the other vars are constructor properties, they take part in equals and hashCode, so changing
 * one changes how the event compares. diffTime and track are read-only aliases of lastsInSeconds
 * and trackPoints.
 */
package com.jalberix.wialon.domain.entities

/**
 * One entry of a unit's history (trip, parking, speeding, fuel event, ignition, registered event,
 * day total) or one sensor reading ([name], [value]). Times in [from]/[to] are milliseconds,
 * [lastsInSeconds] and [timeDiff] are seconds. The vars are filled in while the history is built
 * and while it is shown.
 */
data class UnitEvent(
    val id: Long? = null,
    val name: String? = null,
    val value: String? = null,
    var from: Point? = null,
    var to: Point? = null,
    val point: Point? = null,
    var type: Int = 0,
    val formattedValue: String? = null,
    val customValue: String? = null,
    val avgSpeedWithMetrics: String? = null,
    val distanceWithMetrics: String? = null,
    val maxSpeedWithMetrics: String? = null,
    val distance: Int? = null,
    val lastsInSeconds: Long = 0L,
    val parkingTime: Long = 0L,
    val tripTime: Long = 0L,
    val trackPoints: List<Position> = emptyList(),
    var timeDiff: Long = 0L,
    val latDiff: Double? = null,
    val lonDiff: Double? = null,
    var startedThisDay: Boolean? = null,
    var finishedThisDay: Boolean? = null,
    var childEvents: List<UnitEvent?>? = null,
    var ignitionDuration: Long? = null,
    val sensorId: Long? = null,
    var sensorName: String? = null,
    var noTripsFurther: Boolean = false,
    var firstAfterNothing: Boolean = false,
    var ignitionStartedBeforeLastParking: Boolean = false,
    val ignitionTotals: List<Triple<Long, String, Long>>? = null,
    val text: String? = null,
    val triggerType: String? = null,
    var limit: Int? = null,
    val speedingValueWithMetrics: String? = null,
    val limitWithMetrics: String? = null,
    val fuelInitialValue: Double? = null,
    val fuelFinalValue: Double? = null,
    val totalConsumption: Double? = null,
    var consumptionPerDistance: Double? = null,
    var userMeasure: Int? = null,
    val currentTrip: Boolean = false,
    var currentDay: Long? = null,
    var serverTime: ServerTime? = null,
    var latitude: Double? = null,
    var longitude: Double? = null,
    var isSelected: Boolean = false,
    var isExpanded: Boolean = false,
    var isVisible: Boolean = true
) {
    // Runs after every property is assigned, so an explicit from always wins, and from stays null
    // when point is also null. Because from is a var in the constructor, copy(point = other)
    // passes along the existing from, so the copy keeps the old place.
    init {
        // A one-point event (a notification's place) is given as [point]; the maps read its place from [from].
        if (from == null) from = point
    }

    /** Duration of the event in seconds. */
    val diffTime: Long
        get() = lastsInSeconds

    /** Positions of the event's route. */
    val track: List<Position>
        get() = trackPoints
}
