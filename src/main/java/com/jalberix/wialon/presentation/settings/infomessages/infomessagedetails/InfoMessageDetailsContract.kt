/*
 * showMessage takes no argument, so the message must already be held by the view before the
 * presenter calls it; setServerTime is how the view receives the ServerTime the presenter loads.
 */
package com.jalberix.wialon.presentation.settings.infomessages.infomessagedetails

import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.presentation.BaseMvpView
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

/**
 * One info message with its title and time.
 */
interface InfoMessageDetailsContract {
    interface ContractView : BaseMvpView {
        fun showMessage()
        fun setServerTime(time: ServerTime)
    }

    interface Presenter : MvpPresenter<ContractView> {
        /**
         * Loads the server time, then shows the message.
         */
        fun onAttach()
    }
}
