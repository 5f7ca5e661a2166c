/*
 * Scroll-load failure handler that ignores the failure's details and only calls e with fixed text.
 */
package com.jalberix.wialon.presentation.notifications

import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.e

object NotificationPresenterScrollFailure : Function1<Failure, Unit> {
  override fun invoke(p1: Failure) {
    e("handle error")
  }
}
