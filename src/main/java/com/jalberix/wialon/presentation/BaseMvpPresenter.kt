/*
 * Adds event-bus subscriptions to a Mosby presenter, keyed by Event, so each event has at most one
 * live subscription per presenter. The handles returned by EventSubscriber.subscribe are stored
 * and later passed back to unsubscribe. Detaching the view drops every subscription. Attaching
 * registers SESSION_RESTORED again, and its callback forwards to the replaceable
 * onSessionRestored.
 */
package com.jalberix.wialon.presentation

import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventSubscriber
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

open class BaseMvpPresenter<V : MvpView> constructor(private val subscriber: EventSubscriber) : MvpBasePresenter<V>() {
    /**
     * Maps each event to its subscription handle; a present key means the subscription is live.
     */
    private val subscribers = mutableMapOf<Event, String>()
    /**
     * Read when the event fires, not when subscribing, so subclasses may reassign it at any time.
     */
    var onSessionRestored: () -> Unit = {}

    override fun detachView() {
        super.detachView()
        // This also removes the session listener, which is why attachView registers it again.
        unSubscribeAll()
    }

    override fun attachView(view: V) {
        super.attachView(view)
        if (subscribers[Event.SESSION_RESTORED] == null) {
            subscribers. put(Event.SESSION_RESTORED, subscriber.subscribe(Event.SESSION_RESTORED) {
                onSessionRestored.invoke()
            })
        }
    }

    /**
     * A call for an event that is already subscribed is ignored and keeps the first onEvent. Call
     * unSubscribe first to replace it.
     */
    fun subscribe(event: Event, onEvent: () -> Unit) {
        if (subscribers.get(event) == null) {
            subscribers.put(event, subscriber.subscribe(event) { onEvent() })
        }
    }

    fun ifNoSubscription(event: Event, onEvent: () -> Unit) {
        if (subscribers.get(event) == null) {
            onEvent()
        }
    }

    fun unSubscribe(event: Event) {
        if (subscribers.get(event) != null) {
            subscriber.unsubscribe(subscribers.get(event)!!)
            subscribers.remove(event)
        }
    }

    private fun unSubscribeAll() {
        subscribers.forEach { (_, subscriber) -> this.subscriber.unsubscribe(subscriber) }
        subscribers.clear()
    }
}
