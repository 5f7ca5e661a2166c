/*
 * Signs in with a hash stored through params(), then updates the analytics user properties. Unlike
 * Login, it never stores a token in the session.
 */
package com.jalberix.wialon.domain.interactor.auth

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.AnalyticsRepository
import com.jalberix.wialon.domain.repository.SessionRepository

import javax.inject.Inject

/**
 * Opens a session with an authorization hash and then updates the analytics user properties; server error codes are
 * reported to analytics.
 */
class LoginWithAuthHash @Inject constructor(
    private val sessionRepository: SessionRepository,
    private val analyticsRepository: AnalyticsRepository
) : UseCase<Unit>(analyticsRepository) {

    /**
     * Declared lateinit, so calling run() before params() throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var authHash: String

    fun params(authHash: String): LoginWithAuthHash {
        this.authHash = authHash
        return this
    }

    override suspend fun run(): Either<Failure, Unit> {
        // If loginWithHash throws, setUserProperties is skipped and the exception leaves run().
        sessionRepository.loginWithHash(authHash)
        analyticsRepository.setUserProperties()
        return right(Unit)
    }
}
