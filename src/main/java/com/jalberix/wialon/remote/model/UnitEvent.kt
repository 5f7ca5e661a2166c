package com.jalberix.wialon.remote.model

/**
 * A sensor state of a unit's events: the sensor [key] and the text of its state.
 */
data class UnitEvent(
    val key: String,
    val text: String?
)
