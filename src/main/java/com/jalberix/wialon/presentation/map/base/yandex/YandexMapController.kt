/*
 * Connects a Yandex MapKit map view to the app's AppMap interface inside a Conductor controller.
 * onCreateView inflates the layout and creates the traffic layer. It then calls initMap, which
 * installs the camera and input listeners and posts a delayed ready callback; the activity start
 * and stop callbacks start and stop MapKit together with the view. Unit, user and event markers
 * become placemarks and polylines in the map's object collection, and the created map objects are
 * stored back into the UnitMarker or EventMarker, so later moves, centering and removal work on
 * them. Zoom limits, the traffic layer and the geofence layer live in the companion object and are
 * shared by every instance; topPadding from setMapPadding shifts the top edge of the focus rects
 * used when centering.
 */
package com.jalberix.wialon.presentation.map.base.yandex

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.PointF
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.Location
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.presentation.main.units.history.createEventMarkerBitmap
import com.jalberix.wialon.presentation.map.base.AppMap
import com.jalberix.wialon.presentation.map.base.MapLayers
import com.jalberix.wialon.presentation.map.base.OnCameraChangeListener
import com.jalberix.wialon.presentation.map.base.OnMapClickListener
import com.jalberix.wialon.presentation.map.base.OnMapLongClickListener
import com.jalberix.wialon.presentation.map.base.OnMapMovedByGestureListener
import com.jalberix.wialon.presentation.map.base.OnMapReadyListener
import com.jalberix.wialon.presentation.map.base.OnMapUpdateListener
import com.jalberix.wialon.presentation.map.base.OnMarkerClickListener
import com.jalberix.wialon.presentation.map.base.entities.EventMarker
import com.jalberix.wialon.presentation.map.base.entities.EventMarkerData
import com.jalberix.wialon.presentation.map.base.entities.EventType
import com.jalberix.wialon.presentation.map.base.entities.GeoRect
import com.jalberix.wialon.presentation.map.base.entities.MapCameraPosition
import com.jalberix.wialon.presentation.map.base.entities.UnitMarker
import com.jalberix.wialon.presentation.map.base.entities.Position as MapPosition
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support.dpToPx
import com.jalberix.wialon.presentation.support.getColorFromResource
import com.jalberix.wialon.presentation.support.textAsBitmap
import com.jalberix.wialon.presentation.support.vectorDrawableToBitmap
import com.yandex.mapkit.Animation
import com.yandex.mapkit.MapKitFactory
import com.yandex.mapkit.ScreenPoint
import com.yandex.mapkit.ScreenRect
import com.yandex.mapkit.geometry.BoundingBoxHelper
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.geometry.Polyline
import com.yandex.mapkit.geometry.geo.Projection
import com.yandex.mapkit.geometry.geo.Projections
import com.yandex.mapkit.images.DefaultImageUrlProvider
import com.yandex.mapkit.layers.Layer
import com.yandex.mapkit.layers.LayerOptions
import com.yandex.mapkit.logo.Alignment
import com.yandex.mapkit.logo.HorizontalAlignment
import com.yandex.mapkit.logo.VerticalAlignment
import com.yandex.mapkit.map.CameraListener
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.IconStyle
import com.yandex.mapkit.map.InputListener
import com.yandex.mapkit.map.Map
import com.yandex.mapkit.map.MapObject
import com.yandex.mapkit.map.MapObjectTapListener
import com.yandex.mapkit.map.PlacemarkMapObject
import com.yandex.mapkit.map.PolylineMapObject
import com.yandex.mapkit.mapview.MapView
import com.yandex.mapkit.tiles.UrlProvider
import com.yandex.mapkit.traffic.TrafficLayer
import com.yandex.runtime.image.ImageProvider

class YandexMapController : Controller(), AppMap {

    /**
     * Set in onCreateView and cleared in onDestroyView; most methods dereference it with !! and so
     * must run while the view exists.
     */
    private var mapView: MapView? = null
    /**
     * The traffic layer this instance created. onDestroyView compares it by identity with the
     * shared companion layer, so it only clears the shared reference when no newer controller has
     * replaced it.
     */
    private var viewTrafficLayer: TrafficLayer? = null
    /**
     * Top inset kept from setMapPadding. It is not applied to the view; it is added to the top
     * edge of every focus rect built in the centering methods.
     */
    private var topPadding: Int = 0
    /**
     * When true, the callback posted in initMap does not call onMapReady; callers set it through
     * setAlreadyReady.
     */
    private var alreadyReady: Boolean = false
    /**
     * Read only while addUnitMarker runs, so changing it affects markers added afterwards, not
     * those already on the map.
     */
    private var isUseUnitName: Boolean = false
    override var onMapReadyListener: OnMapReadyListener? = null
    override var onMapClickListener: OnMapClickListener? = null
    override var onMapUpdateListener: OnMapUpdateListener? = null
    override var onCameraChangeListener: OnCameraChangeListener? = null
    override var onMarkerClickListener: OnMarkerClickListener? = null
    override var onMapLongClickListener: OnMapLongClickListener? = null
    override var onMapMovedByGestureListener: OnMapMovedByGestureListener? = null
    override var mapEnable: Boolean = true
        set(value) {
            // The gesture and click flags are pushed to the view only here; with no view the value
            // is just stored.
            field = value
            mapView?.map?.isZoomGesturesEnabled = value
            mapView?.map?.isScrollGesturesEnabled = value
            mapView?.isClickable = value
        }

