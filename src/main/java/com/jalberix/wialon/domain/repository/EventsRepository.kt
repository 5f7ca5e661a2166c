/*
 * Declares plain, non-suspending calls: one changes which unit's events are tracked, and two read
 * events and messages.
 */
package com.jalberix.wialon.domain.repository

import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.UnitEvent

/**
 * Sensor events and raw messages of a unit.
 */
interface EventsRepository {

    fun updateUnitDataFlagsEvents(addUnit: Long, afterSessionRestore: Boolean)

    fun getUnitEvents(unitId: Long): List<UnitEvent>

    /**
     * Messages for the time range come back as Position values.
     */
    fun getUnitMessages(unitId: Long, timeFrom: Long, timeTo: Long): List<Position>
}
