/*
 * Stand-in for the sign-in service, for tests and the start command: what the outside
 * authenticator leaves in AccountManager after a sign-in, an account of the app's account type
 * with the server's base URL and the token the stand-in server accepts, made the app's active one.
 */
package com.jalberix.standin

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.os.Bundle
import com.jalberix.internal.oauth_android.WialonAccountGeneral

/** Adds the signed-in account of [server]'s user; the app reads its token with getAuthToken("token_type_full_access"). */
object StandinSignIn {

    const val TOKEN_TYPE = "token_type_full_access"

    fun addAccount(context: Context, server: StandinServer, name: String = server.data.userName): Account {
        val type = context.getString(context.resources.getIdentifier("wialon_account_type", "string", context.packageName))
        val account = Account(name, type)
        val manager = AccountManager.get(context)
        manager.addAccountExplicitly(account, null, Bundle().apply { putString("key_base_url_extra", server.baseUrl) })
        manager.setUserData(account, "key_base_url_extra", server.baseUrl)
        manager.setAuthToken(account, TOKEN_TYPE, server.data.token)
        WialonAccountGeneral.addAppActiveAccount(context, account, type, null)
        return account
    }

    /** A one-time hash for core/use_auth_hash, as the sign-in service hands one to the app. */
    fun authHash(server: StandinServer): String =
        java.util.UUID.randomUUID().toString().replace("-", "").also { server.data.authHashes.add(it) }
}
