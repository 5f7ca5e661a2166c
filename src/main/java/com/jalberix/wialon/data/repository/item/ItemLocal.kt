/*
 * Declares the local store of units, groups, sensors and unit states. Readers return stored data,
 * some split by the hosting flag, and the update, remove and insert calls apply session changes
 * such as created items and removed ids.
 */
package com.jalberix.wialon.data.repository.item

import com.jalberix.wialon.data.model.GroupData
import com.jalberix.wialon.data.model.SensorData
import com.jalberix.wialon.data.model.item.UnitData
import com.jalberix.wialon.data.model.item.UnitState
import com.jalberix.wialon.data.wialon.ItemType

interface ItemLocal {

    fun getAllUnits(): List<UnitData>

    fun getUnits(
        isHosting: Boolean
    ): List<UnitData>

    fun getUnit(
        id: Long
    ): UnitData

    fun getGroupsId(): List<Long>

    fun getGroupedUnits(
        isHosting: Boolean
    ): Map<GroupData, List<UnitData>>

    fun getSensors(
        unitId: Long
    ): List<SensorData>

    /**
     * The nullable result allows an implementation to return no states instead of an empty map.
     */
    fun getUnitStates(): Map<Long, UnitState>?

    fun getUnitState(
        unitId: Long
    ): UnitState?

    fun clear()

    fun updateUnitsFields(
        units: List<UnitData>
    )

    fun updateUnitsStates(
        unitsState: List<UnitState>
    )

    /**
     * Takes additions and removal ids together, so one call applies both sides of a session
     * change.
     */
    fun updateSessionUnits(
        createdMonitoringItems: List<UnitData>,
        removeId: List<Long>
    )

    fun updateSessionGroups(
        groups: List<GroupData>,
        removeUds: List<Long>
    )

    fun removeUnits(
        units: List<Long>
    )

    fun removeGroups(
        groups: List<Long>,
        units: List<Long>
    )

    fun updateUnitName(
        unitId: Long,
        name: String
    )

    fun insertMonitoringItems(
        items: Map<ItemType, List<*>>
    )
}
