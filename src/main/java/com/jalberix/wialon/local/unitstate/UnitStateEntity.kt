/*
 * Room entity for the trips table, holding one row per unit because unit_id is the primary key;
 * every other column is nullable, so a partial state can still be stored.
 */
package com.jalberix.wialon.local.unitstate

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Columns without ColumnInfo take the property name as their column name, so from_t, state,
 * odometer and the like are stored under exactly those names.
 */
@Entity(tableName = "trips")
data class UnitStateEntity(
        @PrimaryKey @ColumnInfo(name = "unit_id") var unitId: Long = 0,
        val from_t: Long?,
        val from_x: Double?,
        val from_y: Double?,
        val to_t: Long?,
        val to_x: Double?,
        val to_y: Double?,
        val state: Int?,
        val ignition: Boolean?,
        @ColumnInfo(name = "max_speed") val maxSpeed: Int?,
        @ColumnInfo(name = "curr_speed") val currSpeed: Int?,
        @ColumnInfo(name = "avg_speed") val avgSpeed: Int?,
        @ColumnInfo(name = "avg_speed_with_metrics") val avgSpeedWithMetrics: String?,
        val distance: Int?,
        @ColumnInfo(name = "distance_with_metrics") val distanceWithMetrics: String?,
        val odometer: Int?,
        val course: Int?,
        val altitude: Int?
)
