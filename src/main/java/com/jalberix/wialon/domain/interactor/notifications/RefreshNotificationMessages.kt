/*
 * Reloads messages through the repository with a name and count that params() holds in fields; the
 * result is copied into a new MutableList, so callers can change it without touching the
 * repository's list.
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
 * Reloads the newest messages of the notification name given through params(); an empty name means all
 * notifications and also fetches new ones from the server.
 */
class RefreshNotificationMessages @Inject constructor(
    private val notificationRepository: NotificationRepository
) : UseCase<MutableList<NotificationMessage>>() {

    private var notificationName: String = ""
    /**
     * Same default as params(), so running without params() loads 10 messages for all
     * notifications.
     */
    private var count: Int = DEFAULT_COUNT

    fun params(notificationName: String, count: Int = DEFAULT_COUNT): RefreshNotificationMessages {
        this.notificationName = notificationName
        this.count = count
        return this
    }

    /**
     * Example: params("") refreshes all notifications with count 10; params("", 25) uses 25.
     */
    override suspend fun run(): Either<Failure, MutableList<NotificationMessage>> =
        right(notificationRepository.refreshNotificationMessages(notificationName, count).toMutableList())

    companion object {
        /**
         * Messages loaded per refresh when no count is given.
         */
        const val DEFAULT_COUNT = 10
    }
}
