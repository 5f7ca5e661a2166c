/*
 * Saves an edited notification template through the repository; params() stores it in a lateinit
 * field that run() reads.
 */
package com.jalberix.wialon.domain.interactor.notifications

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.NotificationTemplate
import com.jalberix.wialon.domain.repository.NotificationRepository

import javax.inject.Inject

/**
 * Saves the notification given through params().
 */
class UpdateNotification @Inject constructor(
    private val notificationRepository: NotificationRepository
) : UseCase<Unit>() {

    /**
     * No default, so run() before params() throws UninitializedPropertyAccessException.
     */
    private lateinit var notificationTemplate: NotificationTemplate

    fun params(notificationTemplate: NotificationTemplate): UpdateNotification {
        this.notificationTemplate = notificationTemplate
        return this
    }

    /**
     * Unlike CreateNotification, no analytics repository is given to the base class here.
     */
    override suspend fun run(): Either<Failure, Unit> = right(notificationRepository.updateNotification(notificationTemplate))
}
