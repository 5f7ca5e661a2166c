/*
 * Compares an offered version code with two values from app settings: the skipped code and the
 * installed code. The check can be called directly, or set through params() and then run.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.AppSettingsRepository

import javax.inject.Inject

/**
 * Decides whether the update dialog is offered for an available version: only when it is newer than
 * the installed one and the user has not chosen to skip it.
 */
class ShouldShowAppUpdateDialog @Inject constructor(
    private val appSettingsRepository: AppSettingsRepository
) : UseCase<Boolean>() {

    /**
     * Defaults to 0. With no stored installed code the comparison becomes 0 > 0, so run() without
     * params() returns false.
     */
    private var availableVersionCode: Int = 0

    /**
     * Take a skipped code of 120 and an installed code of 118. Offering 120 gives false because it
     * is skipped, 121 gives true, and 118 gives false. A missing installed code counts as 0, so
     * any positive code that is not skipped passes.
     */
    fun shouldShowAppUpdateDialog(availableVersionCode: Int): Boolean =
        availableVersionCode != appSettingsRepository.getVersionCodeToSkip()
                && availableVersionCode > (appSettingsRepository.getCurrentVersionCode() ?: 0L)

    fun params(availableVersionCode: Int): ShouldShowAppUpdateDialog {
        this.availableVersionCode = availableVersionCode
        return this
    }

    override suspend fun run(): Either<Failure, Boolean> = right(shouldShowAppUpdateDialog(availableVersionCode))
}
