/*
 * Stand-in for Yandex MapKit (not served), a renderer: a blank view holding the map and its window, which converts
 * between screen pixels and map points around the camera with the Web-Mercator projection.
 */
package com.yandex.mapkit.mapview

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.yandex.mapkit.ScreenPoint
import com.yandex.mapkit.ScreenRect
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.geometry.geo.Projections
import com.yandex.mapkit.map.Map

class MapWindow internal constructor(private val view: MapView) {
    internal val projection = Projections.getSphericalMercator()
    val map = Map(this)
    var focusRect: ScreenRect? = null
        internal set

    /** The map lays itself out inside the view's padding: the padded area is the window. */
    fun width() = view.width - view.paddingLeft - view.paddingRight

    fun height() = view.height - view.paddingTop - view.paddingBottom

    internal fun focusWidth() = focusRect?.let { (it.bottomRight.x - it.topLeft.x).toDouble() } ?: width().toDouble()

    internal fun focusHeight() = focusRect?.let { (it.bottomRight.y - it.topLeft.y).toDouble() } ?: height().toDouble()

    /**
     * Both conversions here use only the camera target and zoom, ignoring azimuth and tilt, unlike
     * MapKit, whose conversions follow the whole camera.
     */
    fun worldToScreen(point: Point): ScreenPoint? {
        val camera = map.cameraPosition
        val (cx, cy) = projection.worldToXY(camera.target, camera.zoom)
        val (x, y) = projection.worldToXY(point, camera.zoom)
        return ScreenPoint((x - cx + width() / 2.0).toFloat(), (y - cy + height() / 2.0).toFloat())
    }

    fun screenToWorld(point: ScreenPoint): Point? = toWorld(point.x, point.y)

    internal fun toWorld(x: Float, y: Float): Point {
        val camera = map.cameraPosition
        val (cx, cy) = projection.worldToXY(camera.target, camera.zoom)
        return projection.xyToWorld(cx + x - width() / 2.0, cy + y - height() / 2.0, camera.zoom)
    }
}

class MapView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    val mapWindow = MapWindow(this)
    val map: Map get() = mapWindow.map
    var started = false
        private set

    /**
     * Only raises a flag, while MapKit's MapView resumes rendering and loading here.
     */
    fun onStart() {
        started = true
    }

    fun onStop() {
        started = false
    }

    fun setFocusRect(rect: ScreenRect) {
        mapWindow.focusRect = rect
    }

    fun width() = mapWindow.width()

    fun height() = mapWindow.height()
}
