/*
 * Opens a stream for one unit channel on the video API and then resolves it by id. invoke builds
 * the streams URL, posts it with the token and raises the client's network exception on a failed
 * status. It returns any error payload as an error response, and otherwise passes the first stream
 * id to getStreamById.
 */
package com.jalberix.wialon.remote.api.video

import com.jalberix.wialon.data.UrlSource
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.parseError
import com.jalberix.wialon.remote.parser.toJsonTree
import java.net.URLEncoder

internal class StreamFromDeviceCall(private val baseUrl: String, private val unitId: Long,
                                    private val channelId: Int, private val startTime: Long?,
                                    private val videoApi: VideoApiImpl, private val token:String):() -> RemoteResponse<String?> {
    override fun invoke(): RemoteResponse<String?> {
        // baseUrl is encoded because it travels as a query parameter value.
        val encodedServerPath = URLEncoder.encode(baseUrl, "utf-8")
        // A null startTime sends time=live, and 120 sends time=120.
        val url = "${UrlSource.videoApiUrl}/v1/streams/$unitId?cha_n=$channelId&substream=1&time=${startTime?.toString()?:"live"}&base_url=$encodedServerPath"

        val response = videoApi.client.callPost(url, token = token)
        val result = response.body?.let { toJsonTree(it) }
        if (!response.isSuccessful) videoApi.throwNetworkException(response)
        val error = parseError(result)
        if (error != null) return RemoteResponse(error)

        var streamId = ""
        // Without a "streams" key the empty id is still passed on, and an empty streams array
        // makes first() throw.
        if (result!!.isJsonObject && result.asJsonObject.has("streams")) {
            streamId = result.asJsonObject["streams"].asJsonArray.first().asJsonObject["stream_id"].asString
        }

        return videoApi.getStreamById(baseUrl, unitId, streamId, token)
    }
}
