package com.jalberix.wialon.local.item

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Row of the `groups` table; the ids of the group's units are kept in one text column.
 */
@Entity(tableName = "groups")
data class GroupEntity(
    @PrimaryKey @ColumnInfo(name = "g_id") val id: Long,
    @ColumnInfo(name = "g_name") val name: String,
    @ColumnInfo(name = "g_icon_url") val iconUrl: String?,
    @ColumnInfo(name = "unit_ids") val unitIds: List<Long>
)
