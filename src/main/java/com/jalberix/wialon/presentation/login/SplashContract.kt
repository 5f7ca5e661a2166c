/*
 * The presenter checks the first start, the session and the stored accounts, and reports the
 * result to the view. The view then picks a route: the accounts list (plain or with active login),
 * the single login screen, or the root once the session is valid.
 */
package com.jalberix.wialon.presentation.login

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

/**
 * Start screen: checks the session and decides which login screen comes next.
 */
interface SplashContract {
    interface ContractView : MvpView {
        fun showAccountsList()
        fun showAccountsListActiveLogin()
        fun showSingleLoginController()
        fun onFirstStart()
        fun onSessionValid()
        fun onUnknownError()
    }

    interface Presenter : MvpPresenter<ContractView> {
        fun getAccounts()
        fun checkSession()
        fun checkFontScaleEventSent(scaleFactor: Float?)
        fun isFirstStart()
        fun goToRoot()
        fun goToSingleLogin(isFirstStart: Boolean)
        /**
         * Logs in with a given auth hash instead of a stored account.
         */
        fun loginWithAuthHash(authHash: String)
        fun goToAccountsList(isRoot: Boolean)
        fun goToAccountsListActiveLogin()
    }
}
