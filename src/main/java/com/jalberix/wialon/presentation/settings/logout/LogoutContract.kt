/*
 * Neither nested interface adds methods to Mosby's base types, so the contract carries no calls
 * between view and presenter.
 */
package com.jalberix.wialon.presentation.settings.logout

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

/**
 * Logout screen; logout and adding accounts are done by the nested accounts list.
 */
interface LogoutContract {
    interface ContractView : MvpView

    interface Presenter : MvpPresenter<ContractView>
}
