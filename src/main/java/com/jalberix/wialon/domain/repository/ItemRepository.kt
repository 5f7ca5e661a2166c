package com.jalberix.wialon.domain.repository

import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Group
import com.jalberix.wialon.domain.entities.Parameter
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.Resource
import com.jalberix.wialon.domain.entities.SimpleUnit
import com.jalberix.wialon.domain.entities.UnitState

interface ItemRepository {

    /**
     * The flag chooses between units mode and groups mode for the result.
     */
    fun getUnits(isUnits: Boolean): List<AppUnit>

    fun getGroupedUnits(isUnits: Boolean): Map<Group, List<AppUnit>>

    fun getUnit(unitId: Long): AppUnit

    fun getUnitState(unitId: Long): UnitState?

    fun getUnitStates(): Map<Long, UnitState>?

    fun getAllUnits(): List<AppUnit>

    fun updateUnitName(unitId: Long, unitName: String)

    fun searchVideoUnits(): List<AppUnit>

    fun loadMessages(sid: String, unitId: Long, timeFrom: Long, timeTo: Long): List<Position>

    /**
     * Search units for current group
     *
     * @return Units that fit the filter
     */
    fun searchUnits(): List<SimpleUnit>

    /**
     * Search groups for current resource
     *
     * @return groups that fit the filter
     */
    fun searchGroups(): List<Group>

    /**
     * Search resources, that fit the filter, for current users
     *
     * @return resources
     */
    fun searchResources(): List<Resource>

    /**
     * Get all available video settings.
     *
     * @param unitIds need to load
     * @return map with unit id and it`s settings
     */
    fun getVideoSettings(unitIds: LongArray): Map<Long, List<Triple<Int, Int, String>?>>

    /**
     * Settings entries may be null, matching the shape returned by getVideoSettings.
     */
    fun updateVideoSettings(unitId: Long, settings: List<Triple<Int, Int, String>>)

    fun saveVideoMapUnitID(unitID: Long?)

    /**
     * Returns one parameter list per unit id; the subscribe flag decides whether to add or remove
     * the data flag.
     */
    fun updateDataFlagsPositionData(unitIds: List<Long>?, subscribe: Boolean): List<List<Parameter>?>

    fun updateDataFlagsParametersMessage(unitIds: List<Long>?, subscribe: Boolean): List<List<Parameter>?>

    fun getHardware(unitId: Long, sid: String): String

    /**
     * Returns null when there is no position at the requested time.
     */
    fun getPositionForPlaybackTime(time: Long): Position?

    fun updateSessionItems(isUnits: Boolean)
}
