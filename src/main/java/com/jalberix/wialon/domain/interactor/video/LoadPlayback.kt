/*
 * Makes sure the given unit is the session's video map unit, then asks CommandRepository to load
 * playback for the stored interval and camera. The switch of the map unit always happens before
 * the request is sent.
 */
package com.jalberix.wialon.domain.interactor.video

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.CommandRepository
import com.jalberix.wialon.domain.repository.ItemRepository
import com.jalberix.wialon.domain.repository.SessionRepository

import javax.inject.Inject

/**
 * Asks a unit's device for the video timeline of a camera over an interval (in seconds), given
 * through params(); the unit becomes the video map unit, whose timeline is updated when the answer
 * arrives.
 */
class LoadPlayback @Inject constructor(
    private val commandRepository: CommandRepository,
    private val itemRepository: ItemRepository,
    private val sessionRepository: SessionRepository
) : UseCase<Unit>() {

    private var unitId: Long? = null
    private var timeFromInSec: Long = 0
    private var timeToInSec: Long = 0
    private var cameraId: Int = 0

    fun params(unitId: Long, timeFromInSec: Long, timeToInSec: Long, cameraId: Int): LoadPlayback {
        this.unitId = unitId
        this.timeFromInSec = timeFromInSec
        this.timeToInSec = timeToInSec
        this.cameraId = cameraId
        return this
    }

    override suspend fun run(): Either<Failure, Unit> {
        // The save is skipped only when the current map unit already has this id. A missing map
        // unit gives null?.id, which differs from any set unitId, so a save follows. Example: map
        // unit 7 and params unit 9 save 9, then load.
        if (sessionRepository.getVideoUnitForMap()?.id != unitId) itemRepository.saveVideoMapUnitID(unitId)
        // This !! throws when params() was never called, after the comparison above has already
        // run.
        commandRepository.loadPlayback(unitId!!, timeFromInSec, timeToInSec, cameraId)
        return right(Unit)
    }
}
