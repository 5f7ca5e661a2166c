/*
 * Contract for listing one user's messages and marking a single message read, both keyed by the
 * user id.
 */
package com.jalberix.wialon.domain.repository

import com.jalberix.wialon.domain.entities.UserMessage

/**
 * Information messages the server sends to a user, and their read state.
 */
interface UserMessagesRepository {

    fun getUserMessages(userId: Long): List<UserMessage>

    fun setMessageRead(userId: Long, messageId: Long)
}
