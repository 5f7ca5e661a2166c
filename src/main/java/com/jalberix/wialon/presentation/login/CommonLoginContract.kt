/*
 * Both interfaces are empty markers. Their implementations only need to satisfy Mosby's MVP view
 * and presenter types.
 */
package com.jalberix.wialon.presentation.login

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

/**
 * Login screen that hosts the accounts list and the sign-in button; the nested list does the work.
 */
interface CommonLoginContract {
    interface ContractView : MvpView

    interface Presenter : MvpPresenter<ContractView>
}
