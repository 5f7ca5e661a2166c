/*
 * Ends the session through the session repository, using the current session id and passing the
 * isSureLogout flag along. When that flag is set, it also signs out the active account in the
 * account repository.
 */
package com.jalberix.wialon.domain.interactor.auth

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.AccountRepository
import com.jalberix.wialon.domain.repository.SessionRepository

import javax.inject.Inject

/**
 * Closes the session. With params(true) the session token is revoked on the server and the active
 * account is signed out too; with false only the session ends (for example before a new login).
 */
class Logout @Inject constructor(
    private val sessionRepository: SessionRepository,
    private val accountRepository: AccountRepository
) : UseCase<Unit>() {

    /**
     * Defaults to false, so without params() only the session is closed.
     */
    private var isSureLogout: Boolean = false

    fun params(isSureLogout: Boolean): Logout {
        this.isSureLogout = isSureLogout
        return this
    }

    override suspend fun run(): Either<Failure, Unit> {
        // The session is closed first, and the account logout follows only if this call returns
        // normally.
        sessionRepository.logout(sessionRepository.getSid(), isSureLogout)
        // getActiveAccount is called only on this path, after the session logout, and any
        // exception from it leaves run().
        if (isSureLogout) accountRepository.logout(accountRepository.getActiveAccount())
        return right(Unit)
    }
}
