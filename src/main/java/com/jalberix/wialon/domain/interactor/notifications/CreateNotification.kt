/*
 * Creates a notification from the template set by params(); unlike most use cases here it passes
 * the analytics repository to the UseCase base class instead of keeping it as a field.
 */
package com.jalberix.wialon.domain.interactor.notifications

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.NotificationTemplate
import com.jalberix.wialon.domain.repository.AnalyticsRepository
import com.jalberix.wialon.domain.repository.NotificationRepository

import javax.inject.Inject

/**
 * Creates the notification given through params(); server error codes are reported to analytics.
 */
class CreateNotification @Inject constructor(
    private val notificationRepository: NotificationRepository,
    analyticsRepository: AnalyticsRepository
) : UseCase<Unit>(analyticsRepository) {

    /**
     * lateinit with no default, so run() before params() throws
     * UninitializedPropertyAccessException when the field is read.
     */
    private lateinit var notificationTemplate: NotificationTemplate

    fun params(notificationTemplate: NotificationTemplate): CreateNotification {
        this.notificationTemplate = notificationTemplate
        return this
    }

    /**
     * The repository call's result is wrapped as success; the template stays in the field, so a
     * later run without new params() reuses it.
     */
    override suspend fun run(): Either<Failure, Unit> = right(notificationRepository.createNotification(notificationTemplate))
}
