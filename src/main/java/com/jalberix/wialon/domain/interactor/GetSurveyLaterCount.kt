/*
 * Looks up the current user id, then has the settings repository increase that user's survey-later
 * counter and return the new value as Right.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.AppSettingsRepository
import com.jalberix.wialon.domain.repository.SessionRepository

import javax.inject.Inject

/**
 * Raises and returns how many times the current user has postponed the survey dialog.
 */
class GetSurveyLaterCount @Inject constructor(
    private val appSettingsRepository: AppSettingsRepository,
    private val sessionRepository: SessionRepository
) : UseCase<Int>() {
    /**
     * Each run raises the stored count, so run it once per survey postponement; the count is kept
     * separately for each user id.
     */
    override suspend fun run(): Either<Failure, Int> =
        right(appSettingsRepository.getIncrementedSurveyLaterCount(sessionRepository.getUserId()))
}
