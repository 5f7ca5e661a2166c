package com.jalberix.wialon.data.model

/**
 * A message sent to the user; a message without [messageContents] marks a removed one.
 * [userId] is filled in when the message is stored for the current user.
 */
data class UserNotificationModel(
    val id: Int?,
    val creationTime: Long,
    val messageContents: MessageContents?,
    val header: String,
    val type: String,
    var isRead: Boolean,
    var userId: Long = 0
)
