package com.jalberix.wialon.data.model

/**
 * Video state of a unit; [statusFlags] 0 or 1 means the unit has no usable video.
 */
data class VideoParamsData(val statusFlags: Int)
