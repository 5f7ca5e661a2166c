/*
 * Contract for a unit's video: stream links, listing recorded files over a time span, deleting
 * them by name, and saving a playback. Every call takes the session token and the unit id.
 */
package com.jalberix.wialon.domain.repository

import com.jalberix.wialon.domain.interactor.video.VideoFile

/**
 * Video of units: live and recorded streams, and the files stored on the device.
 */
interface VideoRepository {

    /**
     * Link to the stream of [channelId]; live when [startTime] is null, else a playback from that
     * time (seconds).
     */
    fun getStreamLink(token: String, unitId: Long, channelId: Int, startTime: Long? = null): String

    /** Files the unit's device recorded between [timeFrom] and [timeTo] (seconds). */
    fun getVideoFiles(token: String, unitId: Long, timeFrom: Long, timeTo: Long): List<VideoFile>

    fun deleteVideoFiles(token: String, unitId: Long, fileNames: List<String>)

    /**
     * The times here are Doubles, unlike the Long seconds the other calls take.
     */
    fun savePlayback(
        token: String,
        unitId: Long,
        tag: String,
        channelId: Int,
        eventTime: Double,
        startTime: Double,
        duration: Int
    )
}
