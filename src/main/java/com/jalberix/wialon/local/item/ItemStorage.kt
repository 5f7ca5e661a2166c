/*
 * Caches monitoring data for units and groups in Room tables and keeps some per-session data in
 * memory. Unit and group lists arrive through updateSessionUnits and updateSessionGroups, or
 * through insertMonitoringItems. Field-level changes arrive through updateUnitsFields, and
 * ignition and state events through updateUnitsStates. Every read builds UnitData from DAO rows
 * and then copies in message times, which live only in the lastUpdated map and are lost on clear()
 * or when the object is recreated. getUnit also merges in the custom fields, admin fields,
 * parameters, drivers and trailers held in memory.
 */
package com.jalberix.wialon.local.item

import android.database.DatabaseUtils
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery
import com.jalberix.wialon.data.model.GroupData
import com.jalberix.wialon.data.model.ParameterData
import com.jalberix.wialon.data.model.SensorData
import com.jalberix.wialon.data.model.item.Driver
import com.jalberix.wialon.data.model.item.ItemData.Field
import com.jalberix.wialon.data.model.item.Trailer
import com.jalberix.wialon.data.model.item.UnitData
import com.jalberix.wialon.data.model.item.UnitPropertyData
import com.jalberix.wialon.data.model.item.UnitState
import com.jalberix.wialon.data.repository.item.ItemLocal
import com.jalberix.wialon.data.wialon.ItemType
import com.jalberix.wialon.local.command.CommandDao
import com.jalberix.wialon.local.command.CommandEntity
import com.jalberix.wialon.local.database.converter.UnitPropertyToStringConverter
import com.jalberix.wialon.local.sensor.ProfileFieldEntity
import com.jalberix.wialon.local.sensor.SensorEntity
import com.jalberix.wialon.local.session.MonitoringDao
import com.jalberix.wialon.local.unitstate.UnitStateDao

