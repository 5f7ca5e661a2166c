package com.jalberix.wialon.local.unitstate

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room table keyed by unitId, so storing a second state for the same unit replaces or conflicts
 * with the first. Every other column is nullable.
 */
@Entity
data class UnitStateEntity(
        @PrimaryKey var unitId: Long = 0,
        val from_t: Long?,
        val from_x: Double?,
        val from_y: Double?,
        val to_t: Long?,
        val to_x: Double?,
        val to_y: Double?,
        val state: Int?,
        val ignition: Boolean?,
        val maxSpeed: Int?,
        val currSpeed: Int?,
        val avgSpeed: Int?,
        val avgSpeedWithMetrics: String?,
        val distance: Int?,
        val distanceWithMetrics: String?,
        val odometer: Int?,
        val course: Int?,
        val altitude: Int?
)
