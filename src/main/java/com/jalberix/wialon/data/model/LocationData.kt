package com.jalberix.wialon.data.model

/**
 * A location fix of the device.
 */
data class LocationData(
    val latitude: Double,
    val longitude: Double,
    val altitude: Double = 0.0,
    val speed: Float = 0f,
    val bearing: Float = 0f
)
