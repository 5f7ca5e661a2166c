/*
 * Gson model of an item-events reply: the server time from "tm" and the list of events.
 */
package com.jalberix.wialon.remote.item

import com.google.gson.annotations.SerializedName
import com.jalberix.wialon.remote.model.ItemEvent

class ItemEventsResponse(
        @SerializedName(value = "tm")
        val serverTime: Long,
        @SerializedName(value = "events")
        val events: List<ItemEvent>)
