/*
 * Reacts to any Failure by passing one fixed message to e; the failure's contents are never read.
 */
package com.jalberix.wialon.presentation.notifications

import com.jalberix.wialon.e
import com.jalberix.wialon.domain.core.failure.Failure

internal object CheckChipsErrorHandler : (Failure) -> Unit {
    override fun invoke(failure: Failure) {
        e("handle error")
    }
}
