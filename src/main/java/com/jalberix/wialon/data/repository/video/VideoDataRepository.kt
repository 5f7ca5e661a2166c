/*
 * Passes video calls straight to the video service with the caller's token. Only file lists are
 * changed, each file becoming a domain VideoFile built from its first tag.
 */
package com.jalberix.wialon.data.repository.video

import com.jalberix.wialon.domain.interactor.video.VideoFile
import com.jalberix.wialon.domain.repository.VideoRepository

/**
 * Video of units, taken from the video service.
 */
class VideoDataRepository(private val videoRemote: VideoRemote) : VideoRepository {

    /**
     * A null startTime asks for the live stream; otherwise playback starts at that time.
     */
    override fun getStreamLink(token: String, unitId: Long, channelId: Int, startTime: Long?): String =
        videoRemote.getStreamLink(token, unitId, channelId, startTime)

    /**
     * timeFrom and timeTo are in seconds, as VideoRemote takes them.
     */
    override fun getVideoFiles(token: String, unitId: Long, timeFrom: Long, timeTo: Long): List<VideoFile> =
        videoRemote.getVideoFiles(token, unitId, timeFrom, timeTo).map { it.toDomain() }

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
        // Times pass through as Double, unchanged.
        videoRemote.savePlayback(token, unitId, tag, channelId, eventTime, startTime, duration)
    }
}

/**
 * A file is described by its first tag; a file without tags has no time, type or length.
 */
fun VideoFilesData.toDomain(): VideoFile {
    // Only the first tag is read. eventTime falls back to startTime and duration to dur. For
    // example, a tag with startTime 120 and dur 30 gives eventTime 120 and duration 30. No tags
    // gives 0, an empty type, channel 0 and a null name.
    val tag = tags.firstOrNull()
    return VideoFile(
        url = url,
        eventTime = tag?.eventTime ?: tag?.startTime ?: 0L,
        type = tag?.type ?: "",
        channel = tag?.channelNumber ?: 0,
        duration = tag?.duration ?: tag?.dur ?: 0L,
        name = tag?.name
    )
}
