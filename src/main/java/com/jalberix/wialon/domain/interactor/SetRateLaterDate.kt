/*
 * Records the current epoch milliseconds in app settings as the rate-later time.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.AppSettingsRepository

import javax.inject.Inject

/**
 * Stores now as the time the user postponed the rate dialog.
 */
class SetRateLaterDate @Inject constructor(
    private val appSettingsRepository: AppSettingsRepository
) : UseCase<Unit>() {

    /**
     * The time is read when run executes, so each run overwrites the stored time with the moment
     * of that run.
     */
    override suspend fun run(): Either<Failure, Unit> = right(appSettingsRepository.setRateLaterDate(System.currentTimeMillis()))
}
