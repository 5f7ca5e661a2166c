/*
 * Starts account creation in the account repository with a name set through params(). It returns
 * the resulting account as a success.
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
 * Adds an account through the sign-in flow; the account name given through params() is offered as
 * the user name, an empty one lets the user type it.
 */
class AddAccount @Inject constructor(
    private val accountRepository: AccountRepository
) : UseCase<AppAccount>() {

    /**
     * Empty by default, so run() without params() behaves the same as passing a null name.
     */
    private var accountName: String = ""

    fun params(accountName: String?): AddAccount {
        // orEmpty turns a null name into an empty string, which keeps the field non-null.
        this.accountName = accountName.orEmpty()
        return this
    }

    override suspend fun run(): Either<Failure, AppAccount> = right(accountRepository.addAccount(accountName))
}
