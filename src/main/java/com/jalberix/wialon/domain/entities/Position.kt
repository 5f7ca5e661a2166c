/*
 * Holds one location fix as an immutable data class.
 */
package com.jalberix.wialon.domain.entities

data class Position(
    val latitude: Double,
    val longitude: Double,
    val altitude: Double,
    val speed: Int,
    val course: Int,
    val satellitesCount: Int,
    val time: Long,
    val flag: Long?
) {
    /**
     * A fix from coordinates alone: every other field becomes zero, and flag is 0 rather than
     * null.
     */
    constructor(latitude: Double, longitude: Double) : this(latitude, longitude, 0.0, 0, 0, 0, 0, 0)
}