class ItemStorage(
    private val itemDao: ItemDao,
    private val unitStateDao: UnitStateDao,
    private val commandDao: CommandDao,
    private val monitoringDao: MonitoringDao
) : ItemLocal {

    var drivers: List<Driver>? = null
    /**
     * Message time per unit id, kept only in memory. Each read path copies it into
     * UnitData.messageTime, so a unit without an entry reads as null.
     */
    var lastUpdated: MutableMap<Long, Long>
    /**
     * Id of the unit whose parameters are held. A batch for the same id appends to the list, and a
     * batch for another id replaces it.
     */
    var currentUnitId: Long? = null
    var parameters: MutableList<ParameterData>? = null
    /**
     * Not keyed by unit: the last non-null value received wins, whichever unit carried it.
     */
    var adminFields: Map<Long, Pair<String, String>>? = null
    var customFields: Map<Long, Pair<String, String>>? = null
    var trailer: List<Trailer>? = null

    init {
        lastUpdated = mutableMapOf()
    }

    override fun getAllUnits(): List<UnitData> {
        return itemDao.getAllUnits().toUnitWithPositionDataList().onEach { it.messageTime = lastUpdated[it.id] }
    }

    override fun getGroupsId(): MutableList<Long> {
        return itemDao.getGroups().map { it.id }.toMutableList()
    }

    override fun updateUnitName(unitId: Long, name: String) {
        itemDao.updateUnitName(unitId, name)
    }

    override fun getUnit(id: Long): UnitData {
        val sensors = itemDao.getSensors(id)
        val profileFields = itemDao.getProfileFields(id)
        // The !! throws when no row exists for the id, so callers may only ask for stored units.
        val unitWithPosition = itemDao.getUnitWithPosition(id)!!
        return unitWithPosition.toData(
            customFields = customFields,
            sensors = sensors,
            adminFields = adminFields,
            parameters = parameters,
            profileFields = profileFields,
            drivers = drivers,
            trailer = trailer
        ).apply { messageTime = lastUpdated[id] }
    }

    override fun getSensors(unitId: Long): List<SensorData> {
        return itemDao.getSensors(unitId).toData()
    }

    override fun getGroupedUnits(isHosting: Boolean): Map<GroupData, List<UnitData>> {
        val groupedData: MutableMap<GroupData, List<UnitData>> =
            convertToGroupedUnits(itemDao.getGroupedUnits(isHosting)).toMutableMap()

        for (group in groupedData) {
            for (unit in group.value) {
                unit.messageTime = lastUpdated[unit.id]
            }
        }

        // Groups in the monitoring session that have no units in the grouped query still appear
        // with an empty list, but only if their group row exists. For example, session group 9
        // with a row and no units maps to []. Session group 10 without a row is skipped.
        val unitsFromMonitoring = monitoringDao.getGroupsIds(isHosting)
        val groupsMap =
            itemDao.getGroups().associateBy { it.id }
        val availableGroups = groupedData.map { it.key.id }
        for (id in unitsFromMonitoring) {
            if (!availableGroups.contains(id) && groupsMap.containsKey(id))
                groupedData[groupsMap[id]!!.toData()] = emptyList()
        }

        return groupedData
    }

    override fun removeGroups(groups: List<Long>, units: List<Long>) {
        itemDao.removeGroups(groups, units)
    }

    override fun removeUnits(units: List<Long>) {
        itemDao.removeUnits(units)
    }

    override fun getUnits(isHosting: Boolean): List<UnitData> {
        // Hosting reads come from getUnits and the rest from getUnitsWithoutUpdated. Both calls
        // still receive the flag.
        val data = if (isHosting) itemDao.getUnits(isHosting).toUnitWithPositionDataList()
        else itemDao.getUnitsWithoutUpdated(isHosting).toUnitWithPositionDataList()

        for (unit in data) {
            unit.messageTime = lastUpdated[unit.id]
        }

        return data
    }

    override fun updateSessionUnits(addUnits: List<UnitData>, removeIds: List<Long>) {
        val converted = addUnits.toUnitWithPositionList()
        val converterCommands = addUnits.toCommands()
        addUnits.forEach {
            // Only non-null times are stored, so a null keeps the earlier entry for that unit.
            if (it.messageTime != null) lastUpdated[it.id] = it.messageTime!!
        }
        itemDao.updateSessionUnits(converted, removeIds)
        commandDao.insertCommands(converterCommands)
    }

    override fun updateSessionGroups(groups: List<GroupData>, removeIds: List<Long>) {
        val converted = groups.toGroupEntityList()
        itemDao.updateSessionGroups(converted, removeIds)
    }

    override fun clear() {
        lastUpdated.clear()
        customFields = null
        adminFields = null
        // The list is emptied in place rather than set to null. Because currentUnitId becomes
        // null, the next parameters batch replaces the list.
        parameters?.clear()
        currentUnitId = null
        drivers = null
        trailer = null
    }

    override fun insertMonitoringItems(items: Map<ItemType, List<*>>) {
        if (items.containsKey(ItemType.AVL_UNIT)) {
            val units = items[ItemType.AVL_UNIT] as List<UnitData>
            // An empty removal list means this path only adds or updates rows and never deletes.
            updateSessionUnits(units, listOf())
        }
        if (items.containsKey(ItemType.AVL_UNIT_GROUP)) {
            val groups = items[ItemType.AVL_UNIT_GROUP] as List<GroupData>
            updateSessionGroups(groups, listOf())
        }
    }

    //region events
    override fun updateUnitsStates(unitsState: List<UnitState>) {
        // A state with ignition and no `from` only updates the stored ignition column. A state
        // with `from` is inserted whole, and a state with neither is dropped. For example, {id 3,
        // ignition true, from null} updates unit 3, and {id 4, ignition null, from 100} is
        // inserted.
        val statesToUpdate = unitsState.filter { it.ignition != null && it.from == null }
        val statesToApply = unitsState.filter { it.from != null }

        val currentNodes: Map<Long, UnitState>? = getUnitStates()

        // Missing ignition is taken from the stored state of the unit
        statesToApply.forEach { state ->
            if (state.ignition == null) {
                // This writes into the caller's state objects. The value stays null when the unit
                // has no stored state.
                state.ignition = currentNodes?.get(state.id)?.ignition
            }
        }

        unitStateDao.insertUnitState(statesToApply.toDao())
        statesToUpdate.forEach {
            // The !! cannot fail here, because the filter kept only states with non-null ignition.
            unitStateDao.updateIgnition(it.id, it.ignition!!)
        }
    }

    override fun updateUnitsFields(unitsData: List<UnitData>) {
        val updatedUnitIds = mutableSetOf<Long>()
        val commands = mutableListOf<CommandEntity>()
        val positions = mutableListOf<PositionEntity>()
        val sensors = mutableListOf<SensorEntity>()
        val profileFields = mutableListOf<ProfileFieldEntity>()
        val sqlQueries = mutableListOf<SupportSQLiteQuery>()
        unitsData.forEach {
            if (it.customFields != null) customFields = it.customFields
            if (it.parameters != null) {
                // Parameters build up across calls for one unit. For example, unit 5 sends [a] and
                // then [b], giving [a, b]; unit 6 then sends [c], giving [c].
                if (currentUnitId == null || currentUnitId != it.id) {
                    parameters = it.parameters?.toMutableList()
                    currentUnitId = it.id
                } else {
                    parameters?.addAll(it.parameters!!)
                }
            }

            if (it.adminFields != null) adminFields = it.adminFields
            if (it.drivers != null) drivers = it.drivers
            if (it.trailer != null) trailer = it.trailer

            if (it.messageTime != null) lastUpdated[it.id] = it.messageTime!!
            if (it.position != null) positions.add(it.position!!.toEntity(it.id))
            if (it.commands != null) {
                commands.addAll(it.commands!!.toCommandEntity(it.id))
                // Only units that sent commands are passed for clearing, so their stored commands
                // are replaced while other units keep theirs.
                updatedUnitIds.add(it.id)
            }
            if (it.sensors != null) sensors.addAll(it.sensors!!.toSensorEntityList())
            if (it.profileFields != null) profileFields.addAll(it.profileFields!!.toProfileFieldsEntityList())
            // One UPDATE statement a unit, as a raw query runs only its first statement. Units
            // that have no mapped field add none.
            val updateQuery = createUnitUpdateQuery(it)
            if (updateQuery.isNotEmpty()) sqlQueries.add(SimpleSQLiteQuery(updateQuery))
        }

        // All changes gathered from the batch go to the DAO in one call.
        itemDao.updatedItemFields(
            positions = positions,
            sensors = sensors,
            profileFields = profileFields,
            unitRawQueries = sqlQueries,
            commands = commands,
            clearCommandsUnitsIds = updatedUnitIds
        )

    }

    /**
     * Maps stored unit states by unit id.
     */
    override fun getUnitStates(): Map<Long, UnitState> {
        val eventInfoDaoUnitStates = unitStateDao.getUnitStates()
        return eventInfoDaoUnitStates.toData()
    }

    /**
     * Returns null when no state is stored for the unit.
     */
    override fun getUnitState(unitId: Long): UnitState? {
        val eventInfoDaoUnitState = unitStateDao.getUnitState(unitId)
        return eventInfoDaoUnitState?.toData()
    }

    private fun createUnitUpdateQuery(unit: UnitData): String {
        val unitId = unit.id
        // Each non-null field becomes one column assignment. Fields without a mapping in getColumn
        // are skipped.
        val notNullFields = unit.getNotNullFields()
        var query = ""
        for ((key, value) in notNullFields) {
            // Strings are quoted and escaped, so O'Neil becomes 'O''Neil'. Other values enter the
            // SQL through their toString form.
            val columnValue = if (value is String) DatabaseUtils.sqlEscapeString(value) else value!!
            val curColumn = getColumn(key, columnValue)
            if (curColumn.isNotEmpty()) {
                if (query.isNotEmpty()) query += ", "
                query += curColumn
            }
        }

        // An empty result tells updateUnitsFields to add no query for this unit.
        if (query.isEmpty()) return ""
        // For example, name "Car" and gprsCounter 12 on unit 7 give: UPDATE units SET name =
        // 'Car', gprsCounter = 12 WHERE id = 7;
        return "UPDATE units SET $query WHERE id = $unitId; "
    }

    /**
     * Maps a field to a "column = value" fragment. The value arrives already escaped when it is a
     * String.
     */
    private fun getColumn(key: Field, value: Any): String {
        return when (key) {
            Field.UID -> "uid = $value"
            Field.NAME -> "name = $value"
            Field.HARDWARE -> "hardware = $value"
            Field.FIRST_PHONE -> "firstPhoneNumber = $value"
            Field.SECOND_PHONE -> "secondPhoneNumber = $value"
            Field.ICON_URL -> "iconUrl = $value"
            Field.CHANGE_ICON_COUNTER -> "changeIconCounter = $value"
            Field.USER_ACCESS_LEVEL -> "userAccessLevel = $value"
            Field.MEASURE_SYSTEM -> "measureSystem = $value"
            Field.ENGINE_HOURS_COUNTER -> "engineHoursCounter = $value"
            Field.MILEAGE_COUNTER -> "mileageCounter = $value"
            Field.GPRS_COUNTER -> "gprsCounter = $value"
            // A property is not a String, so it reaches here unescaped. It is converted to text
            // and then escaped, and the cast requires a UnitPropertyData.
            Field.PROPERTY -> "property = ${
                DatabaseUtils.sqlEscapeString(
                    UnitPropertyToStringConverter.convert(
                        value as UnitPropertyData
                    )
                )
            }"
            Field.UNIT_CONNECTION_STATUS -> "unitConnectionStatus = $value"
            else -> ""
        }
    }

    //endregion
}
