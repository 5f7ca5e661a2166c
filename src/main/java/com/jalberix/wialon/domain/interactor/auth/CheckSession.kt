/*
 * Reads the stored session id and passes it to the session repository's check. Success is returned
 * when that check returns normally.
 */
package com.jalberix.wialon.domain.interactor.auth

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.SessionRepository

import javax.inject.Inject

/**
 * Checks on the server that the stored session is still valid; an invalid one ends as a failure.
 */
class CheckSession @Inject constructor(
    private val sessionRepository: SessionRepository
) : UseCase<Unit>() {
    /**
     * getSid() is read on each run, so it is always the current session id that gets checked.
     */
    override suspend fun run(): Either<Failure, Unit> = right(sessionRepository.checkSession(sessionRepository.getSid()))
}
