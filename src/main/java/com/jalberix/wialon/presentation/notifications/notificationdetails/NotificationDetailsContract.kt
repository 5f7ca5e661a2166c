/*
 * Declares the view and presenter types for the notification details screen; the view adds only
 * onRestored.
 */
package com.jalberix.wialon.presentation.notifications.notificationdetails

import com.jalberix.wialon.presentation.BaseMvpView
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

interface NotificationDetailsContract {
    interface ContractView : BaseMvpView {

        fun onRestored()
    }

    interface Presenter : MvpPresenter<ContractView>
}
