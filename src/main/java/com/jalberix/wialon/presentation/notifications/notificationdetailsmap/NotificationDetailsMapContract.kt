/*
 * Pairs a Mosby presenter type with a view whose only extra callback, onRestored, is called when
 * the view state is applied.
 */
package com.jalberix.wialon.presentation.notifications.notificationdetailsmap

import com.jalberix.wialon.presentation.BaseMvpView
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

interface NotificationDetailsMapContract {
    interface ContractView : BaseMvpView {
        fun onRestored()
    }

    interface Presenter : MvpPresenter<ContractView>
}
