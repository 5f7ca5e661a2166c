/*
 * Writes the current epoch milliseconds to the session repository, as the time of the last local
 * expiration alert.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.SessionRepository

import javax.inject.Inject

/**
 * Stores now as the time the local expiration alert was last shown.
 */
class SetDateOfLocalExpirationAlertShown @Inject constructor(
    private val sessionRepository: SessionRepository
) : UseCase<Unit>() {

    /**
     * Unlike the account expiration time, this one is kept by the session repository rather than
     * app settings. It is read from the clock at run time.
     */
    override suspend fun run(): Either<Failure, Unit> = right(sessionRepository.setDateOfLastLocalExpirationAlert(System.currentTimeMillis()))
}
