/*
 * Entity class for the drawing data of one geofence. The id sits in the class body, so the data
 * class's equals, hashCode and copy ignore it. Nullable fields map to columns that may hold NULL.
 */
package com.jalberix.wialon.local.database.geofences

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Row of the `geofences_details` table: how a geofence is drawn, keyed by the same
 * (resourceId, geofenceId) pair as its `geofences` row.
 */
@Entity(tableName = "geofences_details", indices = [Index(value = ["resourceId", "geofenceId"], unique = true)])
data class GeoFenceDetailsEntity(
    val resourceId: Long,
    val geofenceId: Long,
    val name: String,
    val color: Int?,
    val area: Double?,
    val minVisibleZoom: Int?,
    val maxVisibleZoom: Int?,
    val perimeter: Double?
) {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
}
