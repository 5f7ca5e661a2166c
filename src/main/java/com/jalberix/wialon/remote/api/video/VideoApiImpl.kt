/*
 * Builds the video service's stream and file requests. Each method forms a url under
 * UrlSource.videoApiUrl from the unit id, the query values and the url-encoded base url, sends it
 * with the token through the shared ApiClient, and reads the reply inside withTry. Stream, delete
 * and save replies go through parseObject, which checks the status, then any error in the body,
 * and then hands the body object to a reader lambda. The file list does its own status check and
 * has its own parser. getStream hands the work to StreamFromDeviceCall and passes this instance
 * along.
 */
package com.jalberix.wialon.remote.api.video

import com.google.gson.JsonObject
import com.jalberix.wialon.data.repository.video.VideoFilesData
import com.jalberix.wialon.data.UrlSource
import com.jalberix.wialon.remote.api.ApiClient
import com.jalberix.wialon.remote.api.BaseApi
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.parseError
import com.jalberix.wialon.remote.parser.toJsonTree
import okhttp3.Response
import java.net.URLEncoder

/**
 * Calls of the video service at [UrlSource.videoApiUrl]; each sends the video token as the
 * Authorization header and the tracking server's url as "base_url".
 */
class VideoApiImpl(val client: ApiClient) : BaseApi() {

    /**
     * Opens a stream of the channel: live when [startTime] is null, else a playback from it.
     */
    fun getStream(baseUrl: String, unitId: Long, channelId: Int, startTime: Long?, token: String): RemoteResponse<String?> =
        withTry { StreamFromDeviceCall(baseUrl, unitId, channelId, startTime, this, token).invoke() }

    /**
     * GET /v1/streams/{unitId}/{streamId}: {"url": playable stream url}.
     */
    fun getStreamById(baseUrl: String, unitId: Long, streamId: String, token: String): RemoteResponse<String?> = withTry {
        val response = client.callGet(
            "${UrlSource.videoApiUrl}/v1/streams/$unitId/$streamId?base_url=${encode(baseUrl)}",
            token = token
        )
        // A missing "url" and an explicit JSON null both give null, so asString is never called on
        // either.
        parseObject(response) { it["url"]?.takeIf { url -> !url.isJsonNull }?.asString }
    }

    /**
     * GET /v1/files/{unitId}?from=&to= (seconds): {"files": {day: [{"url", "tags": [...]}]}}.
     */
    fun getVideoFiles(baseUrl: String, unitId: Long, timeFrom: Long, timeTo: Long, token: String): RemoteResponse<List<VideoFilesData>> =
        withTry {
            val response = client.callGet(
                "${UrlSource.videoApiUrl}/v1/files/$unitId?from=$timeFrom&to=$timeTo&base_url=${encode(baseUrl)}",
                token = token
            )
            // The status is checked here because the file list is read by parseVideoFilesResponse
            // rather than by parseObject.
            if (!response.isSuccessful) throwNetworkException(response)
            parseVideoFilesResponse(response)
        }

    /**
     * DELETE /v1/files/{unitId}?names=a,b.
     */
    fun deleteVideoFiles(baseUrl: String, unitId: Long, fileNames: List<String>, token: String): RemoteResponse<Unit> =
        withTry {
            // The names are joined before encoding, so ["a.mp4", "b.mp4"] is sent as
            // names=a.mp4%2Cb.mp4.
            val response = client.callDelete(
                "${UrlSource.videoApiUrl}/v1/files/$unitId?names=${encode(fileNames.joinToString(","))}" +
                        "&base_url=${encode(baseUrl)}",
                token = token
            )
            // The reader ignores the body, so the result carries Unit unless the status check or
            // parseError intervenes.
            parseObject(response) { }
        }

    /**
     * POST /v1/files/{unitId} with {"tag", "cha_n", "event_time", "start_time", "duration"}.
     */
    fun savePlayback(baseUrl: String, unitId: Long, body: JsonObject, token: String): RemoteResponse<Unit> =
        withTry {
            val response = client.callWithBody(
                "${UrlSource.videoApiUrl}/v1/files/$unitId?base_url=${encode(baseUrl)}", body, token
            )
            parseObject(response) { }
        }

    private fun <T> parseObject(response: Response, read: (JsonObject) -> T): RemoteResponse<T> {
        // The status is checked before the body is read.
        if (!response.isSuccessful) throwNetworkException(response)
        val json = response.body?.toJsonTree()
        // If the body holds an error, it is returned as the response's error and the reader is not
        // run.
        parseError(json)?.let { return RemoteResponse(it) }
        // A missing body, or one that is not an object, reaches the reader as an empty JsonObject,
        // so readers never get null.
        return RemoteResponse(read(json?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()))
    }

    /**
     * This is form encoding: a space becomes '+', and ':' and '/' become %3A and %2F, so a whole
     * base url fits in one query value.
     */
    private fun encode(value: String): String = URLEncoder.encode(value, "utf-8")
}
