/*
 * Returns the account repository's active account as a success; this use case takes no parameters.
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
 * Returns the active account; fails when there is none.
 */
class GetActiveAccount @Inject constructor(
    private val accountRepository: AccountRepository
) : UseCase<AppAccount>() {
    /**
     * Exceptions from getActiveAccount are not caught here. RemoveAccount catches the same call
     * and treats a failure as having no active account.
     */
    override suspend fun run(): Either<Failure, AppAccount> = right(accountRepository.getActiveAccount())
}
