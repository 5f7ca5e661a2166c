/*
 * Lists accounts from the account repository. A flag set through param() decides whether the
 * active account is included.
 */
package com.jalberix.wialon.domain.interactor.auth

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.AppAccount
import com.jalberix.wialon.domain.repository.AccountRepository

import javax.inject.Inject

/**
 * Returns the stored accounts; with param(false) the active account is left out.
 */
class GetAccounts @Inject constructor(
    private val accountRepository: AccountRepository
) : UseCase<List<AppAccount>>() {

    /**
     * Defaults to true, so the active account is included when param() is not called. The value
     * persists across runs until param() changes it.
     */
    private var showCurrentUser: Boolean = true

    /**
     * Named param, not params, unlike the other use cases in this package.
     */
    fun param(showCurrentUser: Boolean): GetAccounts {
        this.showCurrentUser = showCurrentUser
        return this
    }

    override suspend fun run(): Either<Failure, List<AppAccount>> = right(accountRepository.getAppAccounts(showCurrentUser))
}
