/*
 * Routes a tab request's result: a failure goes to the no-op NotificationPresenterTabFailure and a
 * success to NotificationPresenterTabBadges, which reloads badges.
 */
package com.jalberix.wialon.presentation.notifications

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.failure.Failure

class NotificationPresenterTabResult(private val presenter: NotificationPresenter) :
  Function1<Either<Failure, @JvmSuppressWildcards Any>, Unit> {
  override fun invoke(p1: Either<Failure, Any>) {
    p1.either(
      NotificationPresenterTabFailure, NotificationPresenterTabBadges(
        presenter
      )
    )
  }
}
