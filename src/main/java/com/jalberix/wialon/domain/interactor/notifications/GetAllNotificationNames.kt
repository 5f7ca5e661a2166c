/*
 * Wraps the repository's list of notification names as a success; it takes no params and has no
 * failure path.
 */
package com.jalberix.wialon.domain.interactor.notifications

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.NotificationRepository

import javax.inject.Inject

/**
 * Returns the names of all notifications that have messages.
 */
class GetAllNotificationNames @Inject constructor(
    private val notificationRepository: NotificationRepository
) : UseCase<List<String>>() {
    /**
     * The result comes straight from getCurrentNotificationsName; an empty list is a success too.
     */
    override suspend fun run(): Either<Failure, List<String>> = right(notificationRepository.getCurrentNotificationsName())
}
