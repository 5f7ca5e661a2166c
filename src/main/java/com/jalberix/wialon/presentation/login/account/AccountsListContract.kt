/*
 * The presenter loads accounts of the android.accounts Account type and handles login, adding,
 * logout and removal. The view is told each outcome, and progress is shown per account name.
 */
package com.jalberix.wialon.presentation.login.account

import android.accounts.Account
import com.jalberix.wialon.domain.interactor.localexpiration.LocalExpirationInfo
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

/**
 * Stored accounts list: login, adding, logout and removal of accounts.
 */
interface AccountsListContract {
    interface ContractView : MvpView {
        fun onAccountsListLoaded(accounts: List<Account>)
        fun login()
        fun tryLogin()
        fun showProgress(accountName: String)
        fun stopProgress()
        fun accessDenied()
        fun onAccountNotAdded()
        fun onLoginSuccess()
        fun onLogoutSuccess()
        fun removeSuccess(isSame: Boolean)
        /**
         * Defaults to null, so callers can report expiry without details.
         */
        fun localExpired(localExpirationInfo: LocalExpirationInfo? = null)
    }

    interface Presenter : MvpPresenter<ContractView> {
        fun getAccounts(showCurrentUser: Boolean)
        fun goToRoot()
        fun loginByActiveAccountName()
        /**
         * The default arguments here and in addAccount and logout apply to every implementation.
         * Kotlin forbids overriding functions from declaring their own defaults.
         */
        fun login(account: Account, showCurrentUser: Boolean = true)
        /**
         * An empty name lets the user type it in the sign-in flow.
         */
        fun addAccount(accountName: String = "", showCurrentUser: Boolean = true)
        fun logout(isSilent: Boolean = false)
        fun remove(item: Account)
    }
}
