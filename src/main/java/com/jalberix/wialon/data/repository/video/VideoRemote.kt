/*
 * Video-service calls. Each is authorised by a token rather than a session id and acts on one
 * unit.
 */
package com.jalberix.wialon.data.repository.video

/**
 * The video service of the units' devices.
 */
interface VideoRemote {
    /** Live stream of the channel when [startTime] is null, else a playback from that time (s). */
    fun getStreamLink(token: String, unitId: Long, channelId: Int, startTime: Long?): String
    /** Files recorded on the unit's device between the two times (seconds). */
    fun getVideoFiles(token: String, unitId: Long, timeFrom: Long, timeTo: Long): List<VideoFilesData>
    /**
     * fileNames lists the files to delete for the unit.
     */
    fun deleteVideoFiles(token: String, unitId: Long, fileNames: List<String>)
    /**
     * eventTime and startTime are Double here, unlike the Long times of the other calls.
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
