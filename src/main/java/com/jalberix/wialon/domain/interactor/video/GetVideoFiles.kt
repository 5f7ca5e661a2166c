/*
 * Stores a unit and an interval through params(). run() then fetches the session video token and
 * asks VideoRepository for the list of files recorded in that interval.
 */
package com.jalberix.wialon.domain.interactor.video

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.ItemRepository
import com.jalberix.wialon.domain.repository.SessionRepository
import com.jalberix.wialon.domain.repository.VideoRepository

import javax.inject.Inject

/**
 * Returns the video files a unit's device recorded over an interval given through params().
 */
class GetVideoFiles @Inject constructor(
    private val videoRepository: VideoRepository,
    private val itemRepository: ItemRepository,
    private val sessionRepository: SessionRepository
) : UseCase<List<VideoFile>>() {

    /**
     * unitId must be set by params() before run(), otherwise unitId!! throws. timeFrom and timeTo
     * default to 0 and go out unchecked, so an interval whose start is after its end reaches the
     * repository as given.
     */
    private var unitId: Long? = null
    private var timeFrom: Long = 0
    private var timeTo: Long = 0

    fun params(unitId: Long, timeFrom: Long, timeTo: Long): GetVideoFiles {
        this.unitId = unitId
        this.timeFrom = timeFrom
        this.timeTo = timeTo
        return this
    }

    override suspend fun run(): Either<Failure, List<VideoFile>> =
        right(videoRepository.getVideoFiles(sessionRepository.getVideoToken(), unitId!!, timeFrom, timeTo))
}
