/*
 * Logout screen whose toolbar shows the user name and whose body hosts an AccountsListController
 * in a child router. Both constructors store the list mode in args as an enum ordinal and build
 * the child controller from it, so a recreated screen gets the same mode. The add-account icon and
 * the logout button only forward to signIn and logout on that child.
 */
package com.jalberix.wialon.presentation.settings.logout

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bluelinelabs.conductor.RouterTransaction
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.login.account.AccountsListController
import kotlinx.android.synthetic.main.controller_logout.view.*

class LogoutController : BaseViewStateController<LogoutContract.ContractView, LogoutContract.Presenter, LogoutViewState>,
                            LogoutContract.ContractView {
    private val ARG_USER_NAME = ".arg_user_name"
    private val ARG_LOGIN_ACTIVE_ACCOUNT = ".arg_login_active_account"

    var accountsListController: AccountsListController? = null

    // This is the restore path. It reads the ordinal written by the other constructor, and the Int
    // cast fails if the key is absent.
    constructor(args: Bundle) : super (args) {
        (args[ARG_LOGIN_ACTIVE_ACCOUNT] as Int).let {
            val stateList = AccountsListController.Companion.StateList.fromInt(it)
            accountsListController = AccountsListController(stateList, null, false)
        }
    }

    // LIST is the mode used when the caller passes none.
    constructor(userName: String, loginActiveAccount: AccountsListController.Companion.StateList = AccountsListController.Companion.StateList.LIST)  {
        args.putInt(ARG_LOGIN_ACTIVE_ACCOUNT, loginActiveAccount.ordinal)
        args.putString(ARG_USER_NAME, userName)
        (args[ARG_LOGIN_ACTIVE_ACCOUNT] as Int).let {
            val stateList = AccountsListController.Companion.StateList.fromInt(it)
            accountsListController = AccountsListController(stateList, null, false)
        }
    }

    override fun createPresenter(): LogoutContract.Presenter {
        return component.logoutPresenter()
    }

    override fun createViewState(): LogoutViewState {
        return LogoutViewState()
    }

    override fun onNewViewStateInstance() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_logout, container, false)
        view.signInButton.text = activity?.getString(R.string.logout)
        view.toolbar.setNavigationOnClickListener{activity?.onBackPressed()}
        view.toolbar.findViewById<ImageView>(R.id.btn_add_account).setOnClickListener {
            onAddAccountClick()
        }
        view.signInButton.setOnClickListener {
            onLogoutClick()
        }

        view.toolbar.title = args[ARG_USER_NAME] as String

        // setPopsLastView(false) keeps the list in place when the child back stack would otherwise
        // be emptied by a pop.
        val childRouter = getChildRouter(view.nestedScrollView).setPopsLastView(false)

        // On the first view, the controller built in the constructor becomes the root. When the
        // view is recreated the router already has a root, so the field is pointed at that
        // existing controller, and the click handlers reach the list actually on screen.
        if (!childRouter.hasRootController()) {
            childRouter.setRoot(RouterTransaction.with(accountsListController!!))
        } else {
            accountsListController = childRouter.backstack.first().controller as AccountsListController
            childRouter.rebindIfNeeded()
        }

        return view
    }

    private fun onAddAccountClick() {
        accountsListController?.signIn()
    }

    private fun onLogoutClick() {
        accountsListController?.logout()
    }
}
