/*
 * Sends a read mark for one message id, paired with the user id that SessionRepository gives at
 * run time.
 */
package com.jalberix.wialon.domain.interactor.usermessages

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.SessionRepository
import com.jalberix.wialon.domain.repository.UserMessagesRepository

import javax.inject.Inject

/**
 * Marks the information message given through params() as read for the session user.
 */
class SetMessageRead @Inject constructor(
    private val sessionRepository: SessionRepository,
    private val userMessagesRepository: UserMessagesRepository
) : UseCase<Unit>() {

    /**
     * Null until params() is called; if run() comes first, messageId!! throws a
     * NullPointerException.
     */
    private var messageId: Long? = null

    fun params(messageId: Long): SetMessageRead {
        this.messageId = messageId
        return this
    }

    /**
     * The Int overload widens to Long and reuses the Long version, so both fill the same field;
     * for example 42 becomes 42L.
     */
    fun params(messageId: Int): SetMessageRead = params(messageId.toLong())

    override suspend fun run(): Either<Failure, Unit> =
        right(userMessagesRepository.setMessageRead(sessionRepository.getUserId(), messageId!!))
}
