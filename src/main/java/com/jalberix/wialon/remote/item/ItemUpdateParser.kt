/*
 * Routes a batch of item events to a parser for each item type by finding each event's item id in
 * the session id sets. It then packs every parser's gathered output, with the current serverTime,
 * into one SortedItemEvents. The parsers are fields that keep their state, so repeated parse calls
 * on one instance add to the same results.
 */
package com.jalberix.wialon.remote.item

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.jalberix.wialon.data.repository.item.SortedItemEvents
import com.jalberix.wialon.data.wialon.ItemType
import com.jalberix.wialon.remote.model.ItemEvent

class ItemUpdateParser(
        private val sessionIds: Map<ItemType, Set<Long>>,
        var serverTime: Long,
        private val gson: Gson
) {
    /**
     * Each parser is built on first use, and the return in parse reads all four, so all of them
     * exist after any call.
     */
    private val unitParser by lazy { UnitUpdate(gson) }
    private val userParser by lazy { UserUpdate(gson) }
    private val groupParser by lazy { GroupUpdate(gson) }
    private val resourceParser by lazy { ResourceUpdate(gson) }

    fun parse(events: List<ItemEvent>, endpoint: String): SortedItemEvents {
        for (event in events) {
            when (getEventItemType(event)) {
                ItemType.AVL_UNIT_GROUP -> updateGroup(event)
                ItemType.AVL_UNIT -> updateUnit(event, endpoint)
                // Resource and user events must carry a JSON object in data, because the !! throws
                // when data is null.
                ItemType.AVL_RESOURCE -> updateResource(event.itemId, event.data!!.asJsonObject)
                ItemType.USER -> updateUser(event.itemId, event.data!!.asJsonObject)
                else -> { /*no op*/ }
            }
        }
        return SortedItemEvents(userParser.result, resourceParser.result, unitParser.result,
                serverTime, unitParser.deletedUnits, groupParser.deletedGroups, groupParser.updatedGroups)
    }

    private fun updateGroup(event: ItemEvent) {
        groupParser.parse(event)
    }

    private fun updateUnit(event: ItemEvent, endpoint: String) {
        unitParser.parse(event, endpoint)
    }

    private fun updateUser(userId: Long, jo: JsonObject) {
        userParser.parse(userId, jo)
    }

    private fun updateResource(resourceId: Long, jo: JsonObject) {
        resourceParser.parse(resourceId, jo)
    }

    /**
     * Returns the first type whose id set holds the item id, in the map's iteration order; an id
     * found in no set gives null, and parse skips that event.
     */
    private fun getEventItemType(event: ItemEvent): ItemType? {
        for (entry in sessionIds) {
            if (entry.value.contains(event.itemId)) {
                return entry.key
            }
        }

        return null
    }
}
