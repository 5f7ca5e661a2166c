/*
 * Receives the Failure-or-Boolean result of marking all removed; both branches are left unhandled.
 */
package com.jalberix.wialon.presentation.notifications

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.failure.Failure

internal object MarkAllRemovedResultHandler : (Either<out Failure, Boolean>) -> Unit {
    override fun invoke(result: Either<out Failure, Boolean>) {

    }
}
