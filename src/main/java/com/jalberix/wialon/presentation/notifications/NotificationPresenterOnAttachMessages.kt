/*
 * Handles a batch of newly arrived messages, and only while a view is attached. With no cached
 * list it restarts loading. Otherwise it merges the batch into the presenter's shared list,
 * updates tab names, shows only the messages that match the current tab, and marks that tab read.
 */
package com.jalberix.wialon.presentation.notifications

import com.jalberix.wialon.domain.entities.NotificationMessage

class NotificationPresenterOnAttachMessages(private val presenter: NotificationPresenter) : Function1<List<NotificationMessage>, Unit> {
  override fun invoke(messages: List<NotificationMessage>) {
    presenter.view?.let { view ->
      // Nothing loaded yet: reload everything instead of merging
      if (presenter.allNotifications == null || presenter.allNotifications!!.isEmpty())
        presenter.start(null)
      else {
        presenter.allNotifications?.addAll(messages)

        // Sorting by time in descending order after appending puts the newest messages first,
        // wherever the batch landed.
        presenter.allNotifications?.sortByDescending {
          it.time
        }

        presenter.updateNameListIfNeeded(messages)

        // An empty tab name means every notification is shown
        if (presenter.currentSelectedTabName == "")
          view.addNewNotifications(messages)
        else
          view.addNewNotifications(messages.filter { it.notificationName == presenter.currentSelectedTabName })

        // A null tab name is sent as an empty string, the same value that selects all
        // notifications above.
        presenter.markAllNotificationMessagesAsRead.params(
          presenter.currentSelectedTabName
            ?: ""
        ).execute(NotificationPresenterMarkAllRead(presenter))
      }
    }
  }
}
