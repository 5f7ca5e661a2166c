/*
 * Saves the user's push notification choice. params() keeps the Boolean, and run() hands it to the
 * notification repository's switch status setter.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.NotificationRepository

import javax.inject.Inject

/**
 * Stores whether the user wants push notifications, as given through params().
 */
class SetIsNotificationEnabledByUser @Inject constructor(
    private val notificationRepository: NotificationRepository
) : UseCase<Unit>() {

    /**
     * Defaults to false, so running without params() stores notifications as disabled.
     */
    private var isEnabled: Boolean = false

    /**
     * Returns this so the value can be set and the use case run in one expression.
     */
    fun params(isEnabled: Boolean): SetIsNotificationEnabledByUser {
        this.isEnabled = isEnabled
        return this
    }

    override suspend fun run(): Either<Failure, Unit> = right(notificationRepository.setNotificationSwitchStatus(isEnabled))
}
