/*
 * Implements EventsApi over ApiClient. Each fetch posts svc, params and sid to the endpoint's
 * ajax.html and passes a non-successful HTTP response to throwNetworkException. It then parses the
 * body with a parser chosen for that service, all inside BaseApi's withTry. The subscription
 * methods make no request and only queue an /events/update_units entry, with an ErrorParser, on
 * the given BatchBuilder.
 */
package com.jalberix.wialon.remote.api.events

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.remote.api.ApiClient
import com.jalberix.wialon.remote.api.BaseApi
import com.jalberix.wialon.remote.api.ErrorParser
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.batch.BatchBuilder
import com.jalberix.wialon.remote.events.parseLoadIgnitionsFor3Days
import com.jalberix.wialon.remote.events.parseLoadTripsFor2Days
import com.jalberix.wialon.remote.events.parseMessagesResponse
import com.jalberix.wialon.remote.item.parseEventsResponse
import com.jalberix.wialon.remote.model.UnitEvent
import okhttp3.Response

class EventsApiImpl(val client: ApiClient) : BaseApi(), EventsApi {

    override fun getPacketMessages(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): RemoteResponse<String> = withTry {
        val url = endpoint + "/wialon/ajax.html"

        val params = ApiClient.Params()
        params.put("svc", "messages/get_packed_messages")
        params.put("params", paramsJson)
        params.put("sid", sid)

        val response = client.callPost(url, params)

        if (!response.isSuccessful) {
            throwNetworkException(response)
        }

        // This is the last expression of the withTry block, so the RemoteResponse from
        // parseMessagesResponse is what the method returns.
        parseMessagesResponse(response)
    }

    override fun loadTripsFor2Days(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): RemoteResponse<List<Event>> = withTry {
        // Trips and ignitions share one /events/load request through makeEventsLoadCall and differ
        // only in which parser reads the reply.
        parseLoadTripsFor2Days(makeEventsLoadCall(endpoint, paramsJson, sid))
    }

    override fun loadIgnitionsFor3Days(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): RemoteResponse<List<Event>> = withTry {
        parseLoadIgnitionsFor3Days(makeEventsLoadCall(endpoint, paramsJson, sid))
    }

    /**
     * Posts to /events/load and returns the raw Response unparsed, so each caller picks its own
     * parser. A non-successful status is handed to throwNetworkException first.
     */
    private fun makeEventsLoadCall(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): Response {
        val url = endpoint + "/wialon/ajax.html"

        val params = ApiClient.Params()
        params.put("svc", "/events/load")
        params.put("params", paramsJson)
        params.put("sid", sid)

        val response = client.callPost(url, params)

        if (!response.isSuccessful) {
            throwNetworkException(response)
        }

        return response
    }

    /**
     * Sends the same /events/load request as makeEventsLoadCall but reads the reply as UnitEvent
     * items through parseEventsResponse.
     */
    override fun getEventsLoad(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): RemoteResponse<List<UnitEvent>> = withTry {
        val url = endpoint + "/wialon/ajax.html"

        val params = ApiClient.Params()
        params.put("svc", "/events/load")
        params.put("params", paramsJson)
        params.put("sid", sid)

        val response = client.callPost(url, params)

        if (!response.isSuccessful) {
            throwNetworkException(response)
        }

        parseEventsResponse(response)
    }

    /**
     * Uses /unit/get_events and shares parseEventsResponse with getEventsLoad, so both services
     * yield UnitEvent lists.
     */
    override fun getEvents(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): RemoteResponse<List<UnitEvent>> = withTry {
        val url = endpoint + "/wialon/ajax.html"

        val params = ApiClient.Params()
        params.put("svc", "/unit/get_events")
        params.put("params", paramsJson)
        params.put("sid", sid)

        val response = client.callPost(url, params)

        if (!response.isSuccessful) {
            throwNetworkException(response)
        }

        parseEventsResponse(response)
    }

    override fun subscribeToUnitsEvents(
        builder: BatchBuilder,
        unitsToSubscribe: Set<Long>
    ) = builder.apply {

        // Example: units {5, 7} give
        // {"mode":"add","units":[{"id":5,"detect":{"trips":0,"ignition":0}},{"id":7,"detect":{"trips":0,"ignition":0}}]}.
        // An empty set still queues "units":[].
        val params = JsonObject()
        params.addProperty("mode", "add")

        val units = JsonArray()
        for (id in unitsToSubscribe) {
            val unit = JsonObject()
            val detect = JsonObject()
            detect.addProperty("trips", 0)
            detect.addProperty("ignition", 0)
            unit.addProperty("id", id)
            unit.add("detect", detect)
            units.add(unit)
        }

        params.add("units", units)

        // Inside apply, add is the builder's own method, so the entry is only queued, and
        // ErrorParser is registered for its reply.
        add("/events/update_units", params, ErrorParser(Gson()))
    }

    override fun unsubscribeToUnitsEvents(
        builder: BatchBuilder,
        unitsToUnsubscribe: Set<Long>
    ) = builder.apply {
        // Removal lists bare unit ids with no detect object, in the set's iteration order; for
        // example, {5, 7} gives {"mode":"remove","units":[5,7]}.
        val params = JsonObject()
        params.addProperty("mode", "remove")

        val units = JsonArray()
        for (id in unitsToUnsubscribe) {
            units.add(id)
        }

        params.add("units", units)
        add("/events/update_units", params, ErrorParser(Gson()))
    }

}
