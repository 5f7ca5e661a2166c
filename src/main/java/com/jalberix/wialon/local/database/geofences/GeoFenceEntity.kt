/*
 * Entity class for a geofence's listing data and bounds. The ids, name and hasDetails are never
 * null; every other field may be stored as NULL. The id lives outside the constructor, so equality
 * and copy ignore it, and 0 means none assigned yet.
 */
package com.jalberix.wialon.local.database.geofences

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Row of the `geofences` table, one per (resourceId, geofenceId) pair. The bounds and centre
 * (x is longitude, y latitude) are known once the geofence's shape has been loaded; hasDetails
 * tells whether a `geofences_details` row exists for it.
 */
@Entity(tableName = "geofences", indices = [Index(value = ["resourceId", "geofenceId"], unique = true)])
data class GeoFenceEntity(
    val resourceId: Long,
    val geofenceId: Long,
    val name: String,
    val icon: String?,
    val description: String?,
    val type: Int?,
    val minX: Double?,
    val minY: Double?,
    val maxX: Double?,
    val maxY: Double?,
    val centerX: Double?,
    val centerY: Double?,
    val hasDetails: Boolean
) {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
}
