package com.jalberix.wialon.local.usermessages

import androidx.room.Entity

/**
 * Row of the `userMessages` table: one message sent to a user, keyed by message id and user.
 */
@Entity(tableName = "userMessages", primaryKeys = ["id", "userId"])
data class UserMessageEntity(
    val id: Int,
    val userId: Long,
    val creationTime: Long,
    val body: String?,
    val header: String,
    val type: String,
    val isRead: Boolean
)
