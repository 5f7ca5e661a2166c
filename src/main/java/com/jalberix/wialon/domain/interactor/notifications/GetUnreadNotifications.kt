/*
 * Loads unread messages with an optional limit that params() holds in a field and run() passes to
 * the repository.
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
 * Returns the unread notification messages, at most the count given through params() (all without it).
 */
class GetUnreadNotifications @Inject constructor(
    private val notificationRepository: NotificationRepository
) : UseCase<List<NotificationMessage>>() {

    /**
     * Null is passed on as is, so the repository receives no limit; null is also the value when
     * params() is never called.
     */
    private var loadCount: Int? = null

    fun params(loadCount: Int?): GetUnreadNotifications {
        this.loadCount = loadCount
        return this
    }

    /**
     * Example: params(5) passes 5 to the repository; params(null) passes null.
     */
    override suspend fun run(): Either<Failure, List<NotificationMessage>> = right(notificationRepository.getUnreadNotifications(loadCount))
}
