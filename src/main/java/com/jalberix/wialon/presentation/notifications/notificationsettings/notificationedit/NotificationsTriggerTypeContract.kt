/*
 * MVP contract for the trigger type screen. The presenter adds no methods of its own, and the
 * view's only callback is onRestored.
 */
package com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

/**
 * Picking the trigger type of a notification.
 */
interface NotificationsTriggerTypeContract {
    interface ContractView : MvpView {
        fun onRestored()
    }

    interface Presenter : MvpPresenter<ContractView>
}
