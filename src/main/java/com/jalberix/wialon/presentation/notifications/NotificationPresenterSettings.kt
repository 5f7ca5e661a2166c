/*
 * Result callback for a settings request that takes no action on either outcome.
 */
package com.jalberix.wialon.presentation.notifications

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.failure.Failure

object NotificationPresenterSettings : Function1<Either<Failure, Unit>, Unit> {
  override fun invoke(p1: Either<Failure, Unit>) {
  }
}
