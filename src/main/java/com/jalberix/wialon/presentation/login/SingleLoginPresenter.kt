/*
 * Adds an account through the AddAccount interactor and passes navigation requests on to
 * AppNavigator. Results reach the view only while it is attached; otherwise they are dropped.
 */
package com.jalberix.wialon.presentation.login

import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.entities.AppAccount
import com.jalberix.wialon.domain.interactor.auth.AddAccount
import com.jalberix.wialon.presentation.AppNavigator
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import javax.inject.Inject

class SingleLoginPresenter @Inject constructor(
        private val addAccountUi: AddAccount,
        private val navigator: AppNavigator
) :
        MvpBasePresenter<SingleLoginContract.ContractView>(),
        SingleLoginContract.Presenter {

    override fun addAccount() {
        // The interactor's result is either a Failure or an AppAccount, and either() sends it to
        // exactly one of the two handlers.
        addAccountUi.execute { result ->
            result.either(::handleFailure, ::handleSuccess)
        }
    }

    override fun goToRoot() {
        navigator.goToRoot()
    }

    override fun goToLoginScreen(isActiveLogin: Boolean) {
        navigator.goToLoginScreen(isActiveLogin)
    }

    override fun goToHelpView() {
        navigator.goToHelpView()
    }

    private fun handleFailure(failure: Failure) {
        ifViewAttached { view ->
            view.onAccountNotAdded()
        }
    }

    /**
     * The added account itself is not used; success only tells the view to log in.
     */
    private fun handleSuccess(account: AppAccount) {
        ifViewAttached { view ->
            view.login()
        }
    }
}
