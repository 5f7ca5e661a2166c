/*
 * Room access to the commands table by unit: a read, a delete, a bulk insert, and a replace that
 * runs the per-unit delete and then the insert as one transaction.
 */
package com.jalberix.wialon.local.command

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction

/**
 * The commands each unit offers.
 */
@Dao
abstract class CommandDao {

    /**
     * Replaces the stored commands of every unit that the list has commands for; units not in
     * the list keep theirs.
     */
    @Transaction
    open fun insertCommands(commands: List<CommandEntity>) {
        // toSet clears each unit only once. Commands for units 5, 5 and 7 clear units 5 and 7, and
        // then all three rows are inserted; unit 9 keeps its rows.
        commands.map { it.unitId }.toSet().forEach { clearCommands(it) }
        insert(commands)
    }

    @Insert
    abstract fun insert(commands: List<CommandEntity>)

    @Query("DELETE FROM commands WHERE unit_id = :unitId")
    abstract fun clearCommands(unitId: Long)

    @Query("SELECT * FROM commands WHERE unit_id = :unitId")
    abstract fun getCommands(unitId: Long): List<CommandEntity>
}
