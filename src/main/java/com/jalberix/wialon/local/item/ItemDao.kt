/*
 * Room data-access object that mirrors units, their positions, groups, sensors, profile fields and
 * commands in a local cache. The open methods are transactional wrappers: they split incoming
 * composites or id lists, then call the generated insert, update, delete and query methods in a
 * fixed order, so readers never see a half-applied batch. Inserts use REPLACE, so a row with an
 * existing key overwrites the stored one. Sensors and profile fields with a blank name are treated
 * as deletions rather than stored.
 */
package com.jalberix.wialon.local.item

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Transaction
import androidx.room.Update
import androidx.sqlite.db.SupportSQLiteQuery
import com.jalberix.wialon.local.command.CommandEntity
import com.jalberix.wialon.local.composite.FullUnitWithGroup
import com.jalberix.wialon.local.composite.UnitWithPosition
import com.jalberix.wialon.local.sensor.ProfileFieldEntity
import com.jalberix.wialon.local.sensor.SensorEntity

@Dao
abstract class ItemDao {

    // ids for IN clauses are passed in chunks of at most 900

    @Transaction
    open fun saveUnits(composites: List<UnitWithPosition>) {
        // An empty list returns early, so no empty inserts run.
        if (composites.isEmpty()) return
        val units = mutableListOf<UnitEntity>()
        val index = mutableListOf<PositionEntity>()
        for (composite: UnitWithPosition in composites) {
            units.add(composite.unit)
            // Positions are optional, so with 3 composites and one null position, 3 units but only
            // 2 positions are written.
            composite.position?.let {
                index.add(it)
            }
        }
        insertUnits(units)
        insertPositions(index)
    }

    @Transaction
    open fun removeUnits(units: List<Long>) {
        // For 2000 ids, chunked(900) yields lists of 900, 900 and 200. Each chunk deletes the
        // units first and then their positions, all within the one transaction.
        if (units.size > 900) {
            for (chunk: List<Long> in units.chunked(900)) {
                deleteUnits(chunk)
                deletePositions(chunk)
            }
        } else {
            deleteUnits(units)
            deletePositions(units)
        }
    }

    @Transaction
    open fun removeGroups(groups: List<Long>, units: List<Long>) {
        // Units, with their positions, are removed before groups. The two lists are split into
        // 900-id chunks independently of each other.
        if (units.size > 900) {
            for (chunk: List<Long> in units.chunked(900)) {
                deleteUnits(chunk)
                deletePositions(chunk)
            }
        } else {
            deleteUnits(units)
            deletePositions(units)
        }
        if (groups.size > 900) {
            for (chunk: List<Long> in groups.chunked(900)) {
                deleteGroups(chunk)
            }
        } else {
            deleteGroups(groups)
        }
    }

    @Transaction
    open fun updateUnits(composites: List<UnitWithPosition>) {
        val units = mutableListOf<UnitEntity>()
        val index = mutableListOf<PositionEntity>()
        for (composite: UnitWithPosition in composites) {
            units.add(composite.unit)
            composite.position?.let {
                index.add(it)
            }
        }
        // Full replacement: clearing both tables first drops any unit or position that is not in
        // composites. Unlike saveUnits there is no empty check, so an empty list wipes both
        // tables.
        clearUnits()
        clearPositions()
        insertUnits(units)
        insertPositions(index)
    }

    @Transaction
    open fun updateGroups(groups: List<GroupEntity>) {
        // Same wipe-and-reload as updateUnits, but for groups only. Units keep their group_id even
        // when that group is gone.
        clearGroups()
        insertGroups(groups)
    }

    @Transaction
    open fun updatePosition(unitId: Long, position: PositionEntity) {
        // Any stored position for unitId is removed before the new row is written, so the old and
        // new positions never coexist for that unit.
        clearPosition(unitId)
        insertPosition(position)
    }

    /**
     * True when a unit row with this id exists; the position table is not consulted.
     */
    open fun hasUnit(id: Long): Boolean  = getUnit(id) != null

