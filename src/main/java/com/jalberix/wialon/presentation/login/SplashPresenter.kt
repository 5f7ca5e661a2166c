/*
 * Drives the splash screen's start-up decisions: first start, pending migration, session validity
 * and re-login. Work runs through interactors, each step starting the next from its callback.
 * isFirstStart leads to the migration check, then to a logout, the first-start view or
 * checkSession. checkSession, token login and auth-hash login all end in performPostLoginInit. Any
 * failure along these paths goes to processLoginErrors, which picks an accounts-list view, a
 * logout-and-relogin or the unknown-error view.
 */
package com.jalberix.wialon.presentation.login

import com.jalberix.wialon.di.ActivityContext
import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.AppAccount
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent
import com.jalberix.wialon.domain.interactor.IsFirstStart
import com.jalberix.wialon.domain.interactor.IsFontScaleEventSent
import com.jalberix.wialon.domain.interactor.PostInitialization
import com.jalberix.wialon.domain.interactor.SetIsScaleFActorEventSent
import com.jalberix.wialon.domain.interactor.auth.CheckSession
import com.jalberix.wialon.domain.interactor.auth.GetAccountToken
import com.jalberix.wialon.domain.interactor.auth.GetAccounts
import com.jalberix.wialon.domain.interactor.auth.GetActiveAccount
import com.jalberix.wialon.domain.interactor.auth.Login
import com.jalberix.wialon.domain.interactor.auth.LoginWithAuthHash
import com.jalberix.wialon.domain.interactor.auth.Logout
import com.jalberix.wialon.domain.interactor.migration.IsMigrationNeeded
import com.jalberix.wialon.presentation.AppNavigator
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import javax.inject.Inject

/**
 * Holds no mutable state of its own; all progress lives in the chained interactor callbacks. View
 * updates go through ifViewAttached, so a result that arrives after the view detaches is dropped.
 */
