/*
 * Track point whose time and position may each be unknown.
 */
package com.jalberix.wialon.domain.entities

/**
 * A point of a unit's track: time in milliseconds and coordinates, each possibly unknown.
 */
data class Point(
    var timeMs: Long?,
    val latitude: Double? = null,
    val longitude: Double? = null
) {
    /**
     * Integer division truncates, so 1999 ms gives 1; a null timeMs gives null.
     */
    val timeSec: Long?
        get() = timeMs?.div(1000)
}
