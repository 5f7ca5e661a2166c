/*
 * Splash screen view: when attached, it either logs in with a supplied auth hash or asks the
 * presenter whether this is a first start, and it forwards every presenter callback back to a
 * presenter navigation call. The isFirstStart flag set by onFirstStart travels with account-list
 * and single-login navigation.
 */
package com.jalberix.wialon.presentation.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.BaseController
import com.jalberix.wialon.presentation.support._inflate

class SplashController(
        var authHash: String = ""
): BaseController<SplashContract.ContractView, SplashContract.Presenter>(), SplashContract.ContractView {

    /**
     * Stays false unless onFirstStart runs before a navigation callback.
     */
    private var isFirstStart = false

    override fun showAccountsList() {
        presenter.goToAccountsList(isFirstStart)
    }

    override fun showAccountsListActiveLogin() {
        presenter.goToAccountsListActiveLogin()
    }

    override fun showSingleLoginController() {
        presenter.goToSingleLogin(isFirstStart)
    }

    override fun onFirstStart() {
        isFirstStart = true
        presenter.getAccounts()
    }

    override fun onSessionValid() {
        presenter.goToRoot()
    }

    /**
     * Unknown errors fall back to the same accounts-list route as showAccountsList.
     */
    override fun onUnknownError() {
        presenter.goToAccountsList(isFirstStart)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View =
            container._inflate(R.layout.controller_splash)

    override fun createPresenter() = component.splashPresenter() as SplashContract.Presenter


    override fun onAttach(view: View) {
        super.onAttach(view)
        // An empty hash, the default, skips hash login and runs the first-start check plus
        // font-scale reporting instead. The font scale passed is null when resources is null.
        if(authHash.isNotEmpty()) {
            presenter.loginWithAuthHash(authHash)
        } else {
            presenter.isFirstStart()
            presenter.checkFontScaleEventSent(resources?.configuration?.fontScale)
        }
    }

}
