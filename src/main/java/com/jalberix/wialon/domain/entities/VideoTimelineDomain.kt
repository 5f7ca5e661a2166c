package com.jalberix.wialon.domain.entities

import java.io.Serializable
import java.util.SimpleTimeZone

/**
 * Recorded video of a unit: the covered interval, when it was updated and its segments (seconds).
 * [timeZone] is set when the times are to be shown in the server's time zone.
 */
data class VideoTimelineDomain(
    val updateTime: Long,
    val startTime: Long,
    val endTime: Long,
    val timelineSegments: List<TimelineSegmentDomain>
) : Serializable {
    var timeZone: SimpleTimeZone? = null
}
