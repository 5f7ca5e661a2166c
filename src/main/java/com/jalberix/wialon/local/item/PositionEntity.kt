/*
 * Room maps each instance to a row of the positions table; unitId is the primary key, so each unit
 * holds at most one row.
 */
package com.jalberix.wialon.local.item

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "positions")
data class PositionEntity(
    @PrimaryKey var unitId: Long,
    val latitude: Double,
    val longitude: Double,
    val altitude: Double,
    val speed: Int,
    val course: Int,
    val satellitesCount: Int,
    val time: Long,
    val flag: Long?
)
