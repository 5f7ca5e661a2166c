/*
 * Result callback for a mark-as-read request: either sends a failure to the no-op
 * NotificationPresenterMarkReadFailure and a success to NotificationPresenterMarkReadBadges, which
 * reloads badges.
 */
package com.jalberix.wialon.presentation.notifications

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.failure.Failure

class NotificationPresenterMarkReadResult(private val presenter: NotificationPresenter) : Function1<Either<Failure, Any>, Unit> {
  override fun invoke(p1: Either<Failure, Any>) {
    p1.either(NotificationPresenterMarkReadFailure, NotificationPresenterMarkReadBadges(presenter))
  }
}
