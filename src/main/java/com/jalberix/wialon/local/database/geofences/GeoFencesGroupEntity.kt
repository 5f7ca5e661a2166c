/*
 * Entity class for a named set of geofence ids within one resource. The DAO writes the list as
 * text through IdsListToStringConverter. The id stays out of equality and copy, and 0 means none
 * assigned.
 */
package com.jalberix.wialon.local.database.geofences

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Row of the `geofences_groups` table, one per (resourceId, geoFencesGroupId) pair; the ids of
 * the member geofences are kept in one text column.
 */
@Entity(tableName = "geofences_groups", indices = [Index(value = ["resourceId", "geoFencesGroupId"], unique = true)])
data class GeoFencesGroupEntity(
    val resourceId: Long,
    val geoFencesGroupId: Long,
    val name: String,
    val description: String?,
    val geoFences: List<Long>
) {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
}
