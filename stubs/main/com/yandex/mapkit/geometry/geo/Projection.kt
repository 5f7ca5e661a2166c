/* Stand-in for Yandex MapKit (not served): the Web-Mercator projection, in world pixels at a zoom level. */
package com.yandex.mapkit.geometry.geo

import com.yandex.mapkit.geometry.Point
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.tan

class Projection internal constructor() {

    private fun worldSize(zoom: Float) = 256.0 * 2.0.pow(zoom.toDouble())

    /**
     * Zoom 0 gives a 256-pixel world, so latitude 0, longitude 0 maps to (128, 128).
     */
    fun worldToXY(point: Point, zoom: Float): Pair<Double, Double> {
        val size = worldSize(zoom)
        val x = (point.longitude + 180.0) / 360.0 * size
        val y = (1.0 - ln(tan(PI / 4 + Math.toRadians(point.latitude) / 2)) / PI) / 2.0 * size
        return x to y
    }

    fun xyToWorld(x: Double, y: Double, zoom: Float): Point {
        val size = worldSize(zoom)
        val longitude = x / size * 360.0 - 180.0
        val latitude = Math.toDegrees(2 * atan(exp(PI * (1 - 2 * y / size))) - PI / 2)
        return Point(latitude, longitude)
    }
}

object Projections {
    private val sphericalMercator = Projection()

    @JvmStatic
    fun getSphericalMercator() = sphericalMercator
}
