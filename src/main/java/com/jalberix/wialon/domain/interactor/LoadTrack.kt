/*
 * Fetches a unit's message positions between two times, the same way GetUnitTrack does. params()
 * stores the id and bounds in fields, and run() passes them to the events repository and wraps the
 * list as a success. params() must come before run(), because the values persist on the instance.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.repository.EventsRepository

import javax.inject.Inject

/**
 * Loads the track (message positions) of a unit for the interval given through params().
 */
class LoadTrack @Inject constructor(
    private val eventsRepository: EventsRepository
) : UseCase<List<Position>>() {

    /**
     * This stays null until params() is called, and the !! in run() throws NullPointerException if
     * params() was skipped.
     */
    private var unitId: Long? = null
    private var timeFrom: Long = 0
    private var timeTo: Long = 0

    /**
     * Returns this so the use case can be configured and run in one expression.
     */
    fun params(unitId: Long, timeFrom: Long, timeTo: Long): LoadTrack {
        this.unitId = unitId
        this.timeFrom = timeFrom
        this.timeTo = timeTo
        return this
    }

    override suspend fun run(): Either<Failure, List<Position>> =
        right(eventsRepository.getUnitMessages(unitId!!, timeFrom, timeTo))
}
