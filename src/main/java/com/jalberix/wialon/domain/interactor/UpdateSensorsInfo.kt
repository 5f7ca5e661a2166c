/*
 * Fetches the current event list of one unit from the events repository. params() stores the unit
 * id and run() reads it.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.domain.repository.EventsRepository

import javax.inject.Inject

/**
 * Loads the current events (sensor values) of the unit given through params().
 */
class UpdateSensorsInfo @Inject constructor(
    private val eventsRepository: EventsRepository
) : UseCase<List<UnitEvent>>() {

    /**
     * This stays null until params() is called, and the !! in run() throws NullPointerException if
     * params() was skipped.
     */
    private var unitId: Long? = null

    fun params(unitId: Long): UpdateSensorsInfo {
        this.unitId = unitId
        return this
    }

    /**
     * Each run queries again, so calling it repeatedly refreshes the values.
     */
    override suspend fun run(): Either<Failure, List<UnitEvent>> = right(eventsRepository.getUnitEvents(unitId!!))
}
