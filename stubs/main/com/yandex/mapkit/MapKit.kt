/*
 * Stand-in for Yandex MapKit (not served by any registry here), a map renderer: only what the app calls. It draws
 * nothing; it keeps the camera, the objects and the listeners the app gives it, and converts between screen and
 * map with the Web-Mercator projection, so that the app's map code runs.
 */
package com.yandex.mapkit

import com.yandex.mapkit.mapview.MapWindow
import com.yandex.mapkit.traffic.TrafficLayer

class Animation(val type: Type, val duration: Float) {
    enum class Type { SMOOTH, LINEAR }
}

class ScreenPoint(val x: Float, val y: Float)

class ScreenRect(val topLeft: ScreenPoint, val bottomRight: ScreenPoint)

class TileId(val x: Int, val y: Int, val z: Int)

class Version(val str: String)

class MapKitFactory private constructor() {
    var started = false
        private set

    fun onStart() {
        started = true
    }

    fun onStop() {
        started = false
    }

    /**
     * Ignores mapWindow; MapKit's traffic layer draws on that window's map.
     */
    fun createTrafficLayer(mapWindow: MapWindow) = TrafficLayer()

    companion object {
        private val instance = MapKitFactory()

        @JvmStatic
        fun getInstance() = instance
    }
}
