package com.jalberix.wialon.domain.entities

/**
 * Recorded video of a unit: the covered interval, when it was updated and its segments (seconds).
 */
data class VideoTimelineDomain(
    val updateTime: Long,
    val startTime: Long,
    val endTime: Long,
    val timelineSegments: List<TimelineSegmentDomain>
)
