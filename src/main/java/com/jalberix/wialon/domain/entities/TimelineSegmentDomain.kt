package com.jalberix.wialon.domain.entities

import java.io.Serializable

/**
 * A stretch of recorded video, bounds in seconds.
 */
data class TimelineSegmentDomain(val startTime: Long, val endTime: Long) : Serializable
