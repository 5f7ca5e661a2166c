package com.jalberix.wialon.data.repository.item

import com.jalberix.wialon.data.model.ResourceData
import com.jalberix.wialon.data.model.UserData
import com.jalberix.wialon.data.model.item.UnitData

/**
 * The changes of one poll of the server's item events, sorted by item kind; a kind without
 * changes is null.
 */
data class SortedItemEvents(
    val user: UserData?,
    val resource: ResourceData?,
    val units: List<UnitData>?,
    val serverTime: Long,
    val deletedUnits: List<Long>?,
    val deletedGroups: List<Long>?,
    val updatedGroups: List<Long>?
)
