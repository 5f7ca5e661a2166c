/*
 * Removes notification messages in one of three scopes that run() picks from fields set by
 * params(): everything, one notification name, or a list of (time, unit id) pairs.
 */
package com.jalberix.wialon.domain.interactor.notifications

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.NotificationRepository

import javax.inject.Inject

/**
 * Removes notification messages: all of them with isAll, else those of a notification name when one is
 * given, else the listed ones, each given by its (time, unit id) pair.
 */
class MarkNotificationsRemoved @Inject constructor(
    private val notificationRepository: NotificationRepository
) : UseCase<Unit>() {

    /**
     * Nullable; run() turns null into an empty list before passing it on.
     */
    private var notifications: List<Pair<Long, Long>>? = null
    private var isAll: Boolean = false
    private var notificationName: String? = null

    fun params(
        notifications: List<Pair<Long, Long>>?,
        isAll: Boolean = false,
        notificationName: String? = null
    ): MarkNotificationsRemoved {
        this.notifications = notifications
        this.isAll = isAll
        this.notificationName = notificationName
        return this
    }

    override suspend fun run(): Either<Failure, Unit> {
        // Copied to a local so the smart cast to String holds in the when branch, since a mutable
        // property cannot be smart cast.
        val name = notificationName
        // Priority: isAll wins over a name, and a name wins over the list; example: params(list,
        // notificationName = "A") removes by name and ignores list.
        when {
            isAll -> notificationRepository.markAllNotificationMessagesAsRemoved()
            name != null -> notificationRepository.markNotificationAsRemovedByName(name)
            else -> notificationRepository.markNotificationsAsRemoved(notifications.orEmpty())
        }
        return right(Unit)
    }
}
