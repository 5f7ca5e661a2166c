/*
 * Receives an attach failure and ignores it, since its body is empty.
 */
package com.jalberix.wialon.presentation.notifications

import com.jalberix.wialon.domain.core.failure.Failure

internal object OnAttachErrorHandler : (Failure) -> Unit {
    override fun invoke(failure: Failure) {
    }
}
