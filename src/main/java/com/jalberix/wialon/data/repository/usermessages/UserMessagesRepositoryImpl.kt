/*
 * Reads information messages only from the local store and maps each one to a UserMessage. Marking
 * a message read writes to the store and then raises CMS_MESSAGES_UPDATED.
 */
package com.jalberix.wialon.data.repository.usermessages

import com.jalberix.wialon.data.model.UserNotificationModel
import com.jalberix.wialon.domain.entities.UserMessage
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventObservable
import com.jalberix.wialon.domain.repository.UserMessagesRepository

/**
 * Serves the user's information messages from the device store.
 */
class UserMessagesRepositoryImpl(
    private val userMessagesLocal: UserMessagesLocal,
    private val eventObservable: EventObservable
) : UserMessagesRepository {

    override fun getUserMessages(userId: Long): List<UserMessage> =
        userMessagesLocal.getCachedUserMessages(userId).map { it.toDomain() }

    override fun setMessageRead(userId: Long, messageId: Long) {
        // The id is narrowed with toInt to match the store's Int ids; only values within Int range
        // pass unchanged.
        userMessagesLocal.setMessageRead(messageId.toInt(), userId)
        // Raised after the write, so observers that reload see the message as read.
        eventObservable.notify(Event.CMS_MESSAGES_UPDATED)
    }
}

/**
 * A null id gives a null messageId, and missing contents give a null body.
 */
fun UserNotificationModel.toDomain(): UserMessage = UserMessage(
    messageId = id?.toLong(),
    head = header,
    body = messageContents?.body,
    time = creationTime,
    isRead = isRead
)
