/*
 * Reads the first-start flag from app settings and returns it as a success. SetIsFirstStart writes
 * this same flag to false through setIsFirstStart.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.AppSettingsRepository

import javax.inject.Inject

/**
 * Tells whether this is the first start of the app.
 */
class IsFirstStart @Inject constructor(
    private val appSettingsRepository: AppSettingsRepository
) : UseCase<Boolean>() {

    /**
     * Takes no parameters, so the instance holds no state and each run reads the stored flag
     * afresh.
     */
    override suspend fun run(): Either<Failure, Boolean> = right(appSettingsRepository.isFirstStart())
}
