/*
 * Loads all messages for the session user's id and, when the only-unread flag is set, filters them
 * in memory. The flag stays on the instance until params() is called again and defaults to false.
 */
package com.jalberix.wialon.domain.interactor.usermessages

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.UserMessage
import com.jalberix.wialon.domain.repository.SessionRepository
import com.jalberix.wialon.domain.repository.UserMessagesRepository

import javax.inject.Inject

/**
 * Returns the information messages of the session user; with params(true) only the unread ones.
 */
class GetUserMessages @Inject constructor(
    private val sessionRepository: SessionRepository,
    private val userMessagesRepository: UserMessagesRepository
) : UseCase<List<UserMessage>>() {

    private var onlyUnread: Boolean = false

    fun params(onlyUnread: Boolean): GetUserMessages {
        this.onlyUnread = onlyUnread
        return this
    }

    override suspend fun run(): Either<Failure, List<UserMessage>> {
        val messages = userMessagesRepository.getUserMessages(sessionRepository.getUserId())
        // Only messages whose isRead equals false are kept, in their loaded order; with the flag
        // off the list is returned exactly as loaded.
        return right(if (onlyUnread) messages.filter { it.isRead == false } else messages)
    }
}
