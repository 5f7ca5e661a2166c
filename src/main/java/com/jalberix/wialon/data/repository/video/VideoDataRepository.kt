package com.jalberix.wialon.data.repository.video

import com.jalberix.wialon.domain.repository.VideoRepository

/**
 * Video of units, taken from the video service.
 */
class VideoDataRepository(private val videoRemote: VideoRemote) : VideoRepository {

    override fun getStreamLink(token: String, unitId: Long, channelId: Int, startTime: Long?): String =
        videoRemote.getStreamLink(token, unitId, channelId, startTime)

    override fun deleteVideoFiles(token: String, unitId: Long, fileNames: List<String>) {
        videoRemote.deleteVideoFiles(token, unitId, fileNames)
    }

    override fun savePlayback(
        token: String,
        unitId: Long,
        tag: String,
        channelId: Int,
        eventTime: Double,
        startTime: Double,
        duration: Int
    ) {
        videoRemote.savePlayback(token, unitId, tag, channelId, eventTime, startTime, duration)
    }
}
