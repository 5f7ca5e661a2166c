/*
 * Splits an attach result. Failures go to OnAttachNestedErrorHandler, which does nothing, and
 * successes go to OnAttachNestedSuccessHandler, which requests badges from the presenter.
 */
package com.jalberix.wialon.presentation.notifications

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.failure.Failure

internal class OnAttachEitherHandler(
    private val presenter: NotificationPresenter
) : (Either<out Failure, Any>) -> Unit {
    override fun invoke(result: Either<out Failure, Any>) {
        result.either(
            OnAttachNestedErrorHandler,
            OnAttachNestedSuccessHandler(presenter)
        )
    }
}
