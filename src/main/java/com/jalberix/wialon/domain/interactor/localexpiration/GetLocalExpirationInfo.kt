/*
 * Gathers the session user's id and name and the stored local expiration dates into one
 * LocalExpirationInfo. Each value is read from SessionRepository at run time.
 */
package com.jalberix.wialon.domain.interactor.localexpiration

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.SessionRepository

import javax.inject.Inject

/**
 * Collects what is logged when the local server licence has expired: the session user and the
 * expiration dates the session knows.
 */
class GetLocalExpirationInfo @Inject constructor(
    private val sessionRepository: SessionRepository
) : UseCase<LocalExpirationInfo>() {
    override suspend fun run(): Either<Failure, LocalExpirationInfo> {
        // The user is read once and only its name is used, while the id comes from getUserId()
        // instead. The expiration date may be null, but the last alert date may not.
        val user = sessionRepository.getUser()
        return right(
            LocalExpirationInfo(
                userId = sessionRepository.getUserId(),
                userName = user.name,
                dateOfLocalExpiration = sessionRepository.getDateOfLocalExpiration(),
                dateOfLastLocalExpirationAlert = sessionRepository.getDateOfLastLocalExpirationAlert()
            )
        )
    }
}
