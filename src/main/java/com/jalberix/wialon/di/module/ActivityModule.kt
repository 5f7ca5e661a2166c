/*
 * Dagger module tied to one Activity; it supplies that activity and an AccountRepository built on
 * it.
 */
package com.jalberix.wialon.di.module

import android.app.Activity

import com.jalberix.wialon.data.repository.account.AccountDataRepository
import com.jalberix.wialon.domain.repository.AccountRepository
import com.jalberix.wialon.local.di.AccountCreator

import dagger.Module
import dagger.Provides

@Module
class ActivityModule(val activity: Activity) {

    @Provides
    fun providesActivity(): Activity = activity

    @Provides
    fun provideAccountRepository(context: Activity): AccountRepository {
        // This provider has no scope, so each injection builds a fresh repository and local
        // source.
        return AccountDataRepository(AccountCreator(context).makeAccountLocal())
    }

}
