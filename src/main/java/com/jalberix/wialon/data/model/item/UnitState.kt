/*
 * Holds one unit's movement snapshot; as a data class, equality and copy cover all fourteen
 * values, and only ignition can change afterwards.
 */
package com.jalberix.wialon.data.model.item

data class UnitState(
        val from: Point?,
        val to: Point?,
        val id: Long,
        var ignition: Boolean?,
        val state: Int?,
        val maxSpeed: Int?,
        val currSpeed: Int?,
        val avgSpeed: Int?,
        val avgSpeedWithMetrics: String?,
        val distance: Int?,
        val distanceWithMetrics: String?,
        val odometer: Int?,
        val course: Int?,
        val altitude: Int?)
