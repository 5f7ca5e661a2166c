/*
 * Turns unit, item and group models into one list entry with id, name and icon URL. Only the group
 * constructor fills unitIds. Equality and hash use the id alone, so two entries with the same id
 * but different names count as equal.
 */
package com.jalberix.wialon.presentation.main.visibility

import com.jalberix.wialon.domain.core.NamedItem
import com.jalberix.wialon.presentation.model.GroupModel
import com.jalberix.wialon.presentation.model.ItemModel
import com.jalberix.wialon.presentation.model.UnitModel

class ContentVisibilityItem : NamedItem {

    constructor(unit: UnitModel) : super() {
        id = unit.id
        name = unit.name
        iconUrl = unit.iconUrl
    }

    constructor(unit: ItemModel) : super() {
        id = unit.id
        name = unit.name
        iconUrl = unit.iconUrl
    }

    constructor(group: GroupModel) : super() {
        id = group.id
        name = group.name
        iconUrl = group.iconUrl
        unitIds = group.unitIds
    }

    val id: Long
    override val name: String
    var iconUrl: String?
    var unitIds: List<Long>? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ContentVisibilityItem) return false
        return id == other.id
    }

    override fun hashCode(): Int = id.hashCode()
}
