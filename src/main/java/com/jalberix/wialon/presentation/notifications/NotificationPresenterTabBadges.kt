/*
 * Success callback that ignores its value and asks the presenter to reload badges.
 */
package com.jalberix.wialon.presentation.notifications

class NotificationPresenterTabBadges(private val presenter: NotificationPresenter) : Function1<Any, Unit> {
  override fun invoke(p1: Any) {
    presenter.getBadges()
  }
}
