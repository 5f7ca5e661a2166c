/*
 * Fetches the session user and returns only its settings object as a success.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.Settings
import com.jalberix.wialon.domain.repository.SessionRepository

import javax.inject.Inject

/**
 * Returns the settings of the session user.
 */
class LoadSettings @Inject constructor(
    private val sessionRepository: SessionRepository
) : UseCase<Settings>() {

    /**
     * getUser() is called on every run, so the settings always come from the user the session
     * holds at that moment.
     */
    override suspend fun run(): Either<Failure, Settings> = right(sessionRepository.getUser().settings)
}
