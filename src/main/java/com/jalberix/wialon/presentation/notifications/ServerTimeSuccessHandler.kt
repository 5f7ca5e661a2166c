/*
 * Passes the server time to the attached view, then asks the presenter for unread notification
 * names. With no view attached, neither step runs.
 */
package com.jalberix.wialon.presentation.notifications

import com.jalberix.wialon.domain.entities.ServerTime

internal class ServerTimeSuccessHandler(
    private val presenter: NotificationPresenter
) : (ServerTime) -> Unit {
    override fun invoke(time: ServerTime) {
        presenter.view?.let {
            it.setServerTime(time)
            presenter.getUnreadNotificationNames()
        }
    }
}
