/*
 * Hands the account set through params() to the account repository so that it becomes active, and
 * returns success.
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
 * Makes the account given through params() the active one. Its repository is set by member
 * injection.
 */
class SetActiveAccount @Inject constructor() : UseCase<Unit>() {

    /**
     * Filled by member injection after construction. If run() executes before the injector sets
     * it, it throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var accountRepository: AccountRepository

    /**
     * Also lateinit, so params() must be called before run().
     */
    private lateinit var account: AppAccount

    fun params(account: AppAccount): SetActiveAccount {
        this.account = account
        return this
    }

    override suspend fun run(): Either<Failure, Unit> = right(accountRepository.setActiveAccount(account))
}
