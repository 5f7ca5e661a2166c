/*
 * Reads the stored settings and compares their age with System.currentTimeMillis, so the stored
 * dates must be epoch milliseconds. run wraps the decision as Right.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.AppSettingsRepository

import javax.inject.Inject

/**
 * Decides whether the rate dialog may be offered: never after the user declined it for good, and only
 * once [SHOW_INTERVAL_MS] has passed since it was postponed (or, if it never was, since installation).
 */
class CheckRateMeDialog @Inject constructor(
    private val appSettingsRepository: AppSettingsRepository
) : UseCase<Boolean>() {

    fun shouldShowRateMeDialog(): Boolean {
        if (appSettingsRepository.getNeverShowRateDialog()) return false
        val postponedAt = appSettingsRepository.getRateLaterDate()
        // A stored date of 0 or below counts as never postponed, so the install date is used
        // instead.
        val from = if (postponedAt > 0) postponedAt else appSettingsRepository.getFirstInstallDate()
        // The bound is inclusive. For example, if the dialog was postponed at 1,000,000 and it is
        // now 605,800,000, the difference of 604,800,000 equals the interval, so the result is
        // true.
        return System.currentTimeMillis() - from >= SHOW_INTERVAL_MS
    }

    override suspend fun run(): Either<Failure, Boolean> = right(shouldShowRateMeDialog())

    companion object {
        /**
         * Seven days.
         */
        const val SHOW_INTERVAL_MS = 7L * 24 * 60 * 60 * 1000
    }
}
