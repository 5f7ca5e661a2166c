/*
 * Initial-load success handler: stores a mutable copy of the list as the presenter's cache, which
 * later batches are appended to, then fetches notification names.
 */
package com.jalberix.wialon.presentation.notifications

import com.jalberix.wialon.domain.entities.NotificationMessage

class NotificationPresenterStartMessages(private val presenter: NotificationPresenter) : Function1<List<NotificationMessage>, Unit> {
  override fun invoke(list: List<NotificationMessage>) {
    presenter.allNotifications = list.toMutableList()
    presenter.getAllNotificationNames()
  }
}
