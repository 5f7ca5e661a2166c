/*
 * Stand-in for Yandex MapKit (not served), a renderer: the map keeps its camera, objects, layers and listeners,
 * and tells camera listeners of each move; nothing is drawn.
 */
package com.yandex.mapkit.map

import android.graphics.PointF
import com.yandex.mapkit.Animation
import com.yandex.mapkit.geometry.BoundingBox
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.geometry.Polyline
import com.yandex.mapkit.geometry.geo.Projection
import com.yandex.mapkit.images.DefaultImageUrlProvider
import com.yandex.mapkit.layers.Layer
import com.yandex.mapkit.layers.LayerOptions
import com.yandex.mapkit.logo.Logo
import com.yandex.mapkit.mapview.MapWindow
import com.yandex.mapkit.tiles.UrlProvider
import kotlin.math.log2
import kotlin.math.min

class CameraPosition(val target: Point, val zoom: Float, val azimuth: Float, val tilt: Float)

enum class CameraUpdateReason { GESTURES, APPLICATION }

fun interface CameraListener {
    fun onCameraPositionChanged(map: Map, cameraPosition: CameraPosition, reason: CameraUpdateReason, finished: Boolean)
}

interface InputListener {
    fun onMapTap(map: Map, point: Point)
    fun onMapLongTap(map: Map, point: Point)
}

fun interface MapObjectTapListener {
    fun onMapObjectTap(mapObject: MapObject, point: Point): Boolean
}

class VisibleRegion(val topLeft: Point, val topRight: Point, val bottomLeft: Point, val bottomRight: Point)

class IconStyle {
    var anchorPoint: PointF? = null
        private set
    var flatIcon = false
        private set

    fun setAnchor(anchor: PointF) = apply { anchorPoint = anchor }
    fun setFlat(flat: Boolean) = apply { flatIcon = flat }
}

class MapObjectCollection internal constructor() {
    /** The objects on the map, in the order they were added. */
    val objects = mutableListOf<MapObject>()

    fun addPlacemark(point: Point) = PlacemarkMapObject(point).also { objects += it }

    fun addPolyline(polyline: Polyline) = PolylineMapObject(polyline).also { objects += it }

    fun remove(mapObject: MapObject) {
        objects.remove(mapObject)
    }

    fun clear() {
        objects.clear()
    }
}

class Map internal constructor(private val window: MapWindow) {

    fun interface CameraCallback {
        fun onMoveFinished(completed: Boolean)
    }

    var cameraPosition = CameraPosition(Point(0.0, 0.0), 1f, 0f, 0f)
        private set
    var isZoomGesturesEnabled = true
    var isScrollGesturesEnabled = true
    val minZoom = 0f
    val maxZoom = 21f
    val logo = Logo()
    val mapObjects = MapObjectCollection()
    val layers = mutableListOf<Layer>()
    /**
     * Listeners are held strongly here; MapKit keeps them weakly, so one with no other reference
     * can stop being called there.
     */
    private val cameraListeners = mutableListOf<CameraListener>()
    private val inputListeners = mutableListOf<InputListener>()

    fun move(position: CameraPosition) = move(position, Animation(Animation.Type.SMOOTH, 0f), null)

    fun move(position: CameraPosition, animation: Animation, callback: CameraCallback?) {
        // Jumps at once whatever the animation: listeners get one APPLICATION call with finished
        // true and callback gets true before move returns; MapKit animates over the duration,
        // reporting unfinished positions on the way.
        cameraPosition = CameraPosition(position.target, position.zoom.coerceIn(minZoom, maxZoom), position.azimuth, position.tilt)
        cameraListeners.toList().forEach { it.onCameraPositionChanged(this, cameraPosition, CameraUpdateReason.APPLICATION, true) }
        callback?.onMoveFinished(true)
    }

    /** The camera that shows the whole box inside the window's focus rect. */
    fun cameraPosition(box: BoundingBox): CameraPosition {
        val projection = window.projection
        val (x1, y1) = projection.worldToXY(Point(box.northEast.latitude, box.southWest.longitude), 0f)
        val (x2, y2) = projection.worldToXY(Point(box.southWest.latitude, box.northEast.longitude), 0f)
        val zoom = min(log2(window.focusWidth() / maxOf(x2 - x1, 1e-9)), log2(window.focusHeight() / maxOf(y2 - y1, 1e-9)))
        val center = projection.xyToWorld((x1 + x2) / 2, (y1 + y2) / 2, 0f)
        return CameraPosition(center, zoom.toFloat().coerceIn(minZoom, maxZoom), cameraPosition.azimuth, cameraPosition.tilt)
    }

    val visibleRegion: VisibleRegion
        get() {
            val w = window.width().toFloat()
            val h = window.height().toFloat()
            return VisibleRegion(
                window.toWorld(0f, 0f), window.toWorld(w, 0f), window.toWorld(0f, h), window.toWorld(w, h)
            )
        }

    /**
     * Ignores contentType, options, imageUrlProvider and projection and loads no tiles; MapKit
     * fetches and draws them from urlProvider.
     */
    fun addLayer(
        id: String,
        contentType: String,
        options: LayerOptions,
        urlProvider: UrlProvider,
        imageUrlProvider: DefaultImageUrlProvider,
        projection: Projection
    ) = Layer(id, urlProvider) { layers.remove(it) }.also { layers += it }

    fun addCameraListener(listener: CameraListener) {
        cameraListeners += listener
    }

    fun removeCameraListener(listener: CameraListener) {
        cameraListeners -= listener
    }

    fun addInputListener(listener: InputListener) {
        inputListeners += listener
    }

    fun removeInputListener(listener: InputListener) {
        inputListeners -= listener
    }

    /** What a tap at the screen point does: an object's tap listeners first, else the map's input listeners. */
    fun tap(screenX: Float, screenY: Float, long: Boolean = false) {
        val point = window.toWorld(screenX, screenY)
        if (!long) {
            // Only placemarks within a fixed square of their point are hit; MapKit hit-tests the
            // drawn icon and polylines too.
            val hit = mapObjects.objects.lastOrNull { it is PlacemarkMapObject && it.isVisible && it.tapListeners.isNotEmpty() && isNear(it, screenX, screenY) }
            if (hit != null && hit.tapListeners.any { it.onMapObjectTap(hit, point) }) return
        }
        inputListeners.toList().forEach { if (long) it.onMapLongTap(this, point) else it.onMapTap(this, point) }
    }

    private fun isNear(placemark: PlacemarkMapObject, x: Float, y: Float): Boolean {
        val screen = window.worldToScreen(placemark.geometry) ?: return false
        return kotlin.math.abs(screen.x - x) < TAP_RADIUS_PX && kotlin.math.abs(screen.y - y) < TAP_RADIUS_PX
    }

    private companion object {
        const val TAP_RADIUS_PX = 24f
    }
}