    @Transaction
    open fun updateProfileFields(unitId: Long, profileFields: List<ProfileFieldEntity>) {
        // A null or blank name marks a field for removal by fieldId under this unit, and named
        // fields are upserted. For example, fields (1,"A") and (2,"") delete field 2 and write
        // field 1.
        val removeFields = profileFields
            .filter { it.name.isNullOrBlank() }
            .map { it.fieldId }
        deleteProfileFields(unitId, removeFields)

        val insertFields = profileFields
            .filter { !it.name.isNullOrBlank() }
        insertProfileFields(insertFields)
    }

    @Transaction
    open fun updateSensors(unitId: Long, sensors: List<SensorEntity>) {
        // Same split as updateProfileFields, keyed on sensorId: unnamed sensors are deleted and
        // named ones upserted.
        val removeSensors = sensors
            .filter { it.name.isNullOrBlank() }
            .map { it.sensorId }
        deleteSensors(unitId, removeSensors)

        val insertSensor = sensors
            .filter { !it.name.isNullOrBlank() }
        insertSensors(insertSensor)
    }

    @Transaction
    open fun updateSessionUnits(addUnits: List<UnitWithPosition>, removeIds: List<Long>) {
        // Removals run before additions, so an id in both lists ends up stored with the new data.
        // removeUnits also drops the removed units' positions.
        if (removeIds.isNotEmpty()) {
            removeUnits(removeIds)
        }
        saveUnits(addUnits)
    }

    @Transaction
    open fun updateSessionGroups(groups: List<GroupEntity>, removeIds: List<Long>) {
        // Group ids are deleted in a single call, then the given groups are upserted.
        if (removeIds.isNotEmpty()) {
            deleteGroups(removeIds)
        }
        insertGroups(groups)
    }

