/*
 * One call loads a unit's events for a day offset, with optional speeding parameters and a
 * clearCache flag.
 */
package com.jalberix.wialon.domain.repository

import com.jalberix.wialon.domain.entities.UnitEvent

/**
 * Trips, parkings and other events of a unit for one day.
 */
interface HistoryRepository {

    fun loadHistoryEvents(
        unitId: Long,
        offsetFromNow: Int,
        speedingMode: Int?,
        speedLimit: Int?,
        speedingMinDuration: Int?,
        clearCache: Boolean
    ): List<UnitEvent>
}
