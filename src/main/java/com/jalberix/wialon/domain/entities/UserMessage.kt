package com.jalberix.wialon.domain.entities

/**
 * An information message from the server to the user; [time] is in seconds.
 */
data class UserMessage(
    val messageId: Long?,
    val head: String?,
    val body: String?,
    val time: Long?,
    var isRead: Boolean?
)
