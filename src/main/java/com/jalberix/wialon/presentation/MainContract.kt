/*
 * Links the single activity's view and its presenter. The presenter receives lifecycle, power,
 * connectivity and update-prompt events, and it answers by switching keep-screen-on, showing the
 * update dialog or opening the store.
 */
package com.jalberix.wialon.presentation

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

/**
 * The single activity: screen mode, power and connectivity, the app-update prompt.
 */
interface MainContract {

    interface ContractView : MvpView {
        /**
         * mode is one of MainPresenter's auto-lock constants; any other value makes the screen
         * follow charging.
         */
        fun initScreenMode(mode: Int)
        fun enableKeepScreenOn()
        fun disableKeepScreenOn()
        /**
         * The version code is handed back through onSkipThisVersionClicked if the user skips it.
         */
        fun showUpdateDialog(availableVersionCode: Int)
        fun showPlayStore()
    }

    interface Presenter : MvpPresenter<ContractView> {
        fun onStart()
        fun postAnalyticsEvent(name: String)
        fun onConnectivityRestored()
        fun onPowerConnected()
        fun onPowerDisconnected()
        fun onAppUpdateAvailable(availableVersionCode: Int)
        fun onShowUpdateDialogLaterClicked()
        fun onSkipThisVersionClicked(availableVersionCode: Int)
        fun onUpdateAppClicked()
    }
}