    /**
     * These values belong to the class, not the instance, so they survive view destruction and are
     * seen by every controller. A null zoom limit means the map's own limit is used.
     */
    companion object {
        private var minZoom: Int? = null
        private var maxZoom: Int? = null
        /**
         * Replaced by each onCreateView and read by showTraffic.
         */
        var trafficLayer: TrafficLayer? = null
        private var geoFencesTileOverlay: Layer? = null
        /**
         * Active unit markers draw one step above inactive ones: 26 versus 27.
         */
        const val MARKER_Z_INDEX = 26F
        const val ACTIVE_MARKER_Z_INDEX = MARKER_Z_INDEX + 1F
        /**
         * Trip lines share 27 with active markers, and speeding lines use 28, which puts them
         * above every marker.
         */
        const val LINE_Z_INDEX = 27F
    }

    fun getAlreadyReady() = alreadyReady

    fun setAlreadyReady(ready: Boolean) {
        alreadyReady = ready
    }


    /**
     * Order matters: mapView must be found before the traffic layer is created from its map
     * window, and MapKit and the view are started only after initMap has attached the listeners.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.controller_yandex_map, container, false)!!
        mapView = v.findViewById(R.id.mapView)
        // Overwrites any layer an earlier controller left in the shared field.
        trafficLayer = MapKitFactory.getInstance().createTrafficLayer(mapView!!.mapWindow)
        viewTrafficLayer = trafficLayer
        initMap(v)
        MapKitFactory.getInstance().onStart()
        mapView!!.onStart()

        return v
    }

    /**
     * Restarts MapKit only while a view exists; pairs with onActivityStopped, which stops it in
     * the reverse order.
     */
    override fun onActivityStarted(activity: Activity) {
        super.onActivityStarted(activity)
        mapView?.let {
            MapKitFactory.getInstance().onStart()
            it.onStart()
        }
    }

    /**
     * Removes the listeners and all map objects before dropping the view, and stops the view and
     * MapKit to balance the start calls in onCreateView.
     */
    override fun onDestroyView(view: View) {
        mapView?.map?.removeCameraListener(cameraListener)
        mapView?.map?.removeInputListener(inputListener)
        mapView?.map?.mapObjects?.clear()
        mapView?.onStop()
        MapKitFactory.getInstance().onStop()
        if (trafficLayer === viewTrafficLayer) trafficLayer = null
        viewTrafficLayer = null
        mapView = null
        super.onDestroyView(view)
    }

    override fun onActivityStopped(activity: Activity) {
        mapView?.let {
            it.onStop()
            MapKitFactory.getInstance().onStop()
        }
        super.onActivityStopped(activity)
    }

    /**
     * Returns a MapCameraPosition with its default values when there is no view. Target, azimuth
     * and zoom are copied; tilt is not.
     */
    override fun getCameraPosition(): MapCameraPosition {
        val position = MapCameraPosition()
        mapView?.map?.cameraPosition?.let {
            position.latitude = it.target.latitude
            position.longitude = it.target.longitude
            position.bearing = it.azimuth
            position.zoom = it.zoom
        }
        return position
    }

    /**
     * Keeps the current target and zoom, replaces the azimuth and resets tilt to 0, animating over
     * 0.3 seconds. Does nothing without a view or camera.
     */
    override fun changeCameraPositionBearing(bearing: Float) {
        mapView?.map?.cameraPosition?.let {
            val cameraPosition = CameraPosition(
                it.target,
                it.zoom,
                bearing,
                0F
            )

            mapView!!.map.move(
                cameraPosition,
                Animation(Animation.Type.SMOOTH, 0.3F),
                null
            )
        }
    }

    /**
     * Puts the logo at the bottom left and jumps the camera to latitude 0, longitude 0 at zoom 3
     * with a zero-length animation.
     */
    private fun initMap(v: View) {
        this.mapView = v.findViewById(R.id.mapView)
        this.mapView?.map?.logo?.setAlignment(
            Alignment(
                HorizontalAlignment.LEFT,
                VerticalAlignment.BOTTOM
            )
        )

        val cameraPosition = CameraPosition(
            yandexPoint(0.0, 0.0),
            3F, 0F, 0F
        )

        mapView?.map?.move(
            cameraPosition,
            Animation(Animation.Type.SMOOTH, 0F), null
        )

        mapView?.map?.addCameraListener(cameraListener)
        mapView?.map?.addInputListener(inputListener)

        // Posted 10 ms later, so onMapReady runs after onCreateView has returned and the view has
        // been attached, and only if alreadyReady is still false at that moment.
        v.postDelayed({
            if (!alreadyReady) {
                onMapReadyListener?.onMapReady()
            }
        }, 10L)
        mapView?.map?.mapObjects?.clear()
    }

    /**
     * A limit set through setMinMaxZoom wins over the map's own: after setMinMaxZoom(5, 17) this
     * returns 5.0. Without one, a view must exist.
     */
    override fun getMinZoomLevel(): Float {
        return minZoom?.toFloat() ?: mapView!!.map.minZoom
    }

