/*
 * Keeps the unit and group ids chosen for monitoring in the monitoring table, split into two modes
 * by the is_hosting flag. A session start replaces all rows, while a tab refresh replaces only the
 * rows of one mode and list. Reads return distinct ids for a tab, or whole rows for the
 * updated-units lists.
 */
package com.jalberix.wialon.local.session

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction

/**
 * The ids the user monitors, per mode. Units of the units tab have no group; the groups tab keeps
 * one row per (group, unit) pair.
 */
@Dao
abstract class MonitoringDao {

    /**
     * Replaces everything stored with the ids of a new session.
     */
    @Transaction
    open fun initSession(entities: List<MonitoringEntity>) {
        // Clearing first keeps rows of the previous session from mixing with the new ones.
        clear()
        insert(entities)
    }

    /**
     * Replaces the ids of one mode and tab: the units tab (plain or "updated units" list, as
     * withUpdates tells) or the groups tab. The given rows are stored under that mode and list,
     * whatever mode they were read from.
     */
    @Transaction
    open fun updateIds(
        entities: List<MonitoringEntity>,
        isHosting: Boolean,
        isUnitsTab: Boolean,
        withUpdates: Boolean = false
    ) {
        // The units tab clears only the list that withUpdates names and leaves the other; the
        // groups tab clears all group rows of the mode.
        if (isUnitsTab) {
            clearUnits(isHosting, withUpdates)
        } else {
            clearGroups(isHosting)
        }
        // For example, isHosting true on the units tab with withUpdates true deletes the hosting
        // updated-units rows and stores the given ones there, leaving the plain hosting list
        // alone.
        insert(entities.map { it.copy(isHosting = isHosting, isUnitUpdate = withUpdates) })
    }

    @Insert
    abstract fun insert(entities: List<MonitoringEntity>)

    @Query("DELETE FROM monitoring")
    abstract fun clear()

    @Query("DELETE FROM monitoring WHERE is_hosting = :isHosting AND group_id IS NULL AND is_unit_update = :isUnitUpdate")
    abstract fun clearUnits(isHosting: Boolean, isUnitUpdate: Boolean)

    @Query("DELETE FROM monitoring WHERE is_hosting = :isHosting AND group_id IS NOT NULL")
    abstract fun clearGroups(isHosting: Boolean)

    @Query("SELECT DISTINCT group_id FROM monitoring WHERE is_hosting = :isHosting AND group_id IS NOT NULL")
    abstract fun getGroupsIds(isHosting: Boolean): List<Long>

    /**
     * Does not filter is_unit_update, so ids from the plain and updated lists come back merged,
     * each once.
     */
    @Query("SELECT DISTINCT unit_id FROM monitoring WHERE is_hosting = :isHosting AND group_id IS NULL")
    abstract fun getUnitsTabIds(isHosting: Boolean): List<Long>

    @Query("SELECT DISTINCT unit_id FROM monitoring WHERE is_hosting = 0 AND group_id IS NULL AND is_unit_update = 0")
    abstract fun getUnitsTabIdsWithoutUpdates(): List<Long>

    /**
     * A row whose unit_id is -1 counts as a group in getGroupsIds but adds no unit here.
     */
    @Query("SELECT DISTINCT unit_id FROM monitoring WHERE is_hosting = :isHosting AND group_id IS NOT NULL AND unit_id != -1")
    abstract fun getGroupsTabIds(isHosting: Boolean): List<Long>

    @Query("SELECT * FROM monitoring WHERE is_hosting = 1 AND group_id IS NULL AND is_unit_update = 1")
    abstract fun getHostingUpdatedUnitsIds(): List<MonitoringEntity>

    @Query("SELECT * FROM monitoring WHERE is_hosting = 0 AND group_id IS NULL AND is_unit_update = 1")
    abstract fun getMobileUpdatedUnitsIds(): List<MonitoringEntity>
}
