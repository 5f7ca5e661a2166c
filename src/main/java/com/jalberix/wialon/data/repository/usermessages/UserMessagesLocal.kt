/*
 * Device store of information messages, keyed by user. Message ids are Int here, while the
 * repository receives Long ids.
 */
package com.jalberix.wialon.data.repository.usermessages

import com.jalberix.wialon.data.model.UserNotificationModel

/**
 * Messages sent to the users, stored on the device per user.
 */
interface UserMessagesLocal {
    fun getCachedUserMessages(userId: Long): List<UserNotificationModel>
    fun insertUserMessages(messages: List<UserNotificationModel>)
    /**
     * Removes one message, matched by id and user.
     */
    fun removeMessage(messageId: Int, userId: Long)
    fun removeAllMessages(userId: Long)
    fun setMessageRead(messageId: Int, userId: Long)
}
