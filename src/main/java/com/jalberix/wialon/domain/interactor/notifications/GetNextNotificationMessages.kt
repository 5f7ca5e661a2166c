/*
 * Pages through older messages: params() stores the name and page size, and run() passes both to
 * the repository without any offset, so the paging position is kept outside this class.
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
 * Returns the next page of older messages, of the size given through params(), for a notification name;
 * an empty name means all notifications.
 */
class GetNextNotificationMessages @Inject constructor(
    private val notificationRepository: NotificationRepository
) : UseCase<List<NotificationMessage>>() {

    private var notificationName: String = ""
    /**
     * Defaults to 0, so run() without params() requests a page of size 0.
     */
    private var count: Int = 0

    fun params(notificationName: String, count: Int): GetNextNotificationMessages {
        this.notificationName = notificationName
        this.count = count
        return this
    }

    /**
     * Example: params("", 20) asks for the next 20 messages across all notifications.
     */
    override suspend fun run(): Either<Failure, List<NotificationMessage>> =
        right(notificationRepository.getNextNotificationMessages(notificationName, count))
}
