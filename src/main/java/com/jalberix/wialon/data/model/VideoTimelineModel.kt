package com.jalberix.wialon.data.model

/**
 * The recorded video spans of a unit's channel, times in seconds.
 */
data class VideoTimelineModel(
    val update_time: Long,
    val start_time: Long,
    val end_time: Long,
    val timelines: List<Timeline>
)
