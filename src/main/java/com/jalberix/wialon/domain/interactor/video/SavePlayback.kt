/*
 * Stores six arguments through params(). run() adds the session video token and forwards them all
 * in one call to VideoRepository.savePlayback.
 */
package com.jalberix.wialon.domain.interactor.video

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.SessionRepository
import com.jalberix.wialon.domain.repository.VideoRepository

import javax.inject.Inject

/**
 * Asks a unit's device to save a playback interval of a camera as a video file, as given through
 * params().
 */
class SavePlayback @Inject constructor(
    private val videoRepository: VideoRepository,
    private val sessionRepository: SessionRepository
) : UseCase<Unit>() {

    private var unitId: Long? = null
    private var tag: String = ""
    private var channelId: Int = 0
    /**
     * eventTime and startTime are Double while duration is Int; all three are passed on as given,
     * with no conversion or range check here.
     */
    private var eventTime: Double = 0.0
    private var startTime: Double = 0.0
    private var duration: Int = 0

    fun params(unitId: Long, tag: String, channelId: Int, eventTime: Double, startTime: Double, duration: Int): SavePlayback {
        this.unitId = unitId
        this.tag = tag
        this.channelId = channelId
        this.eventTime = eventTime
        this.startTime = startTime
        this.duration = duration
        return this
    }

    /**
     * unitId!! throws if params() was never called. The other fields go out with their defaults:
     * an empty tag, channel 0, times of 0.0 and a duration of 0.
     */
    override suspend fun run(): Either<Failure, Unit> = right(
        videoRepository.savePlayback(sessionRepository.getVideoToken(), unitId!!, tag, channelId, eventTime, startTime, duration)
    )
}
