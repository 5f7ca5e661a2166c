package com.jalberix.wialon.domain.entities

/**
 * Current motion state of a unit: the trip or parking it is in ([from]/[to]), speeds, distances
 * and the server time of the last message.
 */
data class UnitState(
    val from: Point?,
    val to: Point?,
    val state: Int?,
    var ignition: Boolean?,
    val maxSpeed: Int?,
    val currSpeed: Int?,
    val avgSpeed: Int?,
    val avgSpeedWithMetrics: String?,
    val distance: Int?,
    val distanceWithMetrics: String?,
    val odometer: Int?,
    val course: Int?,
    val altitude: Int?,
    val serverTime: ServerTime?
)
