/*
 * Result callback for a tab-click request that does nothing with either outcome.
 */
package com.jalberix.wialon.presentation.notifications

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.failure.Failure

object NotificationPresenterOnTabClicked : Function1<Either<Failure, Unit>, Unit> {
  override fun invoke(p1: Either<Failure, Unit>) {
  }
}
