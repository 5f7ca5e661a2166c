package com.jalberix.wialon.presentation.map.base.entities

/**
 * A point on the map in degrees.
 */
data class Position(
    val latitude: Double,
    val longitude: Double
)
