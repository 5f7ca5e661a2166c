package com.jalberix.wialon.data.model

import com.jalberix.wialon.data.repository.history.Interval

/**
 * The parts of a unit's history loaded in one batch; a part not requested or not returned is null.
 */
data class HistoryData(
    val llsAndSpeedingAndIgnitionEvents: List<Event>?,
    val tripsAsSpeedings: List<Event>?,
    val fuelConsumptionsByIntervals: List<Pair<Interval, List<Event>>>?,
    val tripsByDayIntervalForTotal: List<Event>?,
    val registeredEvents: List<Event>?
)
