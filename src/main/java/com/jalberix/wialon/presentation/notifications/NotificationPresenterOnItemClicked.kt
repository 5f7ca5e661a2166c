/*
 * Result callback for an item-click request that ignores both the failure and the success outcome.
 */
package com.jalberix.wialon.presentation.notifications

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.failure.Failure

object NotificationPresenterOnItemClicked : Function1<Either<Failure, Unit>, Unit> {
  override fun invoke(p1: Either<Failure, Unit>) {
  }
}
