/*
 * Shows the accounts list inside a child router and a sign-in button that forwards to that list.
 * The list mode passed to the constructor is stored as an ordinal in args, and onCreateView reads
 * it back only when the child router has no root yet. On later view creations, the existing root
 * controller is reused, so the list keeps its state. The presenter and view-state hooks only
 * supply instances and keep no data.
 */
package com.jalberix.wialon.presentation.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import com.bluelinelabs.conductor.RouterTransaction
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.login.account.AccountsListController
import com.jalberix.wialon.presentation.login.account.AccountsListController.Companion.StateList

/**
 * Corresponding view controller for [CommonLoginContract.ContractView].
 * This controller is designated to show the accounts list and
 * the sign in button (to add a new account).
 */
class CommonLoginController constructor(
        loginActiveAccount: AccountsListController.Companion.StateList = StateList.LIST
) :
        BaseViewStateController<CommonLoginContract.ContractView, CommonLoginContract.Presenter, CommonLoginViewState>(),
        CommonLoginContract.ContractView {

    init {
        // Stored in args as an ordinal because onCreateView later rebuilds the enum from it with
        // StateList.fromInt.
        args.putInt(ARG_LOGIN_ACTIVE_ACCOUNT, loginActiveAccount.ordinal)
    }

    override fun createPresenter(): CommonLoginPresenter {
        return component.commonLoginPresenter()
    }

    override fun createViewState(): CommonLoginViewState {
        return CommonLoginViewState()
    }

    /**
     * Set in onCreateView; until then it is null and sign-in clicks do nothing.
     */
    var accountsListController: AccountsListController? = null

    override fun onNewViewStateInstance() {
        // Do nothing
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.controller_common_login, container, false)

        view.findViewById<Button>(R.id.signInButton).setOnClickListener {
            // The click runs only inside ifNetworkAvailable.
            ifNetworkAvailable { onSignInButtonClick() }
        }

        val router = getChildRouter(view.findViewById<FrameLayout>(R.id.nestedScrollView))

        // A router without a root means first creation, so a new list is built from the stored
        // mode. Otherwise the router already holds the list from an earlier view.
        if (!router.hasRootController()) {
            val stateInt = args[ARG_LOGIN_ACTIVE_ACCOUNT] as Int
            val state = StateList.fromInt(stateInt)

            accountsListController = AccountsListController(state)
            router.setRoot(RouterTransaction.with(accountsListController!!))
        } else {
            // Assumes the first backstack entry is the accounts list; any other controller makes
            // the cast throw.
            accountsListController = router.backstack.first().controller as AccountsListController
            router.rebindIfNeeded()
        }

        return view
    }

    private fun onSignInButtonClick() {
        accountsListController?.signIn()
    }

    companion object {
        private const val ARG_LOGIN_ACTIVE_ACCOUNT = ".arg_login_active_account"
    }
}
