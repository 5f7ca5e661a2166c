/* Stand-in for Yandex MapKit (not served): geometry values. */
package com.yandex.mapkit.geometry

class Point(val latitude: Double, val longitude: Double)

class Polyline(val points: List<Point>)

class BoundingBox(val southWest: Point, val northEast: Point)

object BoundingBoxHelper {
    /**
     * In this stub, an empty polyline makes minOf throw NoSuchElementException.
     */
    @JvmStatic
    fun getBounds(polyline: Polyline) = BoundingBox(
        Point(polyline.points.minOf { it.latitude }, polyline.points.minOf { it.longitude }),
        Point(polyline.points.maxOf { it.latitude }, polyline.points.maxOf { it.longitude })
    )
}