    override fun getMaxZoomLevel(): Float {
        return maxZoom?.toFloat() ?: mapView!!.map.maxZoom
    }

    override fun addEventMarker(eventMarker: EventMarker) {
    }


    override fun cancelAsyncCacheInit() {
        super.cancelAsyncCacheInit()
    }

    /**
     * Only removes every object from the map, including placemarks still referenced by existing
     * UnitMarker and EventMarker data.
     */
    override fun initMapLayer(
        mapLayer: MapLayers.Layers,
        baseUrl: String,
        sessionId: String,
        userId: Long,
        clear: Boolean
    ) {
        mapView?.map?.mapObjects?.clear()
    }

    /**
     * Rejects paddings that would leave less than 150 dp of height or 80 dp of width. Example: a
     * 2000 px tall screen at density 3 needs 450 px, so t = 1200 and b = 400 leave 400 px and the
     * call returns. Otherwise only b becomes view padding, t is kept for focus rects, and l and r
     * only take part in the size check.
     */
    override fun setMapPadding(l: Int, t: Int, r: Int, b: Int, isNeedCenter: Boolean) {

        val displayMetrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)

        if (displayMetrics.heightPixels - t - b < dpToPx(150F) ||
            displayMetrics.widthPixels - l - r < dpToPx(80F)
        ) {
            return
        }

