/*
 * Creates an AccountService-backed account store for an activity. Each call builds a new instance
 * and reads the account type from string resources again.
 */
package com.jalberix.wialon.local.di

import android.app.Activity
import com.jalberix.wialon.R
import com.jalberix.wialon.data.repository.account.AccountLocal
import com.jalberix.wialon.local.account.AccountService

/**
 * Builds the account store of an activity; the account type is the app's `wialon_account_type`
 * setting.
 */
class AccountCreator(private val activity: Activity) {

    fun makeAccountLocal(): AccountLocal {
        return AccountService(activity, activity.getString(R.string.wialon_account_type))
    }
}
