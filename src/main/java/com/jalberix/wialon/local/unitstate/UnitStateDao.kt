/*
 * Keeps one trip-state row per unit in the `trips` table. Bulk inserts overwrite existing rows,
 * updateUnitState swaps a single unit's state atomically, and ignition can change in place without
 * rewriting the row.
 */
package com.jalberix.wialon.local.unitstate

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

/**
 * The last known trip state of each unit, one row per unit id.
 */
@Dao
abstract class UnitStateDao {

    /**
     * REPLACE makes a row with an existing primary key overwrite the old one instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertUnitState(list: List<UnitStateEntity>)

    /**
     * Uses Room's default abort strategy, so it throws on a key conflict; updateUnitState deletes
     * the unit's row before calling it.
     */
    @Insert
    abstract fun insertUnitState(unitStateEntity: UnitStateEntity)

    /**
     * Drops the stored state of the unit and stores the given one in its place.
     */
    @Transaction
    open fun updateUnitState(unitId: Long, entity: UnitStateEntity) {
        // The delete and the insert run in one transaction, so a failed insert rolls the delete
        // back and the old state stays.
        clearUnitState(unitId)
        insertUnitState(entity)
    }

    @Query("DELETE FROM trips")
    abstract fun clearUnitState()

    @Query("DELETE FROM trips WHERE unit_id = :id")
    abstract fun clearUnitState(id: Long)

    /**
     * Changes only the ignition column; a unit without a row stays without one.
     */
    @Query("UPDATE trips SET ignition = :ignition WHERE unit_id = :id")
    abstract fun updateIgnition(id: Long, ignition: Boolean)

    @Query("SELECT * FROM trips WHERE unit_id = :id")
    abstract fun getUnitState(id: Long): UnitStateEntity?

    @Query("SELECT * FROM trips")
    abstract fun getUnitStates(): List<UnitStateEntity>

    @Query("DELETE FROM trips WHERE unit_id IN (:list)")
    abstract fun deleteUnitStates(list: List<Long>)
}
