/*
 * Signs in by token. params() keeps the token and a save flag, and run() logs in, stores the token
 * only when asked, then refreshes the analytics user properties. The analytics repository is also
 * passed to the UseCase base constructor.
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
 * Opens a session with a token and then updates the analytics user properties; server error codes are
 * reported to analytics.
 */
class Login @Inject constructor(
    private val sessionRepository: SessionRepository,
    private val analyticsRepository: AnalyticsRepository
) : UseCase<Unit>(analyticsRepository) {

    /**
     * Declared lateinit, so calling run() before params() throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var token: String

    /**
     * Each params() call sets this to its argument, which defaults to false.
     */
    private var isNeedToSaveToken: Boolean = false

    /**
     * With isNeedToSaveToken the token is kept in the session, so a later logout can revoke it.
     */
    fun params(token: String, isNeedToSaveToken: Boolean = false): Login {
        this.token = token
        this.isNeedToSaveToken = isNeedToSaveToken
        return this
    }

    override suspend fun run(): Either<Failure, Unit> {
        // Login comes first, so if it throws, the token is not stored and the analytics properties
        // are not updated.
        sessionRepository.login(token)
        if (isNeedToSaveToken) sessionRepository.setToken(token)
        // Runs only after a successful login, whether or not the token was saved.
        analyticsRepository.setUserProperties()
        return right(Unit)
    }
}
