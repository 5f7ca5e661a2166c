/*
 * Room entity for one monitoring row. Together, the mode flag and the optional group id let one
 * unit appear in several rows, once per mode and per group, and each row keeps its own generated
 * id.
 */
package com.jalberix.wialon.local.session

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Row of the `monitoring` table: a unit monitored in one mode (hosting or mobile), either on its
 * own (groupId null) or as a member of a group. A group without units is kept with unitId -1.
 * isUnitUpdate marks the ids of the "updated units" list of a mode.
 */
@Entity(tableName = "monitoring")
data class MonitoringEntity(
    @ColumnInfo(name = "unit_id") val unitId: Long,
    @ColumnInfo(name = "is_hosting") val isHosting: Boolean,
    @ColumnInfo(name = "group_id") val groupId: Long? = null,
    @ColumnInfo(name = "is_unit_update") val isUnitUpdate: Boolean = false
) {
    /**
     * Declared in the body, so the data-class equals, hashCode and copy leave the id out; the 0 on
     * a new object lets Room assign the next id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
}
