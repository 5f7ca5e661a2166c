/*
 * Stand-in for the sign-in library (not served): which account of an account type is the app's active one, kept
 * over the platform AccountManager (the accounts) and the app's preferences (the active account's name).
 */
package com.jalberix.internal.oauth_android

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context

object WialonAccountGeneral {

    private const val PREFERENCES = "oauth_android_accounts"

    @JvmStatic
    fun getAppActiveAccount(context: Context?, accountType: String): Account? {
        context ?: return null
        val name = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(accountType, null)
        return AccountManager.get(context).getAccountsByType(accountType).firstOrNull { it.name == name }
    }

    @JvmStatic
    fun addAppActiveAccount(context: Context?, account: Account?, accountType: String, onDone: (() -> Unit)?) {
        context?.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)?.edit()?.putString(accountType, account?.name)?.apply()
        onDone?.invoke()
    }

    @JvmStatic
    fun removeAppActiveAccount(context: Context?, accountType: String, onDone: (() -> Unit)?) {
        context?.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)?.edit()?.remove(accountType)?.apply()
        onDone?.invoke()
    }
}
