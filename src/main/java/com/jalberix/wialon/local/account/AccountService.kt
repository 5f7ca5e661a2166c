/*
 * Wraps Android's AccountManager and the WialonAccountGeneral helper for a single account type,
 * turning their callback APIs into suspend functions. addAccount runs createAccount to start the
 * add-account flow, reads the token and account name from the result bundle, finds the matching
 * Account, resolves its server URL and then marks it active. Token reads go through getToken,
 * which resumes its coroutine from the AccountManager callback. The Activity is held only through
 * a weak reference, so calls made after it is collected pass null in its place.
 */
package com.jalberix.wialon.local.account

import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.AuthenticatorException
import android.accounts.OperationCanceledException
import android.app.Activity
import android.os.Build
import android.os.Bundle

import com.jalberix.internal.oauth_android.WialonAccountGeneral
import com.jalberix.wialon.data.UrlSource
import com.jalberix.wialon.data.model.AppAccount
import com.jalberix.wialon.data.repository.account.AccountLocal

import java.io.IOException
import java.lang.ref.WeakReference

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Implements AccountLocal, and every lookup is filtered by the accountType given at construction.
 */
class AccountService(
    activity: Activity,
    private val accountType: String
) : AccountLocal {

    private val activityReference: WeakReference<Activity> = WeakReference(activity)
    /**
     * Resolved once at construction, but most other methods call AccountManager.get again on each
     * use.
     */
    private val accountManager: AccountManager = AccountManager.get(activityReference.get())

    override fun getAppAccounts(): List<Account> {
        return accountManager.getAccountsByType(accountType).toList()
    }

    /**
     * Mutable copy used only for name lookups inside this class.
     */
    private fun getAccounts(): MutableList<Account> {
        return accountManager.getAccountsByType(accountType).toMutableList()
    }

    override fun getActiveAccount(): Account? {
        return WialonAccountGeneral.getAppActiveAccount(activityReference.get(), accountType)
    }

    override suspend fun setActiveAccount(account: Account?) {
        // Suspends until the helper invokes the callback, and the coroutine stays suspended if the
        // callback never runs.
        suspendCoroutine<Unit> { continuation ->
            WialonAccountGeneral.addAppActiveAccount(
                activityReference.get(),
                account,
                accountType,
                { continuation.resume(Unit) }
            )
        }
    }

    override suspend fun removeActiveAccount() {
        suspendCoroutine<Unit> { continuation ->
            WialonAccountGeneral.removeAppActiveAccount(
                activityReference.get(),
                accountType,
                { continuation.resume(Unit) }
            )
        }
    }

    override fun getAccountServerUrl(account: Account): String? {
        return AccountManager.get(activityReference.get())
            .getUserData(account, "key_base_url_extra")
    }

    override suspend fun addAccount(user: String?): AppAccount? {
        val createAccountResult = createAccount(user)

        // Takes the token from KEY_AUTHTOKEN and falls back to "key_token_extra". If both are
        // absent, addAccount returns null before anything is activated.
        val token = createAccountResult.getString(
            AccountManager.KEY_AUTHTOKEN,
            createAccountResult.getString("key_token_extra", null)
        ) ?: return null

        val createdAccountName = createAccountResult.getString(AccountManager.KEY_ACCOUNT_NAME)

        // The bundle carries only a name, so the Account is found by matching names among accounts
        // of this type. If no name matches, the method returns null.
        val account = getAccounts().firstOrNull {
            it.name == createdAccountName
        } ?: return null

        var serverUrl = getAccountServerUrl(account)
        // The legacy hosting address is replaced by the API address; otherwise a custom API URL wins
        if (serverUrl == "http://hosting.tracker.example") {
            serverUrl = "https://api.tracker.example"
        } else if (UrlSource.customApiUrl != null) {
            serverUrl = UrlSource.customApiUrl
        }

        // Activation happens only after the account and token are confirmed, and the method waits
        // for the helper's callback.
        setActiveAccount(account)

        return AppAccount(
            account.name,
            account.type,
            serverUrl,
            token
        )
    }

    private suspend fun createAccount(user: String?): Bundle {
        return suspendCoroutine { continuation ->
            val optionsBundle = Bundle()
            optionsBundle.putString(
                "key_package_extra",
                activityReference.get()?.packageName
            )
            // When a user name is given, the options carry it. If that account exists, its stored
            // base URL is added as well and the active-account mark is cleared without waiting for
            // a callback. A SecurityException here is printed and the flow continues.
            if (!user.isNullOrEmpty()) {
                optionsBundle.putString("key_exists_user", user)
                val account = getAccounts().firstOrNull { it.name == user }
                if (account != null) {
                    try {
                        optionsBundle.putString(
                            "key_base_url_extra",
                            AccountManager.get(activityReference.get())
                                .getUserData(account, "key_base_url_extra")
                        )
                        WialonAccountGeneral.removeAppActiveAccount(
                            activityReference.get(),
                            accountType,
                            null
                        )
                    } catch (e: SecurityException) {
                        e.printStackTrace()
                    }
                }
            }
            // Passing the activity lets the authenticator show its own screens. With a null
            // handler, the callback runs on the main thread.
            AccountManager.get(activityReference.get())
                .addAccount(
                    accountType,
                    "token_type_full_access",
                    null,
                    optionsBundle,
                    activityReference.get(),
                    { future ->
                        try {
                            // future.result throws if the flow was cancelled or failed, and that
                            // exception propagates to the caller of createAccount.
                            continuation.resume(future.result)
                        } catch (e: Exception) {
                            continuation.resumeWithException(e)
                        }
                    },
                    null
                )
        }
    }

    /**
     * Logging out keeps the account and overwrites its full-access token with an empty string.
     */
    override fun logoutFromAccount(account: Account) {
        AccountManager.get(activityReference.get()).setAuthToken(
            account,
            "token_type_full_access",
            ""
        )
    }

    override suspend fun removeAccount(account: Account?) {
        suspendCoroutine<Unit> { continuation ->
            try {
                // From API 22 the overload that takes an activity is used, and older versions use
                // the overload without one. Both callbacks resume without reading the future's
                // result.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    AccountManager.get(activityReference.get())
                        .removeAccount(
                            account,
                            activityReference.get(),
                            { continuation.resume(Unit) },
                            null
                        )
                } else {
                    AccountManager.get(activityReference.get()).removeAccount(
                        account,
                        { continuation.resume(Unit) },
                        null
                    )
                }
            } catch (e: OperationCanceledException) {
                e.printStackTrace()
                continuation.resumeWithException(Exception("OperationCanceledException"))
            } catch (e: IOException) {
                e.printStackTrace()
                continuation.resumeWithException(Exception("IOException"))
            } catch (e: AuthenticatorException) {
                e.printStackTrace()
                continuation.resumeWithException(Exception("AuthenticatorException"))
            }
        }
    }

    override suspend fun getAccountToken(account: Account?): String {
        val getTokenResult = getToken(account)
        // Reads KEY_AUTHTOKEN when that key is present and "key_token_extra" otherwise. If the
        // chosen value is null, the result is "". For example, a bundle with neither key yields
        // "".
        return getTokenResult.getString(
            if (!getTokenResult.containsKey(AccountManager.KEY_AUTHTOKEN))
                "key_token_extra" else
                AccountManager.KEY_AUTHTOKEN
        ) ?: ""
    }

    private suspend fun getToken(account: Account?): Bundle {
        return suspendCoroutine { continuation ->
            try {
                // Requests the full-access token with empty options. Failures from future.result
                // are passed on through resumeWithException inside the callback.
                accountManager.getAuthToken(
                    account,
                    "token_type_full_access",
                    Bundle(),
                    activityReference.get(),
                    { future ->
                        try {
                            continuation.resume(future.result)
                        } catch (e: Exception) {
                            continuation.resumeWithException(e)
                        }
                    },
                    null
                )
            } catch (e: OperationCanceledException) {
                e.printStackTrace()
                continuation.resumeWithException(Exception("OperationCanceledException"))
            } catch (e: IOException) {
                e.printStackTrace()
                continuation.resumeWithException(Exception("IOException"))
            } catch (e: AuthenticatorException) {
                e.printStackTrace()
                continuation.resumeWithException(Exception("AuthenticatorException"))
            } catch (e: Exception) {
                e.printStackTrace()
                continuation.resumeWithException(Exception("AuthenticatorException"))
            }
        }
    }
}
