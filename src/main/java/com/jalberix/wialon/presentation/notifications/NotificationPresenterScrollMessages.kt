/*
 * Handles the next page loaded by scrolling. With a view attached, it appends the page and then
 * marks the messages under notificationName read, using a callback that discards the result.
 * Without a view, nothing happens.
 */
package com.jalberix.wialon.presentation.notifications

import com.jalberix.wialon.domain.entities.NotificationMessage
import com.jalberix.wialon.e

class NotificationPresenterScrollMessages(
  private val presenter: NotificationPresenter,
  private val notificationName: String
) : Function1<List<NotificationMessage>, Unit> {
  override fun invoke(messages: List<NotificationMessage>) {
    presenter.view?.let { view ->
      e("messages loaded")
      view.showNextNotifications(messages)
      presenter.markAllNotificationMessagesAsRead.params(notificationName).execute(NotificationPresenterScrollMarkRead)
    }
  }
}
