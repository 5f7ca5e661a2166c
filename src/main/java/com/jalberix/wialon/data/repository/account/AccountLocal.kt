/*
 * Device-side account store: it lists the app's accounts, tracks the active one and hands out each
 * account's server address and token. Most changes suspend, while lookups return at once, except
 * for the suspending getAccountToken.
 */
package com.jalberix.wialon.data.repository.account

import android.accounts.Account
import com.jalberix.wialon.data.model.AppAccount

/**
 * The accounts of the app stored on the device, and which one is active.
 */
interface AccountLocal {
    fun getAppAccounts(): List<Account>
    fun getActiveAccount(): Account?
    suspend fun setActiveAccount(account: Account?)
    suspend fun removeActiveAccount()
    fun getAccountServerUrl(account: Account): String?
    suspend fun addAccount(user: String?): AppAccount?
    fun logoutFromAccount(account: Account)
    suspend fun removeAccount(account: Account?)
    suspend fun getAccountToken(account: Account?): String
}
