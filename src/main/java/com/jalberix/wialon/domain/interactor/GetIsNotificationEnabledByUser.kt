/*
 * Reads the user's push-notification switch from the notification repository and wraps it as
 * Right. The use case takes no parameters, and a Left can never come from this code.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.NotificationRepository

import javax.inject.Inject

/**
 * Tells whether the user has left push notifications switched on.
 */
class GetIsNotificationEnabledByUser @Inject constructor(
    private val notificationRepository: NotificationRepository
) : UseCase<Boolean>() {
    override suspend fun run(): Either<Failure, Boolean> = right(notificationRepository.getNotificationSwitchStatus())
}
