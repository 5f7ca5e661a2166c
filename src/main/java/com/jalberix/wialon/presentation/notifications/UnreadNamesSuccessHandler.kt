/*
 * Stores a new mutable copy of the unread names on the presenter, then calls handleData, which
 * runs after the list is replaced.
 */
package com.jalberix.wialon.presentation.notifications

internal class UnreadNamesSuccessHandler(
    private val presenter: NotificationPresenter
) : (List<String>) -> Unit {
    override fun invoke(unreadNotificationsNames: List<String>) {
        presenter.unreadNotificationNames = unreadNotificationsNames.toMutableList()
        presenter.handleData()
    }
}
