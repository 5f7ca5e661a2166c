/*
 * Result callback for screen tracking that ignores both failure and success.
 */
package com.jalberix.wialon.presentation.notifications

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.failure.Failure

object NotificationPresenterTrackScreen : Function1<Either<Failure, Unit>, Unit> {
  override fun invoke(p1: Either<Failure, Unit>) {
  }
}
