package com.jalberix.wialon.data.model

/**
 * A sensor value of a unit's last message; [name] is set to the sensor's name once matched.
 */
data class UnitEventModel(
    val id: Long?,
    var name: String?,
    val value: String?,
    val formattedValue: String?,
    val customValue: String?
)
