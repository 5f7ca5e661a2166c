/*
 * Deletes an account. If it matches the active account by name and type, the session is first
 * logged out with the sure flag and the active account is cleared. Only then is the account
 * removed.
 */
package com.jalberix.wialon.domain.interactor.auth

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.AppAccount
import com.jalberix.wialon.domain.repository.AccountRepository
import com.jalberix.wialon.domain.repository.SessionRepository

import javax.inject.Inject

/**
 * Removes the account given through params(); removing the active account also ends its session.
 */
class RemoveAccount @Inject constructor(
    private val sessionRepository: SessionRepository,
    private val accountRepository: AccountRepository
) : UseCase<Unit>() {

    /**
     * Declared lateinit, so calling run() before params() throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var account: AppAccount

    fun params(account: AppAccount): RemoveAccount {
        this.account = account
        return this
    }

    override suspend fun run(): Either<Failure, Unit> {
        // Any exception while reading the active account is treated as having none, so the removal
        // still goes ahead.
        val activeAccount = try {
            accountRepository.getActiveAccount()
        } catch (e: Exception) {
            null
        }
        // An account with the same name but a different type does not match, so the current
        // session stays open.
        if (activeAccount != null && activeAccount.name == account.name && activeAccount.type == account.type) {
            sessionRepository.logout(sessionRepository.getSid(), true)
            accountRepository.removeActiveAccount()
        }
        // Runs in every case, after any logout, so the account is removed whether or not it was
        // active.
        accountRepository.removeAccount(account)
        return right(Unit)
    }
}
