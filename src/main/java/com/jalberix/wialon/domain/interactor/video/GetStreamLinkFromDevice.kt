/*
 * Collects the unit, the channel and an optional start time through params(). run() pairs them
 * with the session video token and asks VideoRepository for a link string.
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
 * Returns the stream link of a unit's camera channel given through params(): live without a start
 * time, else a playback from that time.
 */
class GetStreamLinkFromDevice @Inject constructor(
    private val videoRepository: VideoRepository,
    private val sessionRepository: SessionRepository
) : UseCase<String>() {

    private var startTime: Long? = null
    private var unitId: Long? = null
    private var channelId: Int = 0

    /**
     * startTime defaults to null, so a caller naming only unitId and channelId gets the live form.
     * Each call also overwrites any start time left by an earlier call.
     */
    fun params(startTime: Long? = null, unitId: Long, channelId: Int): GetStreamLinkFromDevice {
        this.startTime = startTime
        this.unitId = unitId
        this.channelId = channelId
        return this
    }

    override suspend fun run(): Either<Failure, String> =
        right(videoRepository.getStreamLink(sessionRepository.getVideoToken(), unitId!!, channelId, startTime))
}
