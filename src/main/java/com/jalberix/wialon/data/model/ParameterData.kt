package com.jalberix.wialon.data.model

/**
 * A parameter of a unit's last message: its name, raw value and time in seconds.
 */
data class ParameterData(val name: String, val value: String, val time: Long)
