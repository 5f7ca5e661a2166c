/*
 * Drives the account-list login screen: it loads stored accounts, signs in with an account's
 * stored token, adds and removes accounts, logs out and runs post-login initialization, reporting
 * each outcome to the attached view. Every action runs a use case with execute and splits the
 * result with either: a failure usually stops the view's progress, and a success either updates
 * the view or starts the next use case. A login goes token lookup, then Login, then
 * SetActiveAccount, then PostInitialization, then onLoginSuccess. An empty token or an
 * invalid-token failure detours through addAccount, which logs in again with the added account.
 * View calls are wrapped in ifViewAttached, so results that arrive while no view is attached leave
 * the view untouched.
 */
package com.jalberix.wialon.presentation.login.account

import android.accounts.Account
import com.jalberix.wialon.data.UrlSource
import com.jalberix.wialon.data.mapper.toData
import com.jalberix.wialon.data.mapper.toDomain
import com.jalberix.wialon.di.ActivityContext
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.AppAccount
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent
import com.jalberix.wialon.domain.interactor.IsFirstStart
import com.jalberix.wialon.domain.interactor.PostInitialization
import com.jalberix.wialon.domain.interactor.auth.AddAccount
import com.jalberix.wialon.domain.interactor.auth.GetAccountToken
import com.jalberix.wialon.domain.interactor.auth.GetAccounts
import com.jalberix.wialon.domain.interactor.auth.GetActiveAccount
import com.jalberix.wialon.domain.interactor.auth.Login
import com.jalberix.wialon.domain.interactor.auth.Logout
import com.jalberix.wialon.domain.interactor.auth.RemoveAccount
import com.jalberix.wialon.domain.interactor.auth.SetActiveAccount
import com.jalberix.wialon.domain.interactor.localexpiration.GetLocalExpirationInfo
import com.jalberix.wialon.e
import com.jalberix.wialon.presentation.AppNavigator
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import javax.inject.Inject

/**
 * Holds no state besides the injected use cases and navigator, so each flow carries its data only
 * through the callbacks passed to execute.
 */
