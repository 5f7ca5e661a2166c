/*
 * Stores one named profile field value of a unit; a second row with the same unitId and fieldId
 * breaks the unique index.
 */
package com.jalberix.wialon.local.sensor

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Row of the `profileFields` table, one per (unitId, fieldId) pair; the row id is generated on
 * insert.
 */
@Entity(tableName = "profileFields", indices = [Index(value = ["unitId", "fieldId"], unique = true)])
data class ProfileFieldEntity(
    val unitId: Long,
    val fieldId: Long,
    val name: String?,
    val value: String?
) {
    /**
     * 0 marks an unsaved row; Room fills in the generated id.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
}
