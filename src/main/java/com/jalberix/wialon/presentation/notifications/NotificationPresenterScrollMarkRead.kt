/*
 * Mark-read callback used after scroll loads; it discards the result, so no badge refresh follows.
 */
package com.jalberix.wialon.presentation.notifications

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.failure.Failure

object NotificationPresenterScrollMarkRead : Function1<Either<Failure, Any>, Unit> {
  override fun invoke(p1: Either<Failure, Any>) {

  }
}
