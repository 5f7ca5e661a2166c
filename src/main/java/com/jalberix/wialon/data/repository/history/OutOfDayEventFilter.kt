/*
 * A predicate that marks unit events lying outside a day window bounded by two second values.
 */
package com.jalberix.wialon.data.repository.history

import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.domain.entities.UnitEvent

class OutOfDayEventFilter constructor(
    private val dayTimeFrom: Long,
    private val dayTimeTo: Long
) : (UnitEvent) -> Boolean {

    // Returns true for events lying outside the day interval
    override fun invoke(event: UnitEvent): Boolean {
        // Missing bounds become 0, so an event without an end counts as before the day whenever
        // dayTimeFrom is positive.
        val fromTime = event.from?.timeSec ?: 0L
        val toTime = event.to?.timeSec ?: 0L

        val timeDiff = event.timeDiff
        val outOfDayTimeDiff = timeDiff !in dayTimeFrom..dayTimeTo

        // Touching edges count as outside. With a day of 1000..2000, an event starting at 2000 is
        // out, while 1500..2500 falls through to the timeDiff check, which trip, parking, fuel,
        // ignition and registered events skip.
        return (fromTime >= dayTimeTo
                ||
                (toTime <= dayTimeFrom
                        ||
                        (outOfDayTimeDiff
                                &&
                                (event.type != Event.STATE_TRIP
                                        && event.type != Event.STATE_PARKING
                                        && event.type != Event.FUEL_CONSUMPTION
                                        && event.type != Event.STATE_IGNITION
                                        && event.type != Event.STATE_REGISTERED_EVENT)
                            )
                    )
                )
    }
}
