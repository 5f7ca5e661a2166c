/*
 * Fetches a unit's sensor states and the track of its messages. Each method builds the request
 * JSON, sends it with the session id through EventsApi to UrlHelper's api url, and unwraps the
 * reply with checkError. Sensor states become UnitEventModel, with the same text used for both
 * value and formatted value. The track's message text is parsed by Gson into remote points, which
 * are then mapped to data points.
 */
package com.jalberix.wialon.remote.events

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.jalberix.wialon.data.UrlHelper
import com.jalberix.wialon.data.model.UnitEventModel
import com.jalberix.wialon.data.model.item.Point
import com.jalberix.wialon.data.repository.events.EventsRemote
import com.jalberix.wialon.remote.api.BaseService
import com.jalberix.wialon.remote.api.batch.BatchApi
import com.jalberix.wialon.remote.api.events.EventsApi
import com.jalberix.wialon.remote.mapper.toData
import com.jalberix.wialon.remote.model.Point as RemotePoint

/**
 * Sensor states of a unit (/unit/get_events) and the track of its messages
 * (messages/get_packed_messages).
 */
class EventsService(
    private val eventsApi: EventsApi,
    @Suppress("unused") private val batchApi: BatchApi,
    private val urlHelper: UrlHelper
) : BaseService(), EventsRemote {

    /**
     * Sends {"itemId", "measure", "detalization": 0|1}; each sensor state comes back under the
     * sensor id.
     */
    override fun getEvents(unitId: Long, sid: String, measure: Int, detalization: Boolean): List<UnitEventModel> {
        val params = JsonObject().apply {
            addProperty("itemId", unitId)
            addProperty("measure", measure)
            // The flag is sent as 0 or 1 rather than as a JSON boolean.
            addProperty("detalization", if (detalization) 1 else 0)
        }
        return checkError(eventsApi.getEvents(urlHelper.getApiUrl(), params.toString(), sid)).map {
            // The id comes from the reply key; a key that is not a number gives a null id rather
            // than failing. Name and custom value stay null.
            UnitEventModel(id = it.key.toLongOrNull(), name = null, value = it.text, formattedValue = it.text, customValue = null)
        }
    }

    /**
     * Sends {"itemId", "timeFrom", "timeTo"}; the reply's "messages" text is a JSON array of points
     * {"t", "x", "y"}.
     */
    override fun getPacketMessages(unitId: Long, sid: String, timeFrom: Long, timeTo: Long): List<Point> {
        val params = JsonObject().apply {
            addProperty("itemId", unitId)
            addProperty("timeFrom", timeFrom)
            addProperty("timeTo", timeTo)
        }
        val messages = checkError(eventsApi.getPacketMessages(urlHelper.getApiUrl(), params.toString(), sid))
        // The TypeToken keeps the element type List<RemotePoint> visible to Gson. A null message
        // text parses to null, which becomes an empty list.
        val points: List<RemotePoint> = Gson().fromJson(messages, object : TypeToken<List<RemotePoint>>() {}.type)
            ?: emptyList()
        // The order of the points is kept when each one is mapped with toData.
        return points.map { it.toData() }
    }
}
