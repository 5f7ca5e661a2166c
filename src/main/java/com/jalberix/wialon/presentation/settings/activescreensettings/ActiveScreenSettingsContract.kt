/*
 * Both nested interfaces only extend Mosby's MvpView and MvpPresenter, so view and presenter
 * exchange no calls through this contract.
 */
package com.jalberix.wialon.presentation.settings.activescreensettings

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

/**
 * Dialog choosing the active-screen setting; the choice goes straight to the target controller.
 */
interface ActiveScreenSettingsContract {
    interface ContractView : MvpView

    interface Presenter : MvpPresenter<ContractView>
}
