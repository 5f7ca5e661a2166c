/*
 * Converts between platform accounts and domain accounts; toData keeps only name and type, so the
 * token and server address are lost on the way back.
 */
package com.jalberix.wialon.data.mapper

import android.accounts.Account
import com.jalberix.wialon.domain.entities.AppAccount

/**
 * A device account as the domain sees it; the server address is not stored on the account
 * itself, so it stays null here.
 */
fun Account.toDomain(token: String? = null): AppAccount =
    AppAccount(name = name, type = type, sdkUrl = null, token = token)

fun AppAccount.toData(): Account = Account(name, type)
