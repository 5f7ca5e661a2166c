/*
 * Describes a unit sensor; the value property is a read-only alias of state, so both are null
 * together.
 */
package com.jalberix.wialon.data.model

/**
 * A unit sensor; [state] is its last calculated value, absent for a stored sensor.
 */
data class SensorData(
    val unitId: Long,
    val sensorId: Long,
    val name: String?,
    val type: String?,
    val description: String?,
    val metrics: String?,
    val sensorFlags: Int?,
    val parameter: String?,
    val configuration: String?,
    val state: String? = null
) {
    val value: String?
        get() = state
}
