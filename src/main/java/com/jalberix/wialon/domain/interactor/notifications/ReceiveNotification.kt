/*
 * Hands a message received by push to the notification repository; params() stores the message in
 * a field that run() reads.
 */
package com.jalberix.wialon.domain.interactor.notifications

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.NotificationMessage
import com.jalberix.wialon.domain.repository.NotificationRepository

import javax.inject.Inject

/**
 * Stores a notification message received by push, given through params().
 */
class ReceiveNotification @Inject constructor(
    private val notificationRepository: NotificationRepository
) : UseCase<Unit>() {

    /**
     * lateinit, so run() before params() fails with UninitializedPropertyAccessException.
     */
    private lateinit var message: NotificationMessage

    fun params(message: NotificationMessage): ReceiveNotification {
        this.message = message
        return this
    }

    /**
     * Success is returned once notificationReceived returns; a later run without params() passes
     * the same message again.
     */
    override suspend fun run(): Either<Failure, Unit> = right(notificationRepository.notificationReceived(message))
}
