/*
 * Wraps either a group or a unit model with a view-type tag so the adapter can tell rows apart;
 * the private constructor leaves the two factories as the only way to build one, keeping tag and
 * item matched.
 */
package com.jalberix.wialon.presentation.main.groups

import com.jalberix.wialon.presentation.model.GroupModel
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support.RecyclerItem

internal class GroupsRecyclerItem<out T> private constructor(item: T, type: Int) :
    RecyclerItem<T>(item, type) {

    companion object {
        const val TYPE_GROUP = 0
        const val TYPE_UNIT = 1

        fun createGroup(group: GroupModel) = GroupsRecyclerItem(group, TYPE_GROUP)

        fun createUnit(unit: UnitModel) = GroupsRecyclerItem(unit, TYPE_UNIT)

    }
}
