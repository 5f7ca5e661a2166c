/*
 * Room row for one unit command, with nullable text fields and a required access level.
 */
package com.jalberix.wialon.local.command

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Row of the `commands` table. The row id is generated on insert and the owning unit is set after
 * construction, so neither is a constructor parameter.
 */
@Entity(tableName = "commands")
data class CommandEntity(
    val name: String?,
    @ColumnInfo(name = "command_type") val commandType: String?,
    val params: String?,
    @ColumnInfo(name = "access_level") val accessLevel: Long,
    @ColumnInfo(name = "connection_type") val connectionType: String?
) {
    /**
     * A zero id makes the insert store NULL, so SQLite picks the next row id.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    /**
     * Stays 0 unless it is set before inserting; the row would then be stored, and cleared, under
     * unit 0.
     */
    @ColumnInfo(name = "unit_id")
    var unitId: Long = 0
}
