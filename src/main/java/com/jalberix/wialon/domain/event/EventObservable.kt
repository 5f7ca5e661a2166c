/*
 * Publish side of the event bus, implemented by EventManager.
 */
package com.jalberix.wialon.domain.event

/**
 * Publishes application [Event]s to everyone subscribed through [EventSubscriber].
 */
interface EventObservable {
    fun notify(event: Event)
}
