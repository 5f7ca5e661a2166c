/*
 * Loads the user's messages and the server time and hands both to the view. A click opens the
 * message details and marks the message read. attachView loads the messages at once and subscribes
 * to two events, each of which reloads the list; detachView releases those subscriptions. A load
 * chains two asynchronous calls, first the messages and then the server time, and checks that the
 * view is still attached after each. A failure in either call is dropped silently.
 */
package com.jalberix.wialon.presentation.settings.infomessages

import android.os.SystemClock
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.UserMessage
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.GetServerTimeWithZone
import com.jalberix.wialon.domain.interactor.usermessages.GetUserMessages
import com.jalberix.wialon.domain.interactor.usermessages.SetMessageRead
import com.jalberix.wialon.presentation.AppNavigator
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import javax.inject.Inject

class InfoMessagesPresenter @Inject constructor(
    private val getUserMessages: GetUserMessages,
    private val setMessageRead: SetMessageRead,
    private val getServerTimeWithZone: GetServerTimeWithZone,
    private val appNavigator: AppNavigator,
    private val subscriber: EventSubscriber
) : MvpBasePresenter<InfoMessagesContract.ContractView>(), InfoMessagesContract.Presenter {

    /**
     * This is the last accepted click time on the elapsedRealtime clock, used to drop double taps.
     */
    private var mLastClickTime: Long = 0L
    private var subscriberMessageReceived: String = ""
    private var subscriberMessageRead: String = ""
    private var subscriberMessagesUpdated: String = ""
    private var subscriberMessagesRemoved: String = ""

    override fun onUserMessageItemClicked(item: UserMessage) {
        // Ignore repeated clicks within 500 ms
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500L) {
            return
        }
        mLastClickTime = SystemClock.elapsedRealtime()

        // A missing head or body becomes "", and a missing time becomes 0.
        appNavigator.showInfoMessageDetails(item.head ?: "", item.body ?: "", item.time ?: 0)
        // This throws if the message has no id. The result of marking it read is ignored.
        setMessageRead.params(item.messageId!!)
            .execute { }
    }

    override fun detachView() {
        // super drops the view reference; only the two event subscriptions are released here.
        super.detachView()
        subscriber.unsubscribe(subscriberMessagesUpdated)
        subscriber.unsubscribe(subscriberMessagesRemoved)
        subscriberMessagesUpdated = ""
        subscriberMessagesRemoved = ""
    }

    override fun attachView(view: InfoMessagesContract.ContractView) {
        super.attachView(view)
        getUserMessages()
        // An empty id means no subscription yet; detachView unsubscribes and empties both ids, so
        // the next attach subscribes again.
        if (subscriberMessagesUpdated.isEmpty()) {
            subscriberMessagesUpdated = subscriber
                .subscribe(Event.CMS_MESSAGES_UPDATED_FROM_AVL_EVENTS) {
                    getUserMessages()
                }
        }

        if (subscriberMessagesRemoved.isEmpty()) {
            subscriberMessagesRemoved = subscriber
                .subscribe(Event.CMS_MESSAGES_REMOVED) {
                    getUserMessages()
                }
        }

    }

    /**
     * Failures go to the empty left branch. On success, the server time is fetched only if the
     * view is still attached.
     */
    override fun getUserMessages() {
        getUserMessages.params(false)
            .execute {
                it.either({ }) { messages: List<UserMessage> ->
                    ifViewAttached {
                        getServerTimeWithTimezone(messages)
                    }
                }
            }
    }

    /**
     * This is the second step of a load. The messages are kept in the closure until the server
     * time arrives.
     */
    private fun getServerTimeWithTimezone(messages: List<UserMessage>) {
        getServerTimeWithZone.execute {
            it.either({ }) { serverTimeWithZone: ServerTime ->
                ifViewAttached { view ->
                    view.setServerTime(serverTimeWithZone)
                    // The list is shown after the time is set, because binding a row reads the
                    // server time.
                    view.showMessages(messages)
                }
            }
        }
    }

    private fun applyTimezone() {

    }
}
