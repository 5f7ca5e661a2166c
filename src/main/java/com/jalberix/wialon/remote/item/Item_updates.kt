/*
 * Gathers the item events of one poll into results by kind. A caller creates one collector per
 * poll, passes each unit or group event to parse, and then reads the result properties. Those
 * properties return null rather than an empty list when nothing was collected.
 */
package com.jalberix.wialon.remote.item

import com.google.gson.Gson
import com.jalberix.wialon.data.model.item.UnitData
import com.jalberix.wialon.remote.model.ItemEvent
import com.jalberix.wialon.remote.parser.parseItem

/**
 * Collects the unit events of one poll: changed data ("u") and new messages ("m") become partial
 * units, deletions ("d") are listed by id.
 */
internal class UnitUpdate(private val gson: Gson) {

    private val units = mutableListOf<UnitData>()
    private val deleted = mutableListOf<Long>()

    fun parse(event: ItemEvent, endpoint: String) {
        if (event.type == ItemEvent.TYPE_DELETE) {
            deleted.add(event.itemId)
            return
        }
        // Events without object data are dropped; otherwise the data is parsed with the event's
        // item id and the endpoint.
        val data = event.data?.takeIf { it.isJsonObject }?.asJsonObject ?: return
        units.add(parseItem(gson, data, endpoint, event.itemId).toUnitData())
    }

    val result: List<UnitData>? get() = units.takeIf { it.isNotEmpty() }

    val deletedUnits: List<Long>? get() = deleted.takeIf { it.isNotEmpty() }
}

/**
 * Collects the group events of one poll: deleted groups and groups whose data changed, by id.
 */
internal class GroupUpdate(@Suppress("unused") private val gson: Gson) {

    private val deleted = mutableListOf<Long>()
    private val updated = mutableListOf<Long>()

    fun parse(event: ItemEvent) {
        // Any event type other than delete counts as an update.
        if (event.type == ItemEvent.TYPE_DELETE) deleted.add(event.itemId) else updated.add(event.itemId)
    }

    val deletedGroups: List<Long>? get() = deleted.takeIf { it.isNotEmpty() }

    val updatedGroups: List<Long>? get() = updated.takeIf { it.isNotEmpty() }
}
