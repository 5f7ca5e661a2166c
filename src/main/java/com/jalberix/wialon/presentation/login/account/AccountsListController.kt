/*
 * Shows the stored accounts in a list and drives login, adding and removing accounts, and logout
 * through the presenter, which reports back through the view callbacks. The StateList mode given
 * at construction is also written into args, so the Bundle constructor can rebuild it. That mode
 * picks an automatic action after the first list load: log in with the active account, start
 * adding an account, or do nothing. When showCurrentUser is set and no accounts are returned, the
 * controller switches to a single-login screen instead. After a view-state restore or a tryLogin
 * call, the next attach asks the presenter to log in by the active account name.
 */
package com.jalberix.wialon.presentation.login.account

import android.accounts.Account
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.Controller
import com.google.firebase.FirebaseApp
import com.jalberix.wialon.R
import com.jalberix.wialon.data.UrlSource
import com.jalberix.wialon.domain.interactor.localexpiration.LocalExpirationInfo
import com.jalberix.wialon.firebase.FirestoreLogger
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.login.CommonLoginController
import com.jalberix.wialon.presentation.login.SingleLoginController
import com.jalberix.wialon.presentation.settings.logout.LogoutController
import com.jalberix.wialon.presentation.support.OnItemClickListener
import com.jalberix.wialon.presentation.support.showOkDialog
import com.jalberix.wialon.presentation.support.showYesNoDialog

class AccountsListController : BaseViewStateController<AccountsListContract.ContractView, AccountsListContract.Presenter, AccountsListState>, AccountsListContract.ContractView {

    companion object {
        /**
         * Each value equals its declaration order. That is why the ordinal stored in args is read
         * back correctly by fromInt, which throws for an unknown number.
         */
        enum class StateList(val value: Int) {
            LIST(0),
            NEW_LOGIN(1),
            ACTIVE_LOGIN(2),
            SHOW_LOGOUT(3);

            companion object {
                fun fromInt(value: Int) = values().first { it.value == value }
            }
        }
    }

    private val ARG_LOGIN_ACTIVE_ACCOUNT = ".arg_login_active_account"
    private val ARG_SHOW_CURRENT = ".arg_show_current"

   private  val adapter = AccountsAdapter()

    /**
     * Set by onRestoreViewState and tryLogin, and used up once by the next onAttach.
     */
    private var isRestored=false

    private lateinit var loginActiveAccount: StateList

    var showCurrentUser=true

    /**
     * Both row actions run only when the network is available. Removing an account also waits for
     * a yes in a confirmation dialog before the presenter is called.
     */
    inner class ItemListener : OnItemClickListener<Account>, AccountViewHolder.OnItemRemoveClickListener {
        override fun onItemRemoveClick(item: Account, v: View, position: Int) {
            ifNetworkAvailable {
                showYesNoDialog(activity, activity?.getString(R.string.really_delete_account), null, {
                    presenter.remove(item)
                })
            }
        }

        override fun onItemClick(item: Account, v: View, position: Int) {
            ifNetworkAvailable {
                presenter.login(item)
            }
        }

    }

    /**
     * Both settings go into args so that a controller rebuilt through the Bundle constructor
     * restores the same mode and flag.
     */
    constructor(loginActiveAccount: StateList = StateList.LIST, targetController: Controller? = null, showCurrentUser:Boolean=true) : super() {
        this.loginActiveAccount = loginActiveAccount
        this.showCurrentUser=showCurrentUser
        args.putInt(ARG_LOGIN_ACTIVE_ACCOUNT, loginActiveAccount.ordinal)
        args.putBoolean(ARG_SHOW_CURRENT, showCurrentUser)
        setTargetController(targetController)
    }

    constructor(args: Bundle) : super(args) {

        // Maps the stored ordinal back through fromInt. For example, 2 gives ACTIVE_LOGIN.
        loginActiveAccount = StateList.fromInt(args[ARG_LOGIN_ACTIVE_ACCOUNT] as Int)
        showCurrentUser = args.getBoolean(ARG_SHOW_CURRENT)
    }

    override fun createPresenter(): AccountsListContract.Presenter {
        return component.accountsListPresenter()
    }

    override fun createViewState(): AccountsListState {
        return AccountsListState()
    }

    /**
     * Runs only for a fresh view state. A restored state reloads in onRestoreViewState instead.
     */
    override fun onNewViewStateInstance() {
        presenter.getAccounts(showCurrentUser)
    }

