/*
 * Subscribe side of the event bus; keep the returned id for unsubscribe.
 */
package com.jalberix.wialon.domain.event

/**
 * Lets callers listen for one kind of [Event]; [subscribe] returns the id that [unsubscribe] takes.
 */
interface EventSubscriber {
    fun subscribe(event: Event, listener: () -> Unit): String

    fun unsubscribe(subscriberId: String)
}
