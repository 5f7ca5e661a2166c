/*
 * Maps the data-layer UserNotificationModel to UserMessageEntity rows and back, passing every call
 * straight to UserMessagesDao. Reads keep the DAO's newest-first order, and removals and read
 * marks are keyed by message id together with user id.
 */
package com.jalberix.wialon.local.usermessages

import com.jalberix.wialon.data.model.MessageContents
import com.jalberix.wialon.data.model.UserNotificationModel
import com.jalberix.wialon.data.repository.usermessages.UserMessagesLocal

/**
 * The messages sent to the user, kept in the database. A message without an id cannot be stored
 * and is skipped.
 */
class UserMessagesStorage(private val dao: UserMessagesDao) : UserMessagesLocal {

    override fun getCachedUserMessages(userId: Long): List<UserNotificationModel> {
        // A null body gives null message contents; any stored body is wrapped in MessageContents.
        return dao.getMessages(userId).map {
            UserNotificationModel(
                id = it.id,
                creationTime = it.creationTime,
                messageContents = it.body?.let { body -> MessageContents(body) },
                header = it.header,
                type = it.type,
                isRead = it.isRead,
                userId = it.userId
            )
        }
    }

    override fun insertUserMessages(messages: List<UserNotificationModel>) {
        // For example, three messages of which one has a null id become two rows; the filtered
        // list, even if empty, still goes to the DAO as one insert.
        dao.insert(messages.mapNotNull { message ->
            message.id?.let {
                UserMessageEntity(
                    id = it,
                    userId = message.userId,
                    creationTime = message.creationTime,
                    body = message.messageContents?.body,
                    header = message.header,
                    type = message.type,
                    isRead = message.isRead
                )
            }
        })
    }

    /**
     * Removes only the row with this message id for this user; the same id under another user
     * stays.
     */
    override fun removeMessage(messageId: Int, userId: Long) {
        dao.removeMessage(messageId, userId)
    }

    override fun setMessageRead(messageId: Int, userId: Long) {
        dao.setMessageRead(messageId, userId)
    }

    override fun removeAllMessages(userId: Long) {
        dao.removeAllMessages(userId)
    }
}
