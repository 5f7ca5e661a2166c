/*
 * Shows a tab's messages on an attached view. Empty input shows the no-notifications state.
 * Otherwise the list is shown and that tab is marked read, with badges reloaded on success. Either
 * way the progress bar is then hidden.
 */
package com.jalberix.wialon.presentation.notifications

import com.jalberix.wialon.domain.entities.NotificationMessage

class NotificationPresenterTabMessages(private val presenter: NotificationPresenter, private val notificationName: String) :
  Function1<@JvmSuppressWildcards List<NotificationMessage>,
    Unit> {
  override fun invoke(messages: List<NotificationMessage>) {
    presenter.view?.let { view ->
      if (messages.isEmpty()) {
        view.showNoNotificationsFound()
      } else {
        view.hideNoNotificationsFound()
        view.showNotificationList(messages)
        presenter.markAllNotificationMessagesAsRead.params(notificationName).execute(
          NotificationPresenterMarkReadResult(presenter)
        )
      }
      view.showProgressBar(false)
    }
  }
}
