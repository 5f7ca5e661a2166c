/*
 * Handles the mark-all-read result by passing two handlers to Either.either: the shared failure
 * handler first, then a badge handler built around the same presenter.
 */
package com.jalberix.wialon.presentation.notifications

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.failure.Failure

/**
 * After the new messages are marked read, the badges are reloaded; a failure leaves them as they were.
 */
class NotificationPresenterMarkAllRead(private val presenter: NotificationPresenter) : Function1<Either<Failure, Any>, Unit> {
  override fun invoke(p1: Either<Failure, Any>) {
    p1.either(NotificationPresenterMarkReadFailure, NotificationPresenterMarkReadBadges(presenter))
  }
}
