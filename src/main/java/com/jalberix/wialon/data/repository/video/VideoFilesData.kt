/*
 * Holds a unit's video files as the service returns them. Every tag field is nullable, and
 * VideoDataRepository reads only the first tag, with fallbacks.
 */
package com.jalberix.wialon.data.repository.video

/**
 * A video file stored on a unit's device: its address and the tags describing its recordings.
 */
data class VideoFilesData(val url: String, val tags: List<VideoFilesTagsData>)

/**
 * One tag of a video file; every field is optional. Times are in seconds.
 */
class VideoFilesTagsData {
    var startTime: Long? = null
    var type: String? = null
    var eventTime: Long? = null
    var duration: Long? = null
    var manual: Int? = null
    var channelNumber: Int? = null
    /**
     * Read for the length when duration is null.
     */
    var dur: Long? = null
    var size: Long? = null
    var starred: Int? = null
    var name: String? = null
}