    @Transaction
    open fun updatedItemFields(
        positions: List<PositionEntity>,
        sensors: List<SensorEntity>,
        profileFields: List<ProfileFieldEntity>,
        unitRawQueries: List<SupportSQLiteQuery>,
        clearCommandsUnitsIds: Set<Long>,
        commands: List<CommandEntity>
    ) {
        // Each step runs only when its input is non-empty. Positions go through @Update, which
        // changes only rows whose primary key already exists.
        if (positions.isNotEmpty()) {
            updatePositions(positions)
        }
        if (sensors.isNotEmpty()) {
            // The unit id comes from the first sensor, so deletions are scoped to that unit for
            // every sensor in this call.
            val sensorsUnitId = sensors.first().unitId
            updateSensors(sensorsUnitId, sensors)
        }
        if (profileFields.isNotEmpty()) {
            val fieldUnitId = profileFields.first().unitId
            updateProfileFields(fieldUnitId, profileFields)
        }
        // Each listed unit's commands are cleared, then the new commands are inserted. If no unit
        // ids are given, commands is ignored.
        if (clearCommandsUnitsIds.isNotEmpty()) {
            clearCommandsUnitsIds.forEach {
                clearCommands(it)
            }
            insertCommands(commands)
        }
        // Each prebuilt query runs through the @RawQuery overload of updateUnits, after the other
        // changes and inside the same transaction.
        unitRawQueries.forEach {
            updateUnits(it)
        }
    }


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertUnits(units: List<UnitEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertPositions(positions: List<PositionEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertPosition(position: PositionEntity)

    @Update
    abstract fun updateUnits(unit: UnitEntity)

    /**
     * Runs an arbitrary prebuilt statement. updatedItemFields discards the returned value.
     */
    @RawQuery
    abstract fun updateUnits(rawQuery: SupportSQLiteQuery): Any

    @Query("UPDATE unit SET name = :name WHERE id = :unitId")
    abstract fun updateUnitName(unitId: Long, name: String)

    @Update
    abstract fun updatePositions(position: List<PositionEntity>)

    @Query("SELECT * FROM unit WHERE id = :id")
    abstract fun getUnit(id: Long): UnitEntity?

    @Transaction
    @Query("SELECT * FROM unit")
    abstract fun getAllUnits(): List<UnitWithPosition>

    /**
     * Returns units whose group exists and whose is_hosting matches, plus every unit whose
     * group_id matches no stored group, whatever its is_hosting. The result is sorted by name.
     */
    @Transaction
    @Query("SELECT * FROM unit WHERE (is_hosting = :isHosting AND group_id IN (SELECT id FROM `group`)) OR group_id NOT IN (SELECT id FROM `group`) ORDER BY name")
    abstract fun getGroupedUnits(isHosting: Boolean): List<FullUnitWithGroup>

    @Transaction
    @Query("SELECT * FROM unit WHERE id = :id")
    abstract fun getUnitWithPosition(id: Long): UnitWithPosition?

    @Transaction
    @Query("SELECT * FROM unit WHERE is_hosting = :isHosting AND is_active > 1 ORDER BY name")
    abstract fun getUnits(isHosting: Boolean): List<UnitWithPosition>

    /**
     * Same is_hosting and is_active above 1 filter as getUnits, but without ordering by name.
     */
    @Transaction
    @Query("SELECT * FROM unit WHERE is_hosting = :isHosting AND is_active > 1")
    abstract fun getUnitsWithoutUpdated(isHosting: Boolean): List<UnitWithPosition>


    @Transaction
    @Query("DELETE FROM unit")
    abstract fun clearUnits()

    @Query("SELECT * FROM `group`")
    abstract fun getGroups(): List<GroupEntity>

    @Transaction
    @Query("DELETE FROM `group`")
    abstract fun clearGroups()


    @Transaction
    @Query("DELETE FROM position")
    abstract fun clearPositions()


    @Transaction
    @Query("DELETE FROM position WHERE unit_id = :unitId")
    abstract fun clearPosition(unitId: Long)


    @Transaction
    @Query("DELETE FROM command")
    abstract fun clearCommands()

    @Transaction
    @Query("DELETE FROM command WHERE unit_id = :unitId")
    abstract fun clearCommands(unitId: Long)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertCommands(commands: List<CommandEntity>)


    /**
     * removeUnits and removeGroups pass at most 900 ids per call.
     */
    @Transaction
    @Query("DELETE FROM unit where id IN (:unitIds)")
    abstract fun deleteUnits(unitIds: List<Long>)

    @Transaction
    @Query("DELETE FROM position where unit_id IN (:unitIds)")
    abstract fun deletePositions(unitIds: List<Long>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertGroups(groups: List<GroupEntity>)

    @Transaction
    @Query("DELETE FROM `group` where id IN (:groupIds)")
    abstract fun deleteGroups(groupIds: List<Long>)


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertSensors(sensors: List<SensorEntity>)

    /**
     * Only this unit's sensors with the listed ids are removed; other units' sensors with the same
     * ids stay.
     */
    @Transaction
    @Query("DELETE FROM sensor where unit_id = :unitId AND sensor_id IN (:sensorId)")
    abstract fun deleteSensors(unitId: Long, sensorId: List<Long>)


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertProfileFields(sensors: List<ProfileFieldEntity>)

    @Transaction
    @Query("DELETE FROM profile_field where unit_id = :unitId AND field_id IN (:fieldIds)")
    abstract fun deleteProfileFields(unitId: Long, fieldIds: List<Long>)

    @Transaction
    @Query("DELETE FROM sensor")
    abstract fun clearSensors()

    @Query("SELECT * FROM sensor WHERE unit_id = :unitId")
    abstract fun getSensors(unitId: Long): List<SensorEntity>

    /**
     * Returns only sensors of units with is_active above 1, the same threshold the unit queries
     * use.
     */
    @Query("SELECT * FROM sensor WHERE unit_id IN (SELECT id FROM unit WHERE is_active > 1)")
    abstract fun getSensorsAll(): List<SensorEntity>

    @Transaction
    @Query("DELETE FROM sensor WHERE unit_id = :unitId")
    abstract fun clearSensors(unitId: Long)


    @Transaction
    @Query("DELETE FROM state")
    abstract fun clearStates()

    @Transaction
    @Query("DELETE FROM profile_field")
    abstract fun clearProfileFields()

    @Query("SELECT * FROM profile_field WHERE unit_id = :unitId")
    abstract fun getProfileFields(unitId: Long): List<ProfileFieldEntity>
}
