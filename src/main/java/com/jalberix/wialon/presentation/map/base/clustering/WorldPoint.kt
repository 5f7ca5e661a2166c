/*
 * Projects latitude and longitude onto the unit-square Mercator plane that the quad tree indexes.
 */
package com.jalberix.wialon.presentation.map.base.clustering

import kotlin.math.PI
import kotlin.math.ln
import kotlin.math.sin

/**
 * A point in Mercator world coordinates scaled to the unit square: x grows eastwards from -180
 * degrees, y grows southwards from the northern edge.
 */
data class WorldPoint(val x: Double, val y: Double) {

    companion object {
        fun fromLatLng(latitude: Double, longitude: Double): WorldPoint {
            // Longitude 0 gives x 0.5. Latitude 0 gives siny 0 and ln(1) = 0, so y is 0.5.
            val x = longitude / 360.0 + 0.5
            val siny = sin(Math.toRadians(latitude))
            val y = 0.5 - ln((1 + siny) / (1 - siny)) / (4 * PI)
            return WorldPoint(x, y)
        }
    }
}
