/*
 * Looks up a position for a playback time, either at once through withTime() or later through
 * run(), which reuses the last time given.
 */
package com.jalberix.wialon.domain.interactor.video

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.repository.ItemRepository

import javax.inject.Inject

/**
 * Returns the position of the video map unit at a playback time (from its loaded messages), or null
 * when none is known for that time.
 */
class GetPositionForPlayback @Inject constructor(
    private val itemRepository: ItemRepository
) : UseCase<Position?>() {

    private var time: Long = 0

    /**
     * Stores the time before querying so that a later run() repeats the same lookup; the
     * repository answer, null included, is returned as is.
     */
    fun withTime(time: Long): Position? {
        this.time = time
        return itemRepository.getPositionForPlaybackTime(time)
    }

    /**
     * With no prior withTime() call, time is still 0 and that is the time looked up.
     */
    override suspend fun run(): Either<Failure, Position?> = right(itemRepository.getPositionForPlaybackTime(time))
}
