/*
 * Reads the stored expiration date from SessionRepository and returns it as a success, null
 * included. GetLocalExpirationInfo reads the same value alongside the user data.
 */
package com.jalberix.wialon.domain.interactor.localexpiration

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.SessionRepository

import javax.inject.Inject

/**
 * Returns the date when the local server licence expires, or null when none is known.
 */
class GetWialonLocalExpiredDate @Inject constructor(
    private val sessionRepository: SessionRepository
) : UseCase<Long?>() {
    override suspend fun run(): Either<Failure, Long?> = right(sessionRepository.getDateOfLocalExpiration())
}
