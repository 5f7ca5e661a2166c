/*
 * Broadcasts events through one shared flow to listeners registered per event, and tracks each
 * registration under a random id so it can be cancelled later. notify launches an emit on a
 * main-dispatcher scope. subscribe starts a collector on that scope that calls its listener
 * whenever an equal event arrives. unsubscribe cancels that collector by id.
 */
package com.jalberix.wialon.domain.event

import java.util.UUID
import java.util.logging.Logger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filter

class EventManager : EventObservable, EventSubscriber {

    private val log = Logger.getGlobal()
    /**
     * With the default zero replay and no extra buffer, an event emitted while no collector is
     * running is dropped.
     */
    private val events = MutableSharedFlow<Event>()
    private val subscribers = mutableMapOf<String, Pair<Flow<Event>, Job>>()
    private val scope = CoroutineScope(Job() + Dispatchers.Main)

    override fun notify(event: Event) {
        log.info("EventManager: notify event = $event")
        scope.launch {
            events.resetReplayCache()
            events.emit(event)
            log.info("EventManager: send event = $event")
        }
    }

    override fun subscribe(event: Event, listener: () -> Unit): String {
        log.info("EventManager: subscribe to event = $event")

        val pair = listenChannel(event, listener)
        val id = UUID.randomUUID().toString()
        log.info("EventManager: create id = $id")

        subscribers[id] = pair

        return id
    }

    override fun unsubscribe(subscriberId: String) {
        log.info("EventManager: start unsubscribe. id = $subscriberId")
        if (subscribers.containsKey(subscriberId)) {
            // Cancelling the stored job stops that collector; an unknown id is ignored.
            subscribers.remove(subscriberId)!!.second.cancel()
        }
    }

    private fun listenChannel(event: Event, listener: () -> Unit): Pair<Flow<Event>, Job> = Pair(
        events.filter { it == event },
        scope.launch {
            log.info("EventManager: start listenChannel")
            // Events are matched by equals, so any event equal to the subscribed one fires the
            // listener.
            events.collect { if (it == event) listener() }
        }
    )
}
