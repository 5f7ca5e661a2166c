package com.jalberix.wialon.data.model

/**
 * One recorded span of a video timeline, times in seconds.
 */
data class Timeline(val start_time: Long, val end_time: Long)
