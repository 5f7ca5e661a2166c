/*
 * Stores a unit and an interval. run() loads that unit's messages over the interval, using the
 * session id from SessionRepository, and returns them as positions.
 */
package com.jalberix.wialon.domain.interactor.video

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.repository.ItemRepository
import com.jalberix.wialon.domain.repository.SessionRepository

import javax.inject.Inject

/**
 * Loads the positions of a unit over an interval given through params(), for following it on the map
 * while its video files play.
 */
class LoadUnitLocations @Inject constructor(
    private val itemRepository: ItemRepository,
    private val sessionRepository: SessionRepository
) : UseCase<List<Position>>() {

    private var unitId: Long? = null
    private var timeFrom: Long = 0
    private var timeTo: Long = 0

    fun params(unitId: Long, timeFrom: Long, timeTo: Long): LoadUnitLocations {
        this.unitId = unitId
        this.timeFrom = timeFrom
        this.timeTo = timeTo
        return this
    }

    /**
     * Uses getSid(), not the video token that the video file calls use. unitId!! throws if
     * params() was not called, and timeFrom and timeTo default to 0.
     */
    override suspend fun run(): Either<Failure, List<Position>> =
        right(itemRepository.loadMessages(sessionRepository.getSid(), unitId!!, timeFrom, timeTo))
}
