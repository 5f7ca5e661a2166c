/*
 * Fetches newer messages for one notification or for all, passing the name that params() holds in
 * a field straight to the repository.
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
 * Returns the messages received since the last load for the notification name given through params();
 * an empty name means all notifications.
 */
class GetNewNotificationMessages @Inject constructor(
    private val notificationRepository: NotificationRepository
) : UseCase<List<NotificationMessage>>() {

    /**
     * Defaults to empty, so run() without params() asks for all notifications.
     */
    private var notificationName: String = ""

    fun params(notificationName: String): GetNewNotificationMessages {
        this.notificationName = notificationName
        return this
    }

    /**
     * The empty-name rule lives in the repository; this class passes the name through without
     * checking it.
     */
    override suspend fun run(): Either<Failure, List<NotificationMessage>> =
        right(notificationRepository.getNewNotificationMessages(notificationName))
}