@ActivityContext
class SplashPresenter @Inject constructor(
    private val getAccounts: GetAccounts,
    private val getActiveAccount: GetActiveAccount,
    private val getAccountToken: GetAccountToken,
    private val checkSession: CheckSession,
    private val postInitialization: PostInitialization,
    private val isFirstStart: IsFirstStart,
    private val login: Login,
    private val logout: Logout,
    private val isMigrationNeeded: IsMigrationNeeded,
    private val navigator: AppNavigator,
    private val isFontScaleEventSent: IsFontScaleEventSent,
    private val setScaleFactorEventSent: SetIsScaleFActorEventSent,
    private val analyticsPostEvent: AnalyticsPostEvent,
    private val loginWithAuthHash: LoginWithAuthHash
) : MvpBasePresenter<SplashContract.ContractView>(), SplashContract.Presenter {

    /**
     * An empty account list shows the single-login controller; one or more accounts shows the
     * list. A failure is routed through the shared login error mapping.
     */
    override fun getAccounts() {
        getAccounts.execute { response ->
            response.either({ error ->
                ifViewAttached { view -> processLoginErrors(view, error) }
            }, { accounts ->
                ifViewAttached { view ->
                    if (accounts.isEmpty()) {
                        view.showSingleLoginController()
                    } else {
                        view.showAccountsList()
                    }
                }
            })
        }
    }

    /**
     * The two branches are asymmetric. A failed session check runs post-initialization and reports
     * a valid session only if that succeeds. A successful check reports a valid session directly.
     */
    override fun checkSession() {
        getActiveAccount.execute { }
        checkSession.execute { checkSessionResult ->
            checkSessionResult.either({
                postInitialization.execute { result ->
                    result.either({ error ->
                        ifViewAttached { view -> processLoginErrors(view, error) }
                    }, {
                        ifViewAttached { view -> view.onSessionValid() }
                    })
                }
            }, {
                ifViewAttached { view -> view.onSessionValid() }
            })
        }
    }

    /**
     * A failure while reading the sent flag is ignored. Nothing is posted when the flag is already
     * set or no scale factor is given.
     */
    override fun checkFontScaleEventSent(scaleFactor: Float?) {
        isFontScaleEventSent.execute { result ->
            result.either({ }, { isSent ->
                if (!isSent && scaleFactor != null) {
                    // The factor is sent as its string form, so 1.3f becomes the event value
                    // "1.3". The flag is then set so later starts skip this.
                    analyticsPostEvent.params(AnalyticsEvent(scaleFactor.toString())).execute { }
                    setScaleFactorEventSent.execute { }
                }
            })
        }
    }

    /**
     * The migration check runs only after the first-start lookup succeeds; a failure of either
     * lookup shows the unknown-error view.
     */
    override fun isFirstStart() {
        isFirstStart.execute { result ->
            result.either({
                ifViewAttached { view -> view.onUnknownError() }
            }, { firstStart ->
                isMigrationNeeded.execute { migrationResult ->
                    migrationResult.either({
                        ifViewAttached { view -> view.onUnknownError() }
                    }, { needed ->
                        // A pending migration forces a logout before anything else
                        if (needed) {
                            // With migration needed, the first-start view is shown after logout
                            // even when firstStart is false. The session is never checked on that
                            // path.
                            logout.params(false).execute {
                                ifViewAttached { view -> view.onFirstStart() }
                            }
                        } else if (firstStart) {
                            ifViewAttached { view -> view.onFirstStart() }
                        } else {
                            checkSession()
                        }
                    })
                }
            })
        }
    }

    /**
     * Fetches the active account, then uses its stored token to log in. With no active account, it
     * navigates straight to the accounts list as root, not through the view.
     */
    private fun loginActiveAccount() {
        getActiveAccount.execute { response ->
            response.either({
                navigator.goToAccountsList(true)
            }, { account ->
                login(account)
            })
        }
    }

    /**
     * Reached from the NoSidFailure mapping. It logs out first, then repeats the token login for
     * the active account. Another NoSidFailure on that login starts another logout-and-login
     * round.
     */
    private fun loginWithLogoutActiveAccount() {
        getActiveAccount.execute { response ->
            response.either({
                ifViewAttached { view -> view.showAccountsList() }
            }, { account ->
                logout.params(false).execute { login(account) }
            })
        }
    }

    /**
     * The token is looked up by account name. If none is found, the accounts list opens in
     * active-login mode rather than the general error mapping.
     */
    private fun login(account: AppAccount) {
        getAccountToken.params(account.name).execute { response ->
            response.either({
                ifViewAttached { view -> view.showAccountsListActiveLogin() }
            }, { token ->
                login(token)
            })
        }
    }

    /**
     * Resolves to the Login interactor property, not this overload. Success continues to
     * post-initialization.
     */
    private fun login(token: String) {
        login.params(token).execute { response ->
            response.either({ error ->
                ifViewAttached { view -> processLoginErrors(view, error) }
            }, {
                performPostLoginInit()
            })
        }
    }

    /**
     * Shared final step of both token and auth-hash login. The session is reported valid only
     * after post-initialization succeeds.
     */
    private fun performPostLoginInit() {
        postInitialization.execute { response ->
            response.either({ error ->
                ifViewAttached { view -> processLoginErrors(view, error) }
            }, {
                ifViewAttached { view -> view.onSessionValid() }
            })
        }
    }

    /**
     * Invalid-token and access-denied failures both open the active-login accounts list. The
     * NoSidFailure branch ignores the passed view and re-attempts login.
     */
    private fun processLoginErrors(view: SplashContract.ContractView, error: Failure) {
        when (error) {
            is Failure.InvalidTokenFailure,
            is Failure.AccessDeniedFailure -> view.showAccountsListActiveLogin()
            is Failure.NoSidFailure -> loginWithLogoutActiveAccount()
            else -> view.onUnknownError()
        }
    }

    /**
     * These navigation methods pass straight through to the navigator.
     */
    override fun goToRoot() {
        navigator.goToRoot()
    }

    override fun goToSingleLogin(isFirstStart: Boolean) {
        navigator.goToSingleLogin(isFirstStart)
    }

    /**
     * Takes the same post-login and error path as a token login.
     */
    override fun loginWithAuthHash(authHash: String) {
        loginWithAuthHash.params(authHash).execute { response ->
            response.either({ error ->
                ifViewAttached { view -> processLoginErrors(view, error) }
            }, {
                performPostLoginInit()
            })
        }
    }

    override fun goToAccountsList(isRoot: Boolean) {
        navigator.goToAccountsList(isRoot)
    }

    override fun goToAccountsListActiveLogin() {
        navigator.goToAccountsListActiveLogin()
    }
}
