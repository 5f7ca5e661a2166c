/*
 * Routes the result of the attach-time message load. Either passes a failure to
 * NotificationPresenterOnAttachFailure and a message list to
 * NotificationPresenterOnAttachMessages, which merges it into the presenter's cache.
 */
package com.jalberix.wialon.presentation.notifications

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.entities.NotificationMessage

class NotificationPresenterOnAttachResult(private val presenter: NotificationPresenter) :
  Function1<Either<Failure, @JvmSuppressWildcards List<NotificationMessage>>, Unit> {
  override fun invoke(p1: Either<Failure, List<NotificationMessage>>) {
    p1.either(
      NotificationPresenterOnAttachFailure, NotificationPresenterOnAttachMessages(
        presenter
      )
    )
  }
}
