/*
 * Failure handler for the initial load that takes no action.
 */
package com.jalberix.wialon.presentation.notifications

import com.jalberix.wialon.domain.core.failure.Failure

object NotificationPresenterStartFailure : Function1<Failure, Unit> {
  override fun invoke(p1: Failure) {

  }
}
