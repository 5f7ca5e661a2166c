/*
 * Receives a server-time failure and takes no action on it.
 */
package com.jalberix.wialon.presentation.notifications

import com.jalberix.wialon.domain.core.failure.Failure

internal object ServerTimeErrorHandler : (Failure) -> Unit {
    override fun invoke(failure: Failure) {
    }
}
