/*
 * Removes messages except a keep-list of (time, unit id) pairs, either across all notifications or
 * within one name; params() fills the fields that run() reads.
 */
package com.jalberix.wialon.domain.interactor.notifications

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.NotificationRepository

import javax.inject.Inject

/**
 * Removes every notification message except the listed (time, unit id) pairs; with a notification name
 * only that notification's messages are removed.
 */
class MarkNotificationsRemovedExcept @Inject constructor(
    private val notificationRepository: NotificationRepository
) : UseCase<Unit>() {

    /**
     * Defaults to empty and is passed to the repository as is in both branches.
     */
    private var notifications: List<Pair<Long, Long>> = emptyList()
    private var notificationName: String? = null

    fun params(notifications: List<Pair<Long, Long>>, notificationName: String? = null): MarkNotificationsRemovedExcept {
        this.notifications = notifications
        this.notificationName = notificationName
        return this
    }

    override suspend fun run(): Either<Failure, Unit> {
        // Local copy allows a smart cast to String; null selects markNotificationAsRemovedExcept
        // over all notifications.
        val name = notificationName
        if (name != null) {
            notificationRepository.markNotificationAsRemovedByNameExcept(name, notifications)
        } else {
            notificationRepository.markNotificationAsRemovedExcept(notifications)
        }
        return right(Unit)
    }
}
