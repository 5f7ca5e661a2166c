/*
 * Sorts the items of a session update into one list per item type. Each entry's item object goes
 * through parseItem with the host url and optional unit id, and is then filed by its class code.
 */
package com.jalberix.wialon.remote.parser

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jalberix.wialon.data.wialon.ItemType
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.ResponseParser
import com.jalberix.wialon.remote.api.parseError
import com.jalberix.wialon.remote.model.Item

/**
 * Reads a core/update_data_flags reply, [{"i": id, "d": item or null, "f": flags}, ...], into the
 * session's items by type; entries without item data (removed items) are skipped. The type comes
 * from the item's "cls" (2 user, 3 unit, 4 resource, 17 unit group); without it an item listing
 * units ("u") is a group and any other a unit. [unitId], when given, is the id of every item read.
 */
class UpdateSessionItemsParser(
    gson: Gson,
    private val hostUrl: String,
    private val unitId: Long? = null
) : ResponseParser<Map<ItemType, List<Item>>>(gson) {

    override fun parse(je: JsonElement?): RemoteResponse<Map<ItemType, List<Item>>> {
        parseError(je)?.let { return RemoteResponse(it) }
        // Only types that actually occur get a key, so an empty or non-array reply gives an empty
        // map.
        val items = mutableMapOf<ItemType, MutableList<Item>>()
        je?.takeIf { it.isJsonArray }?.asJsonArray?.forEach { entry ->
            val data = entry.takeIf { it.isJsonObject }?.asJsonObject?.get("d")
                ?.takeIf { it.isJsonObject }?.asJsonObject ?: return@forEach
            val item = parseItem(gson, data, hostUrl, unitId)
            // When cls is not one of the known codes, a non-null unitIds list marks a group. For
            // example, cls 99 with unitIds [1, 2] is filed as AVL_UNIT_GROUP, while cls 99 with
            // null unitIds is filed as AVL_UNIT.
            val type = when (item.cls) {
                CLS_USER -> ItemType.USER
                CLS_UNIT -> ItemType.AVL_UNIT
                CLS_RESOURCE -> ItemType.AVL_RESOURCE
                CLS_UNIT_GROUP -> ItemType.AVL_UNIT_GROUP
                else -> if (item.unitIds != null) ItemType.AVL_UNIT_GROUP else ItemType.AVL_UNIT
            }
            // Within each type's list, items keep the order of the reply.
            items.getOrPut(type) { mutableListOf() }.add(item)
        }
        // The map is returned as built, so its values are the same mutable lists filled above.
        return RemoteResponse(items)
    }

    companion object {
        const val CLS_USER = 2
        const val CLS_UNIT = 3
        const val CLS_RESOURCE = 4
        const val CLS_UNIT_GROUP = 17
    }
}
