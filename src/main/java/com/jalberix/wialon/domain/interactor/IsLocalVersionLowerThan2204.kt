/*
 * Exposes the settings repository's version check in two forms. invoke() serves synchronous
 * callers and run() serves the Either-based path.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.SettingsRepository

import javax.inject.Inject

/**
 * Tells whether the local server version is older than 2204; can also be called directly.
 */
class IsLocalVersionLowerThan2204 @Inject constructor(
    private val settingsRepository: SettingsRepository
) : UseCase<Boolean>() {

    /**
     * As an operator, invoke lets callers write useCase() and get the Boolean directly.
     */
    operator fun invoke(): Boolean = settingsRepository.isLocalVersionLowerThan2204()

    /**
     * Delegates to invoke() so both paths share one check.
     */
    override suspend fun run(): Either<Failure, Boolean> = right(invoke())
}
