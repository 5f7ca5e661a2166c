/*
 * MVP contract for choosing a message parameter. The presenter loads messages for the given unit
 * ids, and the view receives either the name and value pairs or a failure.
 */
package com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

/**
 * Picking a message parameter of the selected units as a notification trigger.
 */
interface TriggerTypeParamInMessageContract {
    interface ContractView : MvpView {
        fun onFailure()
        /**
         * Parameter name and value pairs.
         */
        fun onMessagesLoaded(messages: List<Pair<String, String>>)
    }

    interface Presenter : MvpPresenter<ContractView> {
        fun loadMessages(unitIds: List<Long>)
    }
}
