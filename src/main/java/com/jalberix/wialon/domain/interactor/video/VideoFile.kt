package com.jalberix.wialon.domain.interactor.video

/**
 * One video file recorded by a unit's device: where to get it, when and by which camera it was
 * recorded, its type and length (seconds), and the name the user gave it.
 */
data class VideoFile(
    val url: String,
    val eventTime: Long,
    val type: String,
    val channel: Int,
    val duration: Long,
    val name: String?
)
