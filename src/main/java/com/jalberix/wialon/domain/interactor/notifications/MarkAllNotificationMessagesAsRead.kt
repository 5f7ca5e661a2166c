/*
 * Marks messages as read for one notification or for all, choosing between two repository calls by
 * whether the stored name is empty.
 */
package com.jalberix.wialon.domain.interactor.notifications

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.NotificationRepository

import javax.inject.Inject

/**
 * Marks the messages of the notification name given through params() as read; an empty name marks
 * all messages.
 */
class MarkAllNotificationMessagesAsRead @Inject constructor(
    private val notificationRepository: NotificationRepository
) : UseCase<Unit>() {

    /**
     * Empty by default, so run() without params() marks every message as read.
     */
    private var notificationName: String = ""

    fun params(notificationName: String): MarkAllNotificationMessagesAsRead {
        this.notificationName = notificationName
        return this
    }

    override suspend fun run(): Either<Failure, Unit> {
        // The empty check is made here, not in the repository: "" picks the mark-all call, while
        // any other name, even one of only spaces, picks the selected-name call.
        if (notificationName.isEmpty()) {
            notificationRepository.markAllNotificationMessagesAsRead()
        } else {
            notificationRepository.markSelectedNotificationMessagesAsRead(notificationName)
        }
        return right(Unit)
    }
}
