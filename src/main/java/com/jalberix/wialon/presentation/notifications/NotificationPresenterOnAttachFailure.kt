/*
 * One shared, stateless handler; invoke ignores the Failure and returns at once.
 */
package com.jalberix.wialon.presentation.notifications

import com.jalberix.wialon.domain.core.failure.Failure

/**
 * A failed attach-time load is dropped; the list keeps what it shows.
 */
object NotificationPresenterOnAttachFailure : Function1<Failure, Unit> {
  override fun invoke(p1: Failure) {
  }
}
