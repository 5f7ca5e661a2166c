/*
 * The presenter loads through getUserMessages and hands the list to the view's showMessages;
 * setServerTime passes a ServerTime to the view, and taps on a message come back through
 * onUserMessageItemClicked.
 */
package com.jalberix.wialon.presentation.settings.infomessages

import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.UserMessage
import com.jalberix.wialon.presentation.BaseMvpView
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

/**
 * List of the user's info messages.
 */
interface InfoMessagesContract {
    interface ContractView : BaseMvpView {
        fun setServerTime(time: ServerTime)
        fun showMessages(messages: List<UserMessage>)
    }

    interface Presenter : MvpPresenter<ContractView> {
        fun onUserMessageItemClicked(item: UserMessage)
        fun getUserMessages()
    }
}
