/*
 * Stores one sensor description of a unit with all its details optional; a second row with the
 * same unitId and sensorId breaks the unique index.
 */
package com.jalberix.wialon.local.sensor

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Row of the `sensors` table, one per (unitId, sensorId) pair; the row id is generated on insert.
 */
@Entity(tableName = "sensors", indices = [Index(value = ["unitId", "sensorId"], unique = true)])
data class SensorEntity(
    val unitId: Long,
    val sensorId: Long,
    val name: String?,
    val type: String?,
    val description: String?,
    val metrics: String?,
    val sensorFlags: Int?,
    val parameter: String?,
    val configuration: String?
) {
    /**
     * Left at 0 before insert, when Room generates it.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
}
