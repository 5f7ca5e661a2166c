/*
 * Passes an account name to the account repository, which returns the token and also sets the
 * server URLs. The token is wrapped as a success.
 */
package com.jalberix.wialon.domain.interactor.auth

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.AccountRepository

import javax.inject.Inject

/**
 * Returns the stored token of the account given through params() and points the app at its server.
 */
class GetAccountToken @Inject constructor(
    private val accountRepository: AccountRepository
) : UseCase<String>() {

    /**
     * Declared lateinit, so calling run() before params() throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var accountName: String

    fun params(accountName: String): GetAccountToken {
        this.accountName = accountName
        return this
    }

    /**
     * Setting the URLs is a side effect of this call, so running it switches the server address
     * even if the token goes unused.
     */
    override suspend fun run(): Either<Failure, String> = right(accountRepository.getAccountTokenAndSetUrls(accountName))
}
