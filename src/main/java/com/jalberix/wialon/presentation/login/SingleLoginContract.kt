/*
 * The view is told the outcome of adding an account or logging in, and can be asked to log in. The
 * presenter moves to the root, the login screen or help.
 */
package com.jalberix.wialon.presentation.login

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

/**
 * Login screen with a single sign-in button and no account list.
 */
interface SingleLoginContract {
    interface ContractView : MvpView {
        fun onAccountNotAdded()
        fun onLoginSuccess()
        fun onLoginFailure()
        fun login()
        fun tryLogin()
    }

    interface Presenter : MvpPresenter<ContractView> {
        fun addAccount()
        fun goToRoot()
        fun goToLoginScreen(isActiveLogin: Boolean)
        fun goToHelpView()
    }
}
