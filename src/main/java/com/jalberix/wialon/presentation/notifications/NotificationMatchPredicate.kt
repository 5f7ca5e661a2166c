/*
 * Matches a notification whose time equals pair.first and whose unit id equals pair.second; the
 * notification's unit must be non-null, or !! throws.
 */
package com.jalberix.wialon.presentation.notifications

import com.jalberix.wialon.domain.entities.NotificationMessage

internal class NotificationMatchPredicate(private val pair: Pair<Long, Long>) :
    (NotificationMessage) -> Boolean {
    override fun invoke(notification: NotificationMessage): Boolean =
        notification.time == pair.first && notification.unit!!.id == pair.second
}
