/*
 * Login screen with a single add-account button and a help link. The presenter reports a
 * successful add through login, which asks the navigator for the active login screen. When a
 * restored view state was logging, it calls tryLogin, which only raises isRestored. The next
 * onAttach then consumes that flag and runs login once the view is attached.
 */
package com.jalberix.wialon.presentation.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.support.invisible
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.visible

class SingleLoginController :
    BaseViewStateController<SingleLoginContract.ContractView, SingleLoginContract.Presenter, SingleLoginViewState>(),
    SingleLoginContract.ContractView {

    /**
     * Raised by tryLogin and cleared by the first onAttach that sees it.
     */
    private var isRestored = false

    override fun createViewState(): SingleLoginViewState {
        return SingleLoginViewState()
    }

    override fun createPresenter(): SingleLoginContract.Presenter {
        // The cast throws if the component returns a presenter that does not implement
        // SingleLoginContract.Presenter.
        return component.getLoginPresenter() as SingleLoginContract.Presenter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_single_login, container, false)

        view.findViewById<Button>(R.id.loginButton).setOnClickListener { ifNetworkAvailable { presenter.addAccount() } }

        // Hides the greeting block and shows the second logo in place of the first.
        setVisible(false, view.findViewById<LinearLayout>(R.id.helloTextView))
        view.findViewById<ImageView>(R.id.wialonLogoImageView)
            .invisible()
        view.findViewById<ImageView>(R.id.witelabelLogoImageView)
            .visible()

        view.findViewById<TextView>(R.id.helpLink).setOnClickListener {
            presenter.goToHelpView()
        }

        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        if (isRestored) {
            // Cleared before calling login so that a later reattach does not navigate again.
            isRestored = false
            login()
        }
    }

    override fun onAccountNotAdded() {
        // Do nothing
    }

    /**
     * Success only navigates to the root; failure and a not-added account leave the screen as it
     * is.
     */
    override fun onLoginSuccess() {
        presenter.goToRoot()
    }

    override fun onLoginFailure() {
        // Do nothing
    }

    override fun onNewViewStateInstance() {
        // Do nothing
    }

    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {
        // Do nothing
    }

    override fun login() {
        presenter.goToLoginScreen(true)
    }

    override fun tryLogin() {
        isRestored = true
    }

}