    /**
     * Empty list with showCurrentUser set: switch to the single-login screen. Empty list without
     * it: the adapter keeps its previous data. Non-empty list: show the data, and with
     * showCurrentUser also run the mode's action.
     */
    override fun onAccountsListLoaded(accounts: List<Account>) {
        if(accounts.isEmpty() && showCurrentUser)
        {
            showFullScreen(SingleLoginController(),false)
        }
        else
        {
            adapter.setData(accounts)
            if(showCurrentUser)
            {
                login()
                // The automatic action runs once; later reloads only refresh the list.
                loginActiveAccount = StateList.LIST
                // The args are rewritten too, otherwise a controller rebuilt from the Bundle would
                // repeat the automatic action.
                args.putInt(ARG_LOGIN_ACTIVE_ACCOUNT, StateList.LIST.ordinal)
            }
        }
    }

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)

        // Reloads the list, because the restored adapter starts out empty.
        presenter.getAccounts(showCurrentUser)

        isRestored=true
    }

    override fun onAttach(view: View)
    {
        super.onAttach(view)
        // After restoration or tryLogin, the next attach tries to log in with the active account name.
        if(isRestored)
        {
            // Cleared before the call, so only one attach triggers the login.
            isRestored=false
            presenter.loginByActiveAccountName()
        }
    }

    override fun login()
    {
        // LIST and SHOW_LOGOUT start nothing here.
        when(loginActiveAccount)
        {
            StateList.ACTIVE_LOGIN->{
                presenter.loginByActiveAccountName()
            }
            StateList.NEW_LOGIN->{
                presenter.addAccount()
            }
            else -> {}
        }
    }

    /**
     * Only sets the flag. The actual login happens in the next onAttach.
     */
    override fun tryLogin()
    {
        isRestored=true
    }

    override fun showProgress(accountName: String) {
        // view is null while no view exists, so the list is then neither disabled nor re-enabled,
        // but the adapter's mark still changes.
        view?.findViewById<RecyclerView?>(R.id.recyclerView)?.isEnabled = false
        adapter.showProgress(accountName)
    }

    override fun stopProgress() {
        view?.findViewById<RecyclerView?>(R.id.recyclerView)?.isEnabled = true
        adapter.stopProgress()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_accounts_list, container, false)

        // One ItemListener serves both kinds of click. It is set on the adapter here, before the
        // list lays out, because AccountsAdapter hands listeners to holders only when it creates
        // them.
        with (view.findViewById<RecyclerView>(R.id.recyclerView)) {
            layoutManager = LinearLayoutManager(context)
            adapter = this@AccountsListController.adapter
            ItemListener().let {
                this@AccountsListController.adapter.setOnItemClickListener(it)
                this@AccountsListController.adapter.setOnItemRemoveClickListener(it)
            }
        }
        return view
    }

    fun signIn() {
        ifNetworkAvailable {  (activity!! as MainActivity).hideError() }
        // addAccount runs even when there is no network. Only hiding the error depends on the
        // check.
        presenter.addAccount("", showCurrentUser)
    }

    fun logout() {
        ifNetworkAvailable {  (activity!! as MainActivity).hideError() }
        presenter.logout()
    }

    override fun accessDenied() {
        (activity!! as MainActivity).showError(resources!!.getString(R.string.access_denied))
        // After the error is shown, the list is re-enabled and the row spinner is cleared.
        stopProgress()
    }

    override fun onAccountNotAdded() {
    }

    override fun onLoginSuccess() {
        // The progress mark is cleared before the presenter navigates to the root.
        stopProgress()
        presenter.goToRoot()
    }

    override fun onLogoutSuccess() {
        // Replaces this screen with the common login screen in LIST mode.
        showFullScreen(CommonLoginController(StateList.LIST),false)
    }

    override fun removeSuccess(isSame: Boolean) {
        // Removing the current account from inside the logout screen counts as a logout. Any other
        // removal just reloads the list.
        if(isSame && parentController is LogoutController)
        {
            onLogoutSuccess()
        }
        else
        {
            presenter.getAccounts(showCurrentUser)
        }
    }

    /**
     * Logging happens only when the info is non-null and at least one FirebaseApp is initialized.
     * The progress stop and the dialog below run in every case.
     */
    override fun localExpired(localExpirationInfo: LocalExpirationInfo?) {
        localExpirationInfo?.let { localExpirationInfo ->
            if(FirebaseApp.getApps(activity!!).isNotEmpty()) {
                val ajaxVersion = UrlSource.ajaxVersion
                val localVersion = UrlSource.localVersion
                // Both scheme prefixes are removed, so http and https forms of the API URL give
                // the same host string.
                val hostUrl =
                    UrlSource.mainApiUrl.replace("http://", "").replace("https://", "")
                FirestoreLogger.createCollection(
                    hostUrl,
                    localExpirationInfo,
                    ajaxVersion,
                    localVersion,
                    false
                )
            }
        }

        stopProgress()
        // Confirming the dialog leads to the same login screen as a logout.
        showOkDialog(activity, activity?.getString(R.string.local_expiried), null) {
            onLogoutSuccess()
        }

    }

}
