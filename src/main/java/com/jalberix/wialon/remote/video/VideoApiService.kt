/*
 * Implements the video calls by forwarding each one to the video API with the current API url and
 * the caller's video token, then checking the reply with checkError. These calls are authenticated
 * with the video token rather than a session id.
 */
package com.jalberix.wialon.remote.video

import com.google.gson.JsonObject
import com.jalberix.wialon.data.UrlHelper
import com.jalberix.wialon.data.repository.video.VideoFilesData
import com.jalberix.wialon.data.repository.video.VideoRemote
import com.jalberix.wialon.remote.api.BaseService
import com.jalberix.wialon.remote.api.video.VideoApiImpl

/**
 * The video service of the units' devices, reached with the user's video token.
 */
class VideoApiService(
    private val videoApi: VideoApiImpl,
    private val urlHelper: UrlHelper
) : BaseService(), VideoRemote {

    /**
     * startTime may be null and is forwarded as is. A null link from checkError becomes an empty
     * string, so callers always get text.
     */
    override fun getStreamLink(token: String, unitId: Long, channelId: Int, startTime: Long?): String =
        checkError(videoApi.getStream(urlHelper.getApiUrl(), unitId, channelId, startTime, token)) ?: ""

    override fun getVideoFiles(token: String, unitId: Long, timeFrom: Long, timeTo: Long): List<VideoFilesData> =
        checkError(videoApi.getVideoFiles(urlHelper.getApiUrl(), unitId, timeFrom, timeTo, token))

    override fun deleteVideoFiles(token: String, unitId: Long, fileNames: List<String>) {
        checkError(videoApi.deleteVideoFiles(urlHelper.getApiUrl(), unitId, fileNames, token))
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
        // The body uses the server's snake_case keys. eventTime and startTime are sent as Doubles,
        // so fractional values are kept.
        val body = JsonObject().apply {
            addProperty("tag", tag)
            addProperty("cha_n", channelId)
            addProperty("event_time", eventTime)
            addProperty("start_time", startTime)
            addProperty("duration", duration)
        }
        // Unlike the other calls, this one passes a JSON object body rather than separate
        // arguments.
        checkError(videoApi.savePlayback(urlHelper.getApiUrl(), unitId, body, token))
    }
}