        mapView?.setPadding(0, 0, 0, b)
        topPadding = t
    }

    /**
     * Stores the limits for every instance and clamps the current camera at once, without
     * animation. Example: at zoom 18 with limits 5 and 17 the camera moves to 17. Both checks use
     * the zoom read before either move.
     */
    override fun setMinMaxZoom(minZoom: Int, maxZoom: Int) {
        YandexMapController.minZoom = minZoom
        YandexMapController.maxZoom = maxZoom

        mapView?.map?.cameraPosition?.let {
            if (it.zoom > maxZoom) {
                val zoom = CameraPosition(
                    it.target,
                    maxZoom.toFloat(),
                    it.azimuth, it.tilt
                )

                mapView!!.map.move(zoom)
            }
            if (it.zoom < minZoom) {
                val zoom = CameraPosition(
                    it.target,
                    minZoom.toFloat(),
                    it.azimuth, it.tilt
                )
                mapView!!.map.move(zoom)
            }
        }
    }

    // Keeps the camera inside the configured zoom bounds before notifying listeners
    private val cameraListener = CameraListener { map, cameraPosition, cameraUpdateReason, finished ->

        if (maxZoom != null && cameraPosition.zoom > maxZoom!!) {
            // An out-of-range zoom is corrected by a new move, which fires this listener again
            // with the clamped zoom; the out-of-range position never reaches the app listeners.
            val position = CameraPosition(
                cameraPosition.target,
                maxZoom!!.toFloat(),
                cameraPosition.azimuth,
                cameraPosition.tilt
            )
            mapView!!.map.move(position)
        } else if (minZoom != null && cameraPosition.zoom < minZoom!!) {
            val position = CameraPosition(
                cameraPosition.target,
                minZoom!!.toFloat(),
                cameraPosition.azimuth,
                cameraPosition.tilt
            )
            mapView!!.map.move(position)
        } else {
            // onMapUpdate fires only when the zoom changes, not on panning or rotation. lastZoom
            // starts at -1, so the first in-range event always fires it.
            if (lastZoom != cameraPosition.zoom) {
                onMapUpdateListener?.onMapUpdate()
                lastZoom = cameraPosition.zoom
            }

            // Called on every in-range camera event, intermediate animation frames included,
            // because finished is not checked.
            onCameraChangeListener?.onCameraChangeListener(
                cameraPosition.target.latitude,
                cameraPosition.target.longitude,
                cameraPosition.zoom,
                cameraPosition.azimuth
            )
        }
    }


    /**
     * A tap reports no coordinates; a long tap reports coordinates together with the current zoom.
     */
    private val inputListener = object : InputListener {
        override fun onMapTap(map: Map, point: Point) {
            onMapClickListener?.onMapClick()
        }

        override fun onMapLongTap(map: Map, point: Point) {
            // The zoom is truncated to an Int, for example 14.7 becomes 14, and 0 is sent when no
            // camera position is available. The local name shadows the companion field.
            val maxZoom = mapView!!.map?.cameraPosition?.zoom?.toInt() ?: 0
            onMapLongClickListener?.onMapLongClick(point.latitude, point.longitude, maxZoom)
        }
    }

    /**
     * No clamping is done here; a step past maxZoom is corrected by cameraListener. The extra
     * listener call passes 0.0 coordinates and bearing 0, with whatever zoom getZoom reads right
     * after the animated move starts.
     */
    override fun zoomIn() {
        val cameraPosition = mapView!!.map.cameraPosition
        val position = CameraPosition(
            cameraPosition.target,
            cameraPosition.zoom + 1,
            cameraPosition.azimuth,
            cameraPosition.tilt
        )
        mapView!!.map.move(position, Animation(Animation.Type.SMOOTH, 0.3f), null)
        onCameraChangeListener?.onCameraChangeListener(
            0.0,
            0.0,
            getZoom(),
            0F
        )
    }

    /**
     * Mirrors zoomIn with one step down; cameraListener handles a step below minZoom.
     */
    override fun zoomOut() {
        val cameraPosition = mapView!!.map.cameraPosition
        val position = CameraPosition(
            cameraPosition.target,
            cameraPosition.zoom - 1,
            cameraPosition.azimuth,
            cameraPosition.tilt
        )
        mapView!!.map.move(
            position, Animation(Animation.Type.SMOOTH, 0.3F), null
        )
        onCameraChangeListener?.onCameraChangeListener(
            0.0,
            0.0,
            getZoom(),
            0F
        )
    }

    /**
     * Returns 0 when there is no view or camera.
     */
    override fun getZoom(): Float {
        return mapView?.map?.cameraPosition?.zoom ?: 0F
    }

    /**
     * Moves to a fixed point at zoom 4 and keeps the current azimuth and tilt.
     */
    override fun centerOnGreenwich() {
        val cameraPosition = mapView!!.map.cameraPosition
        val position = CameraPosition(
            yandexPoint(51.4934, 0.0098), 4F, cameraPosition.azimuth, cameraPosition.tilt)
        mapView?.map?.move(position, Animation(Animation.Type.SMOOTH, 0.3F), null)
    }

    override fun centerOnZero() {
        // Unlike centerOnGreenwich, this also resets azimuth and tilt to 0.
        val position = CameraPosition(yandexPoint(0.0, 0.0), 3F, 0F, 0F)
        mapView?.map?.move(position, Animation(Animation.Type.SMOOTH, 0.3F), null)
    }

    /**
     * Only markers added after this call are affected.
     */
    override fun setShowUnitsName(show: Boolean) {
        isUseUnitName = show
    }

    /**
     * Last zoom that triggered onMapUpdate; see cameraListener.
     */
    private var lastZoom: Float = -1F

    /**
     * A new provider is built for each showGeoFences call from the given base URL and session.
     */
    private var urlProvider: UrlProvider? = null
    private val resourceUrlProvider = DefaultImageUrlProvider()
    /**
     * Projection passed to the geofence tile layer.
     */
    private var projection: Projection = Projections.getSphericalMercator()

    /**
     * Removes the current geofence layer if it is still valid, then adds a cacheable PNG tile
     * layer named "geofence" fed by a new GeoFenceTileProvider. If the old layer is no longer
     * valid, its reference is simply overwritten.
     */
    override fun showGeoFences(baseUrl: String, sessionId: String) {
        geoFencesTileOverlay?.let {
            if (it.isValid) {
                try {
                    it.clear()
                    // A failure while clearing or removing is only printed, and the reference is
                    // reset either way.
                    it.remove()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                geoFencesTileOverlay = null
            }
        }
        urlProvider = GeoFenceTileProvider(baseUrl, sessionId)
        geoFencesTileOverlay = mapView!!.map.addLayer(
            "geofence",
            "image/png",
            LayerOptions().setCacheable(true),
            urlProvider!!,
            resourceUrlProvider,
            projection
        )
        geoFencesTileOverlay?.invalidate("")
    }

    /**
     * Removes the layer and adds a fresh one built from the new base URL and session id.
     */
    override fun updateGeoFencesLayer(baseUrl: String, sid: String) {
        hideGeoFences()
        showGeoFences(baseUrl, sid)
    }

    /**
     * Same removal as at the start of showGeoFences; an invalid layer keeps its reference.
     */
    override fun hideGeoFences() {
        geoFencesTileOverlay?.let {
            if (it.isValid) {
                try {
                    it.clear()
                    it.remove()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                geoFencesTileOverlay = null
            }
        }
    }

    /**
     * Zooms to 16 when withZoom is set and keeps the current zoom otherwise; the move is instant.
     */
    override fun centerOnUserMarker(marker: UnitMarker, withZoom: Boolean) {
        val cameraPosition = mapView!!.map.cameraPosition
        val position = CameraPosition(
            yandexPoint(marker.latitude, marker.longitude),
            if (withZoom) 16F else cameraPosition.zoom,
            cameraPosition.azimuth,
            cameraPosition.tilt
        )
        mapView!!.map.move(position, Animation(Animation.Type.SMOOTH, 0F), null)
    }

    /**
     * Updates the stored coordinates and, when the data is a placemark, its geometry too. The same
     * object is returned.
     */
    override fun updateUserPosition(myLocationMarker: UnitMarker, currentLocation: Location): UnitMarker {

        myLocationMarker.latitude = currentLocation.latitude
        myLocationMarker.longitude = currentLocation.longitude

        (myLocationMarker.data as? PlacemarkMapObject)?.let {
            it.geometry = yandexPoint(currentLocation.latitude, currentLocation.longitude)
        }
        return myLocationMarker
    }

    override fun toScreenLocation(latitude: Double, longitude: Double): android.graphics.Point {
        // Screen coordinates are relative to the map window and are truncated to whole pixels.
        val point = mapView?.mapWindow?.worldToScreen(
            yandexPoint(latitude, longitude)
        )
        // The !! throws when there is no map window.
        return android.graphics.Point(point!!.x.toInt(), point.y.toInt())
    }

    override fun getVisibleRegion(): GeoRect {
        // The corners used are bottomLeft and topRight. getLatLngBounds uses the same
        // corners.
        return mapView?.map?.visibleRegion!!.let {
            GeoRect(
                MapPosition(it.bottomLeft.latitude, it.bottomLeft.longitude),
                MapPosition(it.topRight.latitude, it.topRight.longitude)
            )
        }
    }

    override fun fromScreenLocation(x: Float, y: Float): MapPosition? {
        // Returns null when there is no map window or screenToWorld gives no point for that screen
        // position.
        val position = mapView?.mapWindow?.screenToWorld(ScreenPoint(x, y))
        position?.let {
            return MapPosition(it.latitude, it.longitude)
        } ?: return null
    }

    /**
     * Only builds the model; nothing is added to the map here.
     */
    override fun createClusterMarker(lat: Double, longitude: Double): UnitMarker {
        val clusterMarker = UnitMarker.createCluster(lat, longitude)
        return clusterMarker
    }

    /**
     * Removes the icon and the name placemark; null or non-map-object entries are skipped by
     * removeMapObject.
     */
    override fun removeUnitMarker(unitMarker: UnitMarker) {
        removeMapObject(unitMarker.data)
        removeMapObject(unitMarker.text)
    }

    /**
     * Same camera rule as centerOnUserMarker: zoom 16 with withZoom, the current zoom otherwise,
     * no animation.
     */
    override fun centerOnUnitMarker(unitMarker: UnitMarker, withZoom: Boolean) {
        val cameraPosition = mapView!!.map.cameraPosition
        val position = CameraPosition(yandexPoint(unitMarker.latitude, unitMarker.longitude),
            if (withZoom) 16F else cameraPosition.zoom, cameraPosition.azimuth, cameraPosition.tilt)
        mapView?.map?.move(position, Animation(Animation.Type.SMOOTH, 0F), null)
    }

    /**
     * Fits all markers into a focus rect inset by the padding dimension on each side, plus
     * topPadding on top. Example: width 1080, padding 48, topPadding 200 gives the rect (48, 248)
     * to (1032, height - 48). The focus rect stays set for later moves.
     */
    override fun centerOnUnitMarkers(unitMarkers: List<UnitMarker>) {
        if (unitMarkers.isEmpty()) return
        val points = ArrayList<Point>()
        unitMarkers.forEach {
            points.add(
                yandexPoint(it.latitude, it.longitude)
            )
        }
        // resources is only available while the controller is attached.
        val paddingWidth = resources!!.getDimension(R.dimen.center_on_map_padding).toInt()

        mapView!!.setFocusRect(
            ScreenRect(
                ScreenPoint(
                    paddingWidth.toFloat(),
                    paddingWidth.toFloat() + topPadding
                ), ScreenPoint(
                    mapView!!.width() - paddingWidth.toFloat(),
                    mapView!!.height() - paddingWidth.toFloat()
                )
            )
        )

        // cameraPosition(box) computes a camera that shows the bounding box of the points inside
        // the focus rect.
        mapView!!.map.move(
            mapView!!.map.cameraPosition(BoundingBoxHelper.getBounds(Polyline(points))),
            Animation(Animation.Type.SMOOTH, 0F), null
        )

    }

    /**
     * Resets the focus rect to the whole view below topPadding before moving, undoing the inset
     * set by the other centering methods; tilt is always 0.
     */
    override fun setMapCameraPosition(mapCameraPosition: MapCameraPosition) {
        val position = CameraPosition(
            yandexPoint(
                mapCameraPosition.latitude,
                mapCameraPosition.longitude
            ), mapCameraPosition.zoom, mapCameraPosition.bearing, 0F
        )

        mapView!!.setFocusRect(
            ScreenRect(
                ScreenPoint(
                    0F,
                    topPadding.toFloat()
                ), ScreenPoint(
                    mapView!!.width().toFloat(),
                    mapView!!.height().toFloat()
                )
            )
        )

        mapView!!.map.move(
            position,
            Animation(Animation.Type.SMOOTH, 0F), null
        )
    }

    /**
     * Each placemark is updated in its own try block, so a failure on the icon does not stop the
     * name label from moving. first is latitude and second is longitude; only the map geometry
     * changes.
     */
    override fun moveUnitMarker(unitMarkerFrom: UnitMarker, position: Pair<Double, Double>) {
        val moveMarker = unitMarkerFrom.data
        val moveText = unitMarkerFrom.text

        try {
            if (moveMarker != null && moveMarker is PlacemarkMapObject) {
                moveMarker.geometry = yandexPoint(position.first, position.second)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            if (moveText != null && moveText is PlacemarkMapObject) {
                moveText.geometry = yandexPoint(position.first, position.second)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the marker model from the unit alone; nothing appears on the map until addUnitMarker.
     */
    override fun createUnitMarker(unit: UnitModel, isActive: Boolean) =
        UnitMarker.createMarker(unit)


    /**
     * Places the icon centred on the point, flat on the map, and stores clusterData as userData,
     * which is what the tap listener passes to onMarkerClick.
     */
    override fun addUnitMarker(unitMarker: UnitMarker, bitmapDescriptor: Bitmap) {
        mapView!!.let {
            val marker = it.map.mapObjects.addPlacemark(
                yandexPoint(unitMarker.latitude, unitMarker.longitude)
            )
            marker.setIcon(ImageProvider.fromBitmap(bitmapDescriptor))
            marker.userData = unitMarker.clusterData
            val zIndices = if (unitMarker.isActive) ACTIVE_MARKER_Z_INDEX else MARKER_Z_INDEX
            marker.zIndex = zIndices
            marker.addTapListener(mapObjectTapListener)
            marker.setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.5f)).setFlat(true))
            // Stored so moveUnitMarker and removeUnitMarker can reach this placemark later.
            unitMarker.data = marker

            if (isUseUnitName) {
                // Unit name is drawn as a separate placemark below the unit icon
                val markerText = it.map.mapObjects.addPlacemark(
                    yandexPoint(unitMarker.latitude, unitMarker.longitude)
                )
                markerText.setIcon(
                    ImageProvider.fromBitmap(
                        textAsBitmap(
                            unitMarker.name,
                            activity!!.resources.displayMetrics.density,
                            getColorFromResource(activity!!, R.color.colorPrimary)
                        )
                    )
                )
                val zIndicesText = if (unitMarker.isActive) ACTIVE_MARKER_Z_INDEX else MARKER_Z_INDEX
                markerText.zIndex = zIndicesText
                // A vertical anchor of -1.8 puts the anchor 1.8 icon heights above the label's top
                // edge; for a 20 px tall label, the top edge sits 36 px below the point.
                markerText.setIconStyle(IconStyle().setAnchor(PointF(0.5f, -1.8f)))
                unitMarker.text = markerText
            }
        }
    }

    /**
     * Forwards the tapped object's userData (clusterData for unit markers) and returns true to
     * mark the tap as handled. Only unit markers get this listener.
     */
    private val mapObjectTapListener = MapObjectTapListener { mapObject, _ ->
        onMarkerClickListener?.onMarkerClick(
            mapObject.userData
        )
        return@MapObjectTapListener true
    }

    /**
     * Uses id -1 and empty strings. The placemark is added at once, with no tap listener and no
     * z-index; throws without a view.
     */
    override fun createUserMarker(currentLocation: Location, myLocationBitmap: Bitmap): UnitMarker {

        val marker = UnitMarker(-1, currentLocation.latitude, currentLocation.longitude, "", "")

        val mapMarker = mapView?.map?.mapObjects?.addPlacemark(yandexPoint(marker.latitude, marker.longitude))!!
        mapMarker.setIcon(ImageProvider.fromBitmap(myLocationBitmap))
        mapMarker.setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.5f)).setFlat(true))
        marker.data = mapMarker

        return marker
    }

    /**
     * Argument order is latitude, then longitude.
     */
    private fun yandexPoint(latitude: Double, longitude: Double) =
        Point(latitude, longitude)


    /**
     * Each branch adds its objects to the map immediately. TRIP and TOTAL share the two-point
     * style, and types not listed get a single placemark.
     */
    override fun createEventMarker(event: UnitEvent): EventMarker {
        return when {
            EventType.fromInt(event.type) == EventType.TRIP   ||
            EventType.fromInt(event.type) == EventType.TOTAL  -> {
                createTwoPointsEventMarker(event)
            }
            EventType.fromInt(event.type) == EventType.SPEEDING -> {
                createSpeedingMarker(event)
            }
            EventType.fromInt(event.type) == EventType.IGNITION -> {
                createIgnitionMarker(event)
            }
            else -> createOnePointEventMarker(event)
        }
    }

    /**
     * Needs both from and to with non-null coordinates; the !! calls throw otherwise. All three
     * objects are added first and trimmed afterwards by distance.
     */
    private fun createIgnitionMarker(event: UnitEvent): EventMarker {
        val position1 = Position(
            event.from?.latitude!!,
            event.from?.longitude!!,
            0.0, 0, 0, 0, 0L, 0L
        )
        val position2 = Position(
            event.to?.latitude!!,
            event.to?.longitude!!,
            0.0, 0, 0, 0, 0L, 0L
        )

        var startMarker = mapView?.map?.mapObjects
            ?.addPlacemark(
                Point(
                    position1.latitude, position1.longitude))!!
        startMarker.setIcon(ImageProvider.fromBitmap(vectorDrawableToBitmap(activity!!, R.drawable.ic_route_start)))
        startMarker.setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.9f)))

        var finishMarker = mapView?.map?.mapObjects
            ?.addPlacemark(
                yandexPoint(position2.latitude, position2.longitude)
            )!!
        finishMarker.setIcon(ImageProvider.fromBitmap(vectorDrawableToBitmap(activity!!, R.drawable.ic_route_finish)))
        finishMarker.setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.9f)))

        var line = ArrayList<Point>()
        line.addAll(listOf(
            yandexPoint(position1.latitude, position1.longitude),
            yandexPoint(position2.latitude, position2.longitude))
            )

        // The line is the straight segment between the two positions, not a recorded track.
        val polyline = mapView?.map?.mapObjects?.addPolyline(
            Polyline(line))
        polyline?.setStrokeColor(ContextCompat.getColor(activity!!, R.color.event_track))

        // Short ignition events are shown with the start marker only
        val distance = calculateDistance(position1, position2)
        // Events spanning more than 60 (units of calculateDistance) keep the start, finish and
        // line. Otherwise only the start placemark is recorded in the marker data. The finish
        // placemark and polyline above are removed from the map.
        val eventMarkerData =  if (distance > 60F) {
            EventMarkerData(startMarker, finishMarker, polyline)
        } else {
            removeMapObject(finishMarker)
            removeMapObject(polyline)
            EventMarkerData(startMarker)
        }

        return EventMarker(eventMarkerData)
    }

    /**
     * Requires from with coordinates. THEFT and FUELING events use latDiff and lonDiff instead,
     * but only when both are non-null.
     */
    private fun createOnePointEventMarker(e: UnitEvent): EventMarker {

        var lat = e.from!!.latitude!!
        var lng = e.from!!.longitude!!

        if (EventType.fromInt(e.type) == EventType.THEFT || EventType.fromInt(e.type) == EventType.FUELING) {
            if (e.latDiff != null && e.lonDiff != null){
                lat = e.latDiff!!
                lng = e.lonDiff!!
            }
        }
        val marker = mapView?.map?.mapObjects?.addPlacemark(Point(lat, lng))!!
        marker.setIcon(ImageProvider.fromBitmap(createEventMarkerBitmap(activity!!, e)))
        // Anchor (0.5, 0.9) puts the point near the icon's bottom centre; for a 40 px square icon,
        // at (20, 36).
        marker.setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.9f)))
        val data = EventMarkerData(marker)
        return EventMarker(data)
    }

    /**
     * The track must not be empty, since first() and last() throw on an empty list. Start and
     * finish placemarks are hidden, so only the red track line shows, drawn above every marker.
     */
    private fun createSpeedingMarker(speeding: UnitEvent): EventMarker {

        val startPosition = speeding.track.first()
        val finishPosition = speeding.track.last()

        val startMarkerMapObject = mapView?.map?.mapObjects?.addPlacemark(
            yandexPoint(startPosition.latitude, startPosition.longitude))
        startMarkerMapObject?.setIcon(ImageProvider.fromBitmap(vectorDrawableToBitmap(activity!!, R.drawable.ic_route_start)))
        startMarkerMapObject?.setVisible(false)

        startMarkerMapObject?.setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.9f)))

        val finishMarkerMapObject = mapView?.map?.mapObjects
            ?.addPlacemark(
                yandexPoint(finishPosition.latitude, finishPosition.longitude)
            )
        finishMarkerMapObject?.setIcon(ImageProvider.fromBitmap(vectorDrawableToBitmap(activity!!, R.drawable.ic_route_finish)))
        finishMarkerMapObject?.setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.9f)))
        finishMarkerMapObject?.setVisible(false)

        var speedingTrack = ArrayList<Point>()
        speedingTrack.addAll(toYandexPoints(speeding.track))

        val polyline = mapView?.map?.mapObjects?.addPolyline(Polyline(speedingTrack))
        polyline?.setStrokeColor(ContextCompat.getColor(activity!!, R.color.background_critical))
        polyline?.setStrokeWidth(dpToPx(1F).toFloat())
        polyline?.setZIndex(LINE_Z_INDEX + 1F)

        // The hidden placemarks are still stored so centerOnEventMarker can use their positions
        // and removeEventMarker can remove them.
        val data = EventMarkerData(startMarkerMapObject!!, finishMarkerMapObject, polyline)
        return EventMarker(data)
    }

    /**
     * Same structure as the speeding marker, but the placemarks stay visible and the line has a
     * white outline at z-index 27. The track must not be empty.
     */
    private fun createTwoPointsEventMarker(event: UnitEvent): EventMarker {

        val startPosition = event.track.first()
        val finishPosition = event.track.last()

        val startMarkerMapObject = mapView?.map?.mapObjects?.addPlacemark(
            yandexPoint(startPosition.latitude, startPosition.longitude))
        startMarkerMapObject?.setIcon(ImageProvider.fromBitmap(vectorDrawableToBitmap(activity!!, R.drawable.ic_route_start)))

        startMarkerMapObject?.setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.9f)))

        val finishMarkerMapObject = mapView?.map?.mapObjects
            ?.addPlacemark(
                yandexPoint(finishPosition.latitude, finishPosition.longitude)
            )
        finishMarkerMapObject?.setIcon(ImageProvider.fromBitmap(vectorDrawableToBitmap(activity!!, R.drawable.ic_route_finish)))
        finishMarkerMapObject?.setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.9f)))

        var trackPoints = ArrayList<Point>()
        trackPoints.addAll(toYandexPoints(event.track))

        val polyline = mapView?.map?.mapObjects?.addPolyline(
            Polyline(trackPoints))
        polyline?.setStrokeColor(ContextCompat.getColor(activity!!, R.color.event_track))
        polyline?.setOutlineColor(ContextCompat.getColor(activity!!, R.color.white))
        polyline?.setOutlineWidth(dpToPx(1F).toFloat())
        polyline?.setStrokeWidth(dpToPx(1F).toFloat())
        polyline?.setZIndex(LINE_Z_INDEX)

        val data = EventMarkerData(startMarkerMapObject!!, finishMarkerMapObject, polyline)
        return EventMarker(data)
    }

    /**
     * Keeps only latitude and longitude of each position, in track order.
     */
    private fun toYandexPoints(points: List<Position>): List<Point> {
        return points.map { Point(it.latitude, it.longitude) }
    }

    /**
     * With no end marker, moves instantly to the start at zoom 16 and resets bearing and tilt.
     * Otherwise it fits start, end and every route point into a padded focus rect after a 100 ms
     * delay with a 0.3 second animation. A start that is not a placemark ends the call.
     */
    override fun centerOnEventMarker(eventMarker: EventMarker) {
        val startMarkerA = eventMarker.data.startMarker
        if (startMarkerA !is PlacemarkMapObject) return
        try {
            if (eventMarker.data.endMarker == null) {
                val position = CameraPosition(
                    startMarkerA.geometry, 16F, 0F, 0F)
                mapView!!.map.move(position, Animation(Animation.Type.SMOOTH, 0F), null)
            } else {
                val endMarkerA = eventMarker.data.endMarker
                if (endMarkerA == null || endMarkerA !is PlacemarkMapObject) return
                val points = ArrayList<Point>()
                points.add(startMarkerA.geometry)
                points.add(endMarkerA.geometry)

                val markerLine = eventMarker.data.route
                markerLine?.let {
                    // The cast throws if route is not a polyline object; the outer catch prints
                    // it.
                    val showedPoints = (it as PolylineMapObject).geometry.points
                    showedPoints.forEach { point -> points.add(point) }
                }

                val paddingWidth = resources!!.getDimension(R.dimen.center_on_map_padding).toInt()

                // The delayed block reads mapView again and stops if the view has been destroyed
                // in the meantime. The outer try does not cover this block.
                mapView!!.postDelayed({
                    val mapView = this@YandexMapController.mapView ?: return@postDelayed
                    try {
                        mapView!!.setFocusRect(
                            ScreenRect(
                                ScreenPoint(
                                    paddingWidth.toFloat(),
                                    paddingWidth.toFloat() + topPadding
                                ), ScreenPoint(
                                    mapView!!.width() - paddingWidth.toFloat(),
                                    mapView!!.height() - paddingWidth.toFloat()
                                )
                            )
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    mapView!!.map.move(
                        mapView!!.map.cameraPosition(
                            BoundingBoxHelper.getBounds(
                                Polyline(
                                    points
                                )
                            )
                        ),
                        Animation(Animation.Type.SMOOTH, 0.3F), null
                    )

                }, 100)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Throws when there is no view.
     */
    override fun getLatLngBounds(): GeoRect {
        // This uses bottomLeft and topRight, like getVisibleRegion.
        val latLngBounds = mapView!!.map.visibleRegion
        return GeoRect(
            MapPosition(latLngBounds.bottomLeft.latitude, latLngBounds.bottomLeft.longitude),
            MapPosition(latLngBounds.topRight.latitude, latLngBounds.topRight.longitude)
        )
    }

    /**
     * Null parts, such as the missing end marker of a one-point event, are skipped by
     * removeMapObject.
     */
    override fun removeEventMarker(eventMarker: EventMarker) {
        removeMapObject(eventMarker.data.startMarker)
        removeMapObject(eventMarker.data.endMarker)
        removeMapObject(eventMarker.data.route)
    }

    /**
     * Takes Any? because marker data fields carry untyped objects; anything that is not a
     * MapObject is ignored, and removal errors are only printed.
     */
    private fun removeMapObject(mapObject: Any?) {
        try {
            if (mapObject is MapObject) {
                mapView?.map?.mapObjects?.remove(mapObject)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns early if the padding leaves less than 80 dp in either screen dimension; at density 3
     * that is 240 px, so padding 900 on a 1080 px wide screen leaves 180 px and nothing moves.
     * Only the rectangle's two corners are fitted, after a 200 ms delay.
     */
    override fun centerOn(geoRect: GeoRect, padding: Int) {
        val displayMetrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)

        if (displayMetrics.heightPixels - padding < dpToPx(80F) ||
            displayMetrics.widthPixels - padding < dpToPx(80F)
        ) {
            return
        }

        val listPoints = ArrayList<Point>()
        listPoints.add(yandexPoint(geoRect.southwest.latitude, geoRect.southwest.longitude))
        listPoints.add(yandexPoint(geoRect.northeast.latitude, geoRect.northeast.longitude))

        mapView!!.postDelayed({
            val mapView = this@YandexMapController.mapView ?: return@postDelayed
            val screenRect = ScreenRect(
                ScreenPoint(
                    padding.toFloat(),
                    padding.toFloat() + topPadding
                ), ScreenPoint(
                    mapView!!.width() - padding.toFloat(),
                    mapView!!.height() - padding.toFloat()
                )
            )

            // Skips a focus rect that is empty or inverted, as happens when the view has no size
            // yet: width 0 and padding 48 give a right edge of -48.
            if (screenRect.topLeft.x >= screenRect.bottomRight.x ||
                screenRect.topLeft.y >= screenRect.bottomRight.y) {
                return@postDelayed
            }

            mapView!!.setFocusRect(screenRect)

            mapView!!.map.move(
                mapView!!.map.cameraPosition(BoundingBoxHelper.getBounds(Polyline(listPoints))),
                Animation(Animation.Type.SMOOTH, 0F), null
            )

        }, 200L)
    }

    /**
     * Acts on the shared layer, which may belong to whichever controller created it last. Does
     * nothing when it is null; exceptions are ignored.
     */
    override fun showTraffic(value: Boolean) {
        try {
            trafficLayer?.let {
                it.isTrafficVisible = value
            }
        } catch (e: Exception) {
        }
    }
}
