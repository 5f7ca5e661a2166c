/*
 * Declares the account operations. The writes and the token lookup suspend, while reading the
 * account list, reading the active account and logout are plain calls.
 */
package com.jalberix.wialon.domain.repository

import com.jalberix.wialon.domain.entities.AppAccount

/**
 * The accounts signed in on this device and which one is active.
 */
interface AccountRepository {

    suspend fun removeAccount(account: AppAccount)

    fun getAppAccounts(showCurrentUser: Boolean): List<AppAccount>

    fun getActiveAccount(): AppAccount

    suspend fun setActiveAccount(account: AppAccount)

    suspend fun removeActiveAccount()

    fun logout(account: AppAccount)

    suspend fun addAccount(user: String): AppAccount

    suspend fun getAccountTokenAndSetUrls(accountName: String): String
}