@ActivityContext
class AccountsListPresenter @Inject constructor(
    private val postInitialization: PostInitialization,
    internal val getAccounts: GetAccounts,
    internal val addAccount: AddAccount,
    private val login: Login,
    private val getActiveAccount: GetActiveAccount,
    internal val removeAccount: RemoveAccount,
    private val getAccountToken: GetAccountToken,
    private val setActiveAccount: SetActiveAccount,
    internal var logout: Logout,
    private var isFirstStart: IsFirstStart,
    internal var navigator: AppNavigator,
    private var getLocalExpirationInfo: GetLocalExpirationInfo,
    internal var analyticsPostEvent: AnalyticsPostEvent
) : MvpBasePresenter<AccountsListContract.ContractView>(),
    AccountsListContract.Presenter {

    /**
     * Passes showCurrentUser straight to GetAccounts and maps the domain accounts back to platform
     * Account objects with toData before the view sees them; on failure only the progress
     * indicator is stopped.
     */
    override fun getAccounts(showCurrentUser: Boolean) {
        getAccounts.param(showCurrentUser).execute {
            it.either(
                { ifViewAttached { view -> view.stopProgress() } },
                { accounts ->
                    ifViewAttached { view -> view.onAccountsListLoaded(accounts.map { account -> account.toData() }) }
                }
            )
        }
    }

    /**
     * The navigation call is not wrapped in ifViewAttached; only the failure path touches the
     * view.
     */
    override fun goToRoot() {
        isFirstStart.execute {
            it.either(
                { ifViewAttached { view -> view.stopProgress() } },
                { isFirst -> navigator.goToRoot(isFirst) }
            )
        }
    }

    /**
     * Reuses the token-based login with only the mapped account, so showCurrentUser takes the
     * contract's default.
     */
    override fun loginByActiveAccountName() {
        getActiveAccount.execute {
            it.either(
                { ifViewAttached { view -> view.stopProgress() } },
                { account -> login(account.toData()) }
            )
        }
    }

    /**
     * Progress is labelled with the account name only when it is non-empty. The token is looked up
     * by the domain name; a found token continues in the internal login overload, and any failure
     * goes to onLoginWithTokenFail.
     */
    override fun login(account: Account, showCurrentUser: Boolean) {
        ifViewAttached { view ->
            if (!account.name.isNullOrEmpty()) view.showProgress(account.name)
        }
        getAccountToken.params(account.toDomain().name)
            .execute {
                it.either(
                    { failure -> onLoginWithTokenFail(failure, account.name) },
                    { token -> login(token, account.toDomain(), showCurrentUser) }
                )
            }
    }

    /**
     * Shows progress again so the flow also works when entered directly. An empty token means
     * there is no stored credential, so the account is re-added instead of calling Login.
     * Otherwise Login succeeds only if the token is accepted, and success then makes this account
     * the active one.
     */
    internal fun login(token: String, account: AppAccount, showCurrentUser: Boolean = true) {
        ifViewAttached { view ->
            if (!account.name.isNullOrEmpty()) view.showProgress(account.name)
        }

        if (token.isEmpty()) addAccount(account.name, showCurrentUser)
        else {
            login.params(token, true)
                .execute {
                    it.either(
                        { failure -> onLoginWithTokenFail(failure, account.name) },
                        { updateActiveAccount(account) }
                    )
                }
        }
    }

    /**
     * With showCurrentUser true the account is added and logged in at once. With false the active
     * account is fetched first. If there is none, the same add-then-login path runs. If there is
     * one, the list is reloaded after the add without the previously active entry, then the new
     * account is logged in.
     */
    override fun addAccount(accountName: String, showCurrentUser: Boolean) {
        if (showCurrentUser) {
            addAccount.params(accountName)
                .execute {
                    it.either(
                        {
                            ifViewAttached { view ->
                                view.onAccountNotAdded()
                                view.stopProgress()
                            }
                        },
                        { account -> login(account.toData(), showCurrentUser) }
                    )
                }
        } else {
            // A failure here is treated as there being no active account.
            getActiveAccount.execute {
                it.either(
                    {
                        // Passes showCurrentUser, which is false on this path, into the following
                        // login.
                        addAccount.params(accountName).execute { result ->
                            result.either(
                                {
                                    ifViewAttached { view ->
                                        view.onAccountNotAdded()
                                        view.stopProgress()
                                    }
                                },
                                { account -> login(account.toData(), showCurrentUser) }
                            )
                        }
                    },
                    { activeAccount ->
                        addAccount.params(accountName).execute { result ->
                            result.either(
                                {
                                    ifViewAttached { view ->
                                        view.onAccountNotAdded()
                                        view.stopProgress()
                                    }
                                },
                                { appAccount ->
                                    getAccounts.param(false).execute { accountsResult ->
                                        accountsResult.either(
                                            { ifViewAttached { view -> view.stopProgress() } },
                                            { accounts ->
                                                // Show the list without the previously active account, then log in with the added one
                                                ifViewAttached { view ->
                                                    view.onAccountsListLoaded(accounts.map { it.toData() }
                                                        .filterNot { it.name == activeAccount.name && it.type == activeAccount.type })
                                                }
                                                // Called without showCurrentUser, so the contract's
                                                // default applies rather than this branch's false.
                                                login(appAccount.toData())
                                            }
                                        )
                                    }
                                }
                            )
                        }
                    }
                )
            }
        }
    }

    /**
     * Failure and success share one reaction: unless silent, the view is told logout succeeded.
     * The use case receives the inverse of isSilent.
     */
    override fun logout(isSilent: Boolean) {
        val logoutFailure: (Failure) -> Unit = {
            if (!isSilent) ifViewAttached { view -> view.onLogoutSuccess() }
        }
        val logoutSuccess: (Unit) -> Unit = {
            if (!isSilent) ifViewAttached { view -> view.onLogoutSuccess() }
        }
        logout.params(!isSilent).execute { it.either(logoutFailure, logoutSuccess) }
    }

    /**
     * The flag passed to removeSuccess tells the view whether the removed account was the active
     * one, matching on both name and type. It is false when no active account could be read. A
     * removal failure is reported through onAccountNotAdded.
     */
    override fun remove(item: Account) {
        getActiveAccount.execute {
            it.either(
                {
                    removeAccount.params(item.toDomain()).execute { result ->
                        result.either(
                            { ifViewAttached { view -> view.onAccountNotAdded() } },
                            { ifViewAttached { view -> view.removeSuccess(false) } }
                        )
                    }
                },
                { account ->
                    removeAccount.params(item.toDomain()).execute { result ->
                        result.either(
                            { ifViewAttached { view -> view.onAccountNotAdded() } },
                            {
                                ifViewAttached { view ->
                                    view.removeSuccess(item.name == account.name && item.type == account.type)
                                }
                            }
                        )
                    }
                }
            )
        }
    }

    /**
     * Post-initialization starts only after the account is stored as active; if storing fails,
     * progress stops and login never completes.
     */
    internal fun updateActiveAccount(account: AppAccount) {
        setActiveAccount.params(account).execute {
            it.either(
                { ifViewAttached { view -> view.stopProgress() } },
                { doPostInitialization() }
            )
        }
    }

    /**
     * Maps token-login failures. An invalid token leads to re-adding the account, which logs in
     * again if the add succeeds. Access denied goes to the view's accessDenied, and any other
     * failure just stops progress.
     */
    internal fun onLoginWithTokenFail(failure: Failure, accountName: String) {
        e("Error occurred with login by token")
        when (failure) {
            is Failure.InvalidTokenFailure -> ifViewAttached {
                // Runs only while a view is attached and uses the contract's default
                // showCurrentUser.
                addAccount(accountName)
            }
            is Failure.AccessDeniedFailure -> ifViewAttached {
                it.accessDenied()
            }
            else -> ifViewAttached {
                it.stopProgress()
            }
        }
    }

    /**
     * Falls back to the view's no-argument localExpired when the expiration info cannot be loaded.
     */
    internal fun localExpired() {
        getLocalExpirationInfo.execute {
            it.either(
                { ifViewAttached { view -> view.localExpired() } },
                { info -> ifViewAttached { view -> view.localExpired(info) } }
            )
        }
    }

    /**
     * Final login step. A LocalExpirationFailure shows the expiration screen and posts an
     * analytics event tagged with the main API URL. The event's result is ignored through the
     * empty callback. Other failures stop progress, and success reports onLoginSuccess.
     */
    internal fun doPostInitialization() {
        postInitialization.execute {
            it.either({ failure ->
                if (failure is Failure.LocalExpirationFailure) {
                    localExpired()
                    analyticsPostEvent.params(AnalyticsEvent("Local_block",
                        "server_name", UrlSource.mainApiUrl)).execute { }
                } else {
                    ifViewAttached { view -> view.stopProgress() }
                }
            }
            ) {
                ifViewAttached { view -> view.onLoginSuccess() }
            }
        }
    }
}
