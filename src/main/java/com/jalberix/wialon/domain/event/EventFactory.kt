/*
 * Wires one EventManager to both interfaces; both properties return the same instance, so
 * publishers and subscribers share its listeners.
 */
package com.jalberix.wialon.domain.event

/**
 * Holds one [EventManager] and hands it out as both the observable and the subscriber side, so
 * events notified through one reach listeners of the other.
 */
class EventFactory {
    private val eventManager = EventManager()

    val eventObservable: EventObservable get() = eventManager
    val eventSubscriber: EventSubscriber get() = eventManager
}
