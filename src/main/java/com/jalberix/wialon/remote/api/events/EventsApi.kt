/*
 * Declares the event and message requests. Five methods each post one request with caller-built
 * JSON params, an endpoint and a session id, and return a parsed RemoteResponse. The two
 * subscription methods only queue an update entry on a BatchBuilder and return that same builder,
 * so the change travels with the rest of the batch.
 */
package com.jalberix.wialon.remote.api.events

import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.batch.BatchBuilder
import com.jalberix.wialon.remote.model.UnitEvent

interface EventsApi {
    fun getPacketMessages(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): RemoteResponse<String>

    /**
     * The implementation passes paramsJson through unchanged, so the span in the method name is
     * not enforced here; the time window is whatever the params ask for.
     */
    fun loadTripsFor2Days(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): RemoteResponse<List<Event>>

    fun loadIgnitionsFor3Days(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): RemoteResponse<List<Event>>

    fun getEventsLoad(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): RemoteResponse<List<UnitEvent>>

    fun getEvents(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): RemoteResponse<List<UnitEvent>>

    fun subscribeToUnitsEvents(
        builder: BatchBuilder,
        unitsToSubscribe: Set<Long>
    ): BatchBuilder

    fun unsubscribeToUnitsEvents(
        builder: BatchBuilder,
        unitsToUnsubscribe: Set<Long>
    ): BatchBuilder
}
