/*
 * Turns an HTTP response body into a list of video file records, each pairing a clip URL with its
 * parsed tags. The body becomes a JSON tree and is checked for an error first, and an error is
 * returned instead of data. Otherwise each array value inside the "files" object adds one record
 * per element, in order.
 */
package com.jalberix.wialon.remote.api.video

import com.google.gson.JsonObject
import com.jalberix.wialon.data.repository.video.VideoFilesData
import com.jalberix.wialon.data.repository.video.VideoFilesTagsData
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.parseError
import com.jalberix.wialon.remote.parser.check
import com.jalberix.wialon.remote.parser.toJsonTree
import okhttp3.Response

fun parseVideoFilesResponse(response:Response):RemoteResponse<List<VideoFilesData>>{
    val result = response.body?.let { toJsonTree(it) }
    val error = parseError(result)
    if (error != null) return RemoteResponse(error)

    val data:MutableList<VideoFilesData> = mutableListOf()
    // The two non-null assertions throw if the body is absent or if check yields null for "files".
    val jo = result!!.asJsonObject
    val joFiles = check(jo, "files") {it.asJsonObject}!!
    // Entry keys are never read, and entries whose value is not an array add nothing.
    joFiles.entrySet().forEach { dateObject ->
            if (dateObject.value.isJsonArray) {
                dateObject.value.asJsonArray.forEach {
                    // url and tags are read directly rather than through check, so an element
                    // missing either one throws.
                    val url = it.asJsonObject["url"].asString
                    val tagsList:MutableList<VideoFilesTagsData> = mutableListOf()
                    val tags = it.asJsonObject["tags"].asJsonArray
                    tags.forEach { jsonElem ->
                        val tagsData = VideoFilesTagsData()
                        val tj = jsonElem.asJsonObject

                        tagsData.startTime = check(tj, "start_time") {it.asLong}
                        tagsData.type = check(tj, "type") {it.asString}
                        // event_time is read as a double and truncated, so 12.9 becomes 12.
                        tagsData.eventTime = check(tj, "event_time") {it.asDouble}?.toLong()
                        tagsData.duration = check(tj, "duration") {it.asLong}
                        tagsData.manual = check(tj, "manual") {it.asInt}
                        tagsData.channelNumber = check(tj, "cha_n") {it.asInt}
                        tagsData.dur = check(tj, "dur") {it.asLong}
                        tagsData.size = check(tj, "size") {it.asLong}
                        tagsData.starred = check(tj, "starred") {it.asInt}
                        // Only the &lt; and &gt; entities are unescaped, so "a&lt;b&gt;" becomes
                        // "a<b>", and other entities stay as they are.
                        tagsData.name= check(tj, "name") {it.asString.replace("&lt;", "<").replace("&gt;", ">")}


                        tagsList.add(tagsData)
                    }
                    data.add(VideoFilesData(url, tagsList))
                }
            }

    }
    return RemoteResponse(data)
}
