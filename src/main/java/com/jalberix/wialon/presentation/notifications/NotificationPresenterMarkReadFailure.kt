/*
 * Failure handler for mark-as-read that takes no action on the failure.
 */
package com.jalberix.wialon.presentation.notifications

import com.jalberix.wialon.domain.core.failure.Failure

object NotificationPresenterMarkReadFailure : Function1<Failure, Unit> {
  override fun invoke(p1: Failure) {
  }
}
