/*
 * Device position; the extras read 0 until set and are ignored by equals and copy().
 */
package com.jalberix.wialon.domain.entities

/**
 * The device's own location; altitude, speed and bearing are filled in when known.
 */
data class Location(val latitude: Double, val longitude: Double) {
    var altitude: Double = 0.0
    var speed: Float = 0f
    var bearing: Float = 0f
}
