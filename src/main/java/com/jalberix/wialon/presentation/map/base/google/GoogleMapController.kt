/*
 * Hosts a Google map inside a Conductor controller and implements the app's AppMap interface on
 * top of it: camera moves, unit, user, cluster and event markers, and tile overlays. The map
 * arrives asynchronously in initMap, and until then googleMap is null, so many methods do nothing
 * while those that use !! throw. Markers have a two-step life: create methods store MarkerOptions
 * or PolylineOptions in the entity, and add methods put them on the map and swap in the live
 * Marker or Polyline, which the move, center and remove methods then check for. Custom tile layers
 * are set up by initMapLayer, which builds a URL tile provider and disk cache on an IO coroutine
 * and then swaps overlays on the main thread. The overlays, cache, provider and zoom limits live
 * in the companion, so every instance shares them.
 */
package com.jalberix.wialon.presentation.map.base.google

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.bluelinelabs.conductor.Controller
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.android.gms.maps.model.TileProvider
import com.google.android.gms.maps.model.UrlTileProvider
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.Location
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.presentation.MainActivity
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
import com.jalberix.wialon.presentation.map.base.cache.DiskLruCache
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
import java.io.File
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class GoogleMapController : Controller(), AppMap {

    /**
     * Drawing order, from bottom to top: geofence tiles at 25, markers and route borders at 26,
     * active markers and event lines at 27, speeding lines at 28. A line drawn over a wider border
     * at a lower z-index shows as an outlined line.
     */
    companion object {
        const val MARKER_Z_INDEX = 26f
        const val GEOFENCES_Z_INDEX = 25f
        const val ACTIVE_MARKER_Z_INDEX = 27f
        const val BORDERLINE_Z_INDEX = MARKER_Z_INDEX
        /**
         * Derived as 26 + 2 = 28, so a speeding stretch draws above a trip line at 27 that covers
         * the same points.
         */
        const val SPEEDING_LINE_Z_INDEX = BORDERLINE_Z_INDEX + 2f
        const val BORDERLINE_WIDTH_DP = 4f
        const val LINE_Z_INDEX = 27f
        const val LINE_WIDTH_DP = 2f

        /**
         * These are companion members, so the overlays outlive a single controller and its view.
         * That is why onCreateView removes them when it inflates a fresh map, since they belong to
         * the old map.
         */
        private var mPreloadTileOverlay: TileOverlay? = null
        private var mTileOverlay: TileOverlay? = null
        private var mGeofencesTileOverlay: TileOverlay? = null

        /**
         * Opened once by initCache and then reused by later layer changes until onDestroyView
         * closes it and sets it back to null.
         */
        private var tileCache: DiskLruCache? = null
        /**
         * Holds the provider for the current custom layer. initCache may wrap it in
         * GmsCachedTileProvider, and initMapLayer reads it after the cache job finishes.
         */
        private var tileProvider: TileProvider? = null
        /**
         * Stored by setMinMaxZoom so getMinZoomLevel and getMaxZoomLevel can answer before a map
         * exists. A null value means the map's own limit is used.
         */
        private var maxZoom: Int? = null
        private var minZoom: Int? = null
    }

    override var onMapReadyListener: OnMapReadyListener? = null
    override var onMarkerClickListener: OnMarkerClickListener? = null
    override var onMapClickListener: OnMapClickListener? = null
    override var onMapLongClickListener: OnMapLongClickListener? = null
    override var onMapUpdateListener: OnMapUpdateListener? = null
    override var onCameraChangeListener: OnCameraChangeListener? = null
    override var onMapMovedByGestureListener: OnMapMovedByGestureListener? = null

    /**
     * The new value is stored, but gestures and clicks are only switched on a map and view that
     * exist at the time of the call.
     */
    override var mapEnable: Boolean = true
        set(enable) {
            field = enable
            googleMap?.uiSettings?.isScrollGesturesEnabled = enable
            googleMap?.uiSettings?.isZoomGesturesEnabled = enable
            mapView?.isClickable = enable
        }
    private var mapView: MapView? = null

    /**
     * The main-thread coroutine started by initMapLayer to swap tile overlays. cancelJobs stops it
     * when a newer layer change or cancelAsyncCacheInit arrives.
     */
    var job: Job? = null
    /**
     * The IO coroutine that builds the tile provider and opens the disk cache. The overlay job
     * awaits it so tileProvider is set before it is read.
     */
    var cacheInitJob: Deferred<Unit>? = null

    internal var googleMap: GoogleMap? = null

    /**
     * Remembers the traffic request so initMapLayer can apply it again after it switches map type.
     * It is reset to false when no map exists.
     */
    private var isNeedToShowTraffic = false
    private var isReady = false
    /**
     * Read by addUnitMarker only when a marker is added, so changing it leaves labels already on
     * the map, or already skipped, as they are.
     */
    private var isUseUnitName = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        // The inflated map view is cached in MainActivity under a string key so the MapView, and
        // the map loaded inside it, can be reused when this controller's view is built again.
        val activity = (activity as MainActivity)
        val view = activity.controllers["R.layout.controller_google_map"]?.firstOrNull()
            ?.also { v ->
                if (v.parent != null) {
                    val parent = v.parent as ViewGroup
                    parent.removeView(v)
                    v.requestLayout()
                }
                mapView = v.findViewById(R.id.mapView)
            }
            ?: let {
                val v = inflater.inflate(
                    R.layout.controller_google_map,
                    container,
                    false
                )
                // A freshly inflated MapView gets a new map, so overlays that the companion still
                // holds from the old map are removed and cleared to null.
                mTileOverlay?.remove()
                mTileOverlay = null

                mPreloadTileOverlay?.remove()
                mPreloadTileOverlay = null

                mapView = v.findViewById(R.id.mapView)
                // Only a new MapView gets onCreate. A reused view already went through it, and its
                // state is not restored from a bundle.
                mapView?.onCreate(null)
                v
            }
        initMap(view)
        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        val mainActivity = activity as MainActivity
        // Stores the attached view as the only entry under the key, so the next onCreateView
        // reuses it.
        mainActivity.controllers["R.layout.controller_google_map"] = mutableSetOf(view)
    }

    override fun onDestroyView(view: View) {
        val mainActivity = activity as MainActivity
        // The view is stored again before the view is destroyed so it can be reused. The shared
        // tile cache is closed here, and the reference is cleared only when close succeeds, so a
        // failed close leaves the old instance in place.
        mainActivity.controllers["R.layout.controller_google_map"] = mutableSetOf(view)
        tileCache?.apply {
            try {
                close()
                tileCache = null
            } catch (e: IOException) {

            }
        }
        super.onDestroyView(view)
    }

    /**
     * Returns a default MapCameraPosition, with its fields unchanged, when no map is ready.
     */
    override fun getCameraPosition(): MapCameraPosition {
        val mapCameraPosition = MapCameraPosition()
        googleMap?.cameraPosition?.let {
            mapCameraPosition.latitude = it.target.latitude
            mapCameraPosition.longitude = it.target.longitude
            mapCameraPosition.bearing = it.bearing
            mapCameraPosition.zoom = it.zoom
        }
        return mapCameraPosition
    }

    /**
     * Keeps the current target and zoom but sets tilt to 0, so any tilt is lost when only the
     * bearing changes. Nothing happens without a map.
     */
    override fun changeCameraPositionBearing(bearing: Float) {
        googleMap?.cameraPosition?.let { cameraPosition ->
            val cameraPositionBuilder = CameraPosition.Builder()
                .target(cameraPosition.target)
                .zoom(cameraPosition.zoom)
                .bearing(bearing)
                .tilt(0f)
            val mCameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPositionBuilder.build())
            googleMap?.animateCamera(mCameraUpdate)
        }
    }

    /**
     * Starts at -1 so the first idle event, at any zoom, counts as a zoom change and fires
     * onMapUpdate.
     */
    private var lastZoom = -1f
    private fun initMap(v: View) {
        // The MapView is resumed here on every build of the view, whether it was reused or newly
        // inflated, before the map is requested.
        mapView?.onResume()

        mapView?.getMapAsync { map: GoogleMap ->

            map.setOnCameraIdleListener {
                // onMapUpdate fires only when zoom differs from the last idle. For example,
                // panning at zoom 12 skips it, and moving from 12 to 13 fires it. The camera
                // change listener fires on every idle.
                val cameraPosition = map.cameraPosition
                if (lastZoom != cameraPosition.zoom) {
                    onMapUpdateListener?.onMapUpdate()
                    lastZoom = cameraPosition.zoom
                }
                onCameraChangeListener?.onCameraChangeListener(
                    cameraPosition.target.latitude,
                    cameraPosition.target.longitude,
                    cameraPosition.zoom,
                    cameraPosition.bearing
                )
            }

            // The marker's tag, set by addUnitMarker to cluster data, is passed on. Returning true
            // marks the click as handled, so the map does not run its default marker behaviour.
            map.setOnMarkerClickListener { marker ->
                onMarkerClickListener?.onMarkerClick(marker.tag)
                true
            }

            map.setOnMapClickListener {
                onMapClickListener?.onMapClick()
            }

            // Zoom is truncated to an int, so 14.7 becomes 14. It is 0 if googleMap is still null,
            // which can happen here because googleMap is assigned only after the listeners are
            // set.
            map.setOnMapLongClickListener { point ->
                val position = googleMap?.cameraPosition?.zoom?.toInt() ?: 0
                onMapLongClickListener?.onMapLongClick(point.latitude, point.longitude, position)
            }

            map.uiSettings.isCompassEnabled = false
            map.uiSettings.isZoomControlsEnabled = false
            map.setOnCameraMoveStartedListener { value: Int ->
                if (value == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                    onMapMovedByGestureListener?.onMapMovedByGesture()
                }
            }
            // The map is assigned before onMapReady is called so the listener can already use the
            // controller's map methods. isReady becomes true only after the listener returns.
            googleMap = map

            onMapReadyListener?.onMapReady()
            isReady = true

            return@getMapAsync
        }
    }

    override fun getMinZoomLevel(): Float {
        // The stored limit from setMinMaxZoom takes priority. Without one, this throws if the map
        // is not ready yet.
        return minZoom?.toFloat() ?: googleMap!!.minZoomLevel
    }

    override fun getMaxZoomLevel(): Float {
        return maxZoom?.toFloat() ?: googleMap!!.maxZoomLevel
    }

    override fun showTraffic(value: Boolean) {
        // mapType is an Int, so the safe call gives null only when no map exists. In that case the
        // traffic request is dropped rather than saved.
        if (googleMap?.mapType != null) {
            googleMap?.isTrafficEnabled = value
            isNeedToShowTraffic = value
        } else {
            isNeedToShowTraffic = false
        }
    }

    /**
     * The previous geofence overlay is removed first so only one is ever shown. The new one sits
     * at z-index 25, below the markers. googleMap!! throws if called before the map is ready.
     */
    override fun showGeoFences(baseUrl: String, sessionId: String) {
        mGeofencesTileOverlay?.remove()
        mGeofencesTileOverlay = null

        mGeofencesTileOverlay = googleMap!!.addTileOverlay(
            TileOverlayOptions()
                .tileProvider(
                    getTileProvider(
                        MapLayers.Layers.JALBERIX_GEOFENCES,
                        baseUrl,
                        sessionId
                    )
                )
                .zIndex(GEOFENCES_Z_INDEX)
        )
    }

    override fun initMapLayer(mapLayer: MapLayers.Layers, baseUrl: String, sessionId: String, userId: Long, clear: Boolean) {
        val oldMapType = googleMap?.mapType

        // Every non-Google layer maps to MAP_TYPE_NONE, so the type check below cannot tell two
        // custom layers apart and always rebuilds for them.
        val mapType = when(mapLayer) {
            MapLayers.Layers.GOOGLE_MAPS_HYBRID -> GoogleMap.MAP_TYPE_HYBRID
            MapLayers.Layers.GOOGLE_MAPS_SATELLITE -> GoogleMap.MAP_TYPE_SATELLITE
            MapLayers.Layers.GOOGLE_MAPS_TERRAIN -> GoogleMap.MAP_TYPE_TERRAIN
            MapLayers.Layers.GOOGLE_MAPS -> GoogleMap.MAP_TYPE_NORMAL
            else -> GoogleMap.MAP_TYPE_NONE
        }
        // clear removes all markers, polylines and overlays on every call, even when the type
        // check below then skips rebuilding the layer.
        googleMap?.clear()
        // Rebuilds when there is no map yet, when the type changes, or when the target is a custom
        // tile layer. For example, switching from GOOGLE_MAPS to GOOGLE_MAPS_HYBRID changes from
        // normal to hybrid and rebuilds, while choosing GOOGLE_MAPS again only clears.
        if (oldMapType == null || oldMapType != mapType || oldMapType == GoogleMap.MAP_TYPE_NONE) {
            if (mapLayer == MapLayers.Layers.OSM) {
                // For OSM, the JVM-wide http.agent property is set from the OS name, version and
                // architecture, so later URL connections in the process send this user agent.
                val os = "(" + System.getProperty("os.name") + " / " + System.getProperty("os.version") + " / " + System.getProperty("os.arch") + ")";
                System.setProperty("http.agent", "Android VTM/" + "0.1.0" +  " " + os);
            }
            // Any earlier layer change is cancelled first, so an older provider or overlay swap
            // cannot finish after this one.
            cancelJobs()
            // The provider and cache are built off the main thread, because opening the disk cache
            // touches the file system.
            cacheInitJob = GlobalScope.async(Dispatchers.IO) {
                initCache(mapLayer, baseUrl, sessionId, userId)
            }

            this@GoogleMapController.job = GlobalScope.launch(Dispatchers.Main) {
                // Waits for the cache job, so tileProvider already holds the provider for this
                // layer, possibly cached, when the else branch reads it.
                cacheInitJob?.await()
                try {
                    mTileOverlay?.remove()
                    mTileOverlay = null

                    mPreloadTileOverlay?.remove()
                    mPreloadTileOverlay = null

                    // Traffic is restored from the saved flag for Google map types. The else
                    // branch turns it back off for tile layers.
                    googleMap?.isTrafficEnabled = isNeedToShowTraffic

                    when (mapLayer) {
                        MapLayers.Layers.GOOGLE_MAPS_HYBRID -> {
                            googleMap!!.mapType = GoogleMap.MAP_TYPE_HYBRID
                        }
                        MapLayers.Layers.GOOGLE_MAPS_SATELLITE -> {
                            googleMap!!.mapType = GoogleMap.MAP_TYPE_SATELLITE
                        }
                        MapLayers.Layers.GOOGLE_MAPS_TERRAIN -> {
                            googleMap!!.mapType = GoogleMap.MAP_TYPE_TERRAIN
                        }
                        MapLayers.Layers.GOOGLE_MAPS -> {
                            googleMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL
                        }
                        else -> {
                            googleMap?.isTrafficEnabled = false
                            googleMap!!.mapType = GoogleMap.MAP_TYPE_NONE
                            if (mapLayer == MapLayers.Layers.JALBERIX_MAPS) {
                                // For JALBERIX_MAPS a low-density overlay is added first and the
                                // full-density cached overlay on top, so coarse tiles show while
                                // the sharp ones load.
                                mPreloadTileOverlay = googleMap!!.addTileOverlay(
                                    TileOverlayOptions().tileProvider(
                                        getTileProvider(
                                            mapLayer,
                                            baseUrl,
                                            sessionId,
                                            userId,
                                            useLowDensity = true
                                        )
                                    )
                                )
                            }
                            // tileProvider is a companion field, so if initCache failed this may
                            // still hold a provider built for an earlier layer.
                            if (tileProvider != null) {
                                mTileOverlay = googleMap!!.addTileOverlay(
                                    TileOverlayOptions().tileProvider(tileProvider!!)
                                )
                            }
                        }
                    }

                    // Only the later call stays in effect. The +0.999 lets the camera zoom through
                    // the whole top integer level, so a layer max of 18 allows up to 18.999.
                    googleMap!!.setMaxZoomPreference(MapLayers.getZoomMax(mapLayer).toFloat())
                    googleMap!!.setMaxZoomPreference(MapLayers.getZoomMax(mapLayer) + 0.999f)

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Stops both the cache job and the overlay job if they are still active. Results already
     * applied stay.
     */
    override fun cancelAsyncCacheInit() {
        cancelJobs()
    }

    private fun cancelJobs() {
        cacheInitJob?.also { if (it.isActive) it.cancel() }
        job?.also { if (it.isActive) it.cancel() }
    }

    /**
     * Runs on the IO dispatcher. The plain provider is always replaced with a cached wrapper,
     * keyed by the layer's name, whenever a disk cache could be opened. activity!! throws if the
     * controller has lost its activity.
     */
    private fun initCache(mapLayer: MapLayers.Layers, baseUrl: String, sessionId: String, userId: Long) {
        tileProvider = getTileProvider(mapLayer, baseUrl, sessionId, userId)
        if (tileCache == null) tileCache =
            openDiskCache(activity!!.applicationContext)
        if (tileCache != null) {
            tileProvider = GmsCachedTileProvider(mapLayer.name, tileProvider!!, tileCache!!)
        }
    }

    /**
     * Also stored in the companion, so the getters return these values even while googleMap is
     * null. Example: 3 and 18 give a map range of 3 to 18.999.
     */
    override fun setMinMaxZoom(minZoom: Int, maxZoom: Int) {
        googleMap?.setMinZoomPreference(minZoom.toFloat())
        googleMap?.setMaxZoomPreference(maxZoom + 0.999f)
        GoogleMapController.minZoom = minZoom
        GoogleMapController.maxZoom = maxZoom
    }

    override fun centerOnGreenwich() {
        // Zoom and target are set as two separate, unanimated moves.
        googleMap?.moveCamera(CameraUpdateFactory.zoomTo(4f))
        googleMap?.moveCamera(CameraUpdateFactory.newLatLng(LatLng(51.49340, 0.00980)))
    }


    /**
     * Moves the marker only after addUnitMarker has put it on the map. While data still holds
     * MarkerOptions, nothing happens, and the model's own latitude and longitude are left
     * unchanged.
     */
    override fun moveUnitMarker(unitMarkerFrom: UnitMarker, position: Pair<Double, Double>) {
        (unitMarkerFrom.data as? Marker)?.let {
            it.position = LatLng(position.first, position.second)
        }
    }

    override fun centerOnZero() {
        googleMap?.moveCamera(CameraUpdateFactory.zoomTo(4f))
        googleMap?.moveCamera(CameraUpdateFactory.newLatLng(LatLng(0.0, 0.0)))
    }

    override fun setShowUnitsName(show: Boolean) {
        isUseUnitName = show
    }

    private fun onMarkerClick(marker: Marker) {
        onMarkerClickListener?.onMarkerClick(marker.tag)
    }

    /**
     * Returns an entity whose data is only MarkerOptions, with no icon. The marker appears on the
     * map once addUnitMarker supplies the bitmap.
     */
    override fun createUnitMarker(unit: UnitModel, isActive: Boolean): UnitMarker {
        val unitMarker = UnitMarker.createMarker(unit)

        val markerOptions = MarkerOptions()
            .position(LatLng(unitMarker.latitude, unitMarker.longitude))
            .anchor(0.5f, 0.5f)
            .zIndex(if (isActive) ACTIVE_MARKER_Z_INDEX else MARKER_Z_INDEX)
            .flat(true)

        unitMarker.data = markerOptions

        // The label options are always built, whatever isUseUnitName says. addUnitMarker decides
        // later whether to add them.
        val textMarker: MarkerOptions = try {
            createTextMarker(
                unitMarker.name,
                unitMarker.latitude,
                unitMarker.longitude,
                isActive
            )
        } catch (e: Exception) {
            // A failure is rethrown with a message listing device model, SDK level, whether the
            // map exists and whether it is ready, in place of the original message.
            throw Exception(
                Build.MODEL +
                        ", " +
                        Build.VERSION.SDK_INT +
                        ", is_map_enable=" +
                        (googleMap != null) +
                        ", is_map_ready=" + isReady
            )
        }
        unitMarker.text = textMarker

        return unitMarker
    }

    override fun createUserMarker(
        currentLocation: Location,
        myLocationBitmap: Bitmap
    ): UnitMarker {
        // Uses id -1 and empty strings, and is put on the map at once with the given bitmap.
        // Without a map, data is null.
        val unitMarker = UnitMarker(
            -1,
            currentLocation.latitude,
            currentLocation.longitude,
            "",
            ""
        )
        val markerOptions = MarkerOptions()
            .position(LatLng(unitMarker.latitude, unitMarker.longitude))
            .icon(BitmapDescriptorFactory.fromBitmap(myLocationBitmap))
            .anchor(0.5f, 0.5f)
            .zIndex(ACTIVE_MARKER_Z_INDEX)
            .flat(true)
        val marker = googleMap?.addMarker(markerOptions)
        unitMarker.data = marker

        return unitMarker
    }

    /**
     * withZoom jumps to zoom 16, otherwise the current zoom stays. Tilt and bearing are kept.
     * googleMap!! throws when the map is missing.
     */
    override fun centerOnUserMarker(marker: UnitMarker, withZoom: Boolean) {
        val cameraPosition = googleMap!!.cameraPosition
        val latLng = LatLng(marker.latitude, marker.longitude)
        val cp = CameraPosition(
            latLng,
            if (withZoom) 16f else cameraPosition.zoom,
            cameraPosition.tilt,
            cameraPosition.bearing
        )
        googleMap?.moveCamera(CameraUpdateFactory.newCameraPosition(cp))
    }

    override fun updateUserPosition(
        myLocationMarker: UnitMarker,
        currentLocation: Location
    ): UnitMarker {
        // The entity's coordinates are updated even when no live marker exists yet, so a later
        // center call still uses the new location.
        myLocationMarker.latitude = currentLocation.latitude
        myLocationMarker.longitude = currentLocation.longitude

        (myLocationMarker.data as? Marker)?.also {
            it.position = LatLng(currentLocation.latitude, currentLocation.longitude)
        }

        return myLocationMarker
    }

    override fun toScreenLocation(latitude: Double, longitude: Double): Point {
        // Throws a NullPointerException when the map is not ready.
        return googleMap?.projection?.toScreenLocation(LatLng(latitude, longitude))!!
    }

    override fun calculateDistance(position1: Position, position2: Position): Float {
        return super.calculateDistance(position1, position2)
    }

    override fun getVisibleRegion(): GeoRect {
        // Returns the southwest and northeast corners of the bounding box of the visible area. It
        // throws when the map is not ready.
        val visibleRegion = googleMap?.projection?.visibleRegion!!
        return GeoRect(
            MapPosition(
                visibleRegion.latLngBounds.southwest.latitude,
                visibleRegion.latLngBounds.southwest.longitude
            ),
            MapPosition(visibleRegion.latLngBounds.northeast.latitude,
                visibleRegion.latLngBounds.northeast.longitude)
        )
    }

    /**
     * Acts only while data is still MarkerOptions. Once a Marker is swapped in, a second call does
     * nothing, which keeps one marker from being added twice.
     */
    override fun addUnitMarker(unitMarker: UnitMarker, bitmapDescriptor: Bitmap) {
        (unitMarker.data as? MarkerOptions)?.also { markerOptions ->
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmapDescriptor))
            markerOptions.zIndex(if (unitMarker.isActive) ACTIVE_MARKER_Z_INDEX else MARKER_Z_INDEX)
            // addMarker returns null without a map, and !! turns that into a crash.
            val marker = googleMap?.addMarker(markerOptions)!!
            // The tag is what initMap's click listener passes to onMarkerClickListener.
            marker.tag = unitMarker.clusterData
            unitMarker.data = marker

            (unitMarker.text as? MarkerOptions)?.also { textMarkerOptions ->
                if (isUseUnitName) {
                    val textMarker = googleMap?.addMarker(textMarkerOptions)
                    unitMarker.text = textMarker
                }
            }
        }
    }

    override fun fromScreenLocation(x: Float, y: Float): MapPosition? {
        // Float screen coordinates are truncated to whole pixels, so 10.9 becomes 10. Returns null
        // without a map.
        val latLng = googleMap?.projection?.fromScreenLocation(Point(x.toInt(), y.toInt()))
        return latLng?.let { MapPosition(it.latitude, it.longitude) }
    }

    /**
     * A cluster marker gets no icon or z-index here. addUnitMarker sets both when it adds the
     * marker.
     */
    override fun createClusterMarker(latitude: Double, longitude: Double): UnitMarker {
        val unitMarker = UnitMarker.createCluster(latitude, longitude)
        val options = MarkerOptions()
            .position(LatLng(unitMarker.latitude, unitMarker.longitude))
            .anchor(0.5f, 0.5f)
        unitMarker.data = options
        return unitMarker
    }

    private fun createTextMarker(
        title: String,
        latitude: Double,
        longitude: Double,
        isActive: Boolean
    ): MarkerOptions {

        // The label bitmap is drawn at screen density in colorPrimary. activity!! throws when the
        // controller is detached.
        val density = activity!!.resources.displayMetrics.density
        val markerTextIcon = BitmapDescriptorFactory
            .fromBitmap(
                title.textAsBitmap(
                    density,
                    activity!!.getColorFromResource(R.color.colorPrimary)
                )
            )
        // A negative v anchor puts the anchor point above the bitmap, so the label is drawn 1.8 of
        // its height below the unit's position, under the unit icon.
        return MarkerOptions()
            .position(LatLng(latitude, longitude))
            .anchor(0.5f, -1.8f)
            .zIndex(if (isActive) ACTIVE_MARKER_Z_INDEX else MARKER_Z_INDEX)
            .icon(markerTextIcon)
    }

    /**
     * Each part is removed only if it was actually added. Options that were never placed are left
     * untouched.
     */
    override fun removeUnitMarker(unitMarker: UnitMarker) {
        (unitMarker.data as? Marker)?.also {
            it.remove()
        }
        (unitMarker.text as? Marker)?.also {
            it.remove()
        }
    }

    override fun centerOnUnitMarker(unitMarker: UnitMarker, withZoom: Boolean) {
        // The zoom change is applied before the pan, and both are instant moves rather than
        // animations.
        if (withZoom) {
            googleMap?.moveCamera(CameraUpdateFactory.zoomTo(16f))
        }
        val position = LatLng(unitMarker.latitude, unitMarker.longitude)
        googleMap?.moveCamera(CameraUpdateFactory.newLatLng(position))
    }

    /**
     * Returns early on an empty list because LatLngBounds.builder().build() throws when no point
     * was included.
     */
    override fun centerOnUnitMarkers(unitMarkers: List<UnitMarker>) {
        if (unitMarkers.isEmpty()) return
        val positions = LatLngBounds.builder()
        unitMarkers.forEach { marker ->
            positions.include(
                LatLng(marker.latitude, marker.longitude)
            )
        }
        // resources!! throws when the controller has no activity.
        val padding = resources!!.getDimension(R.dimen.center_on_map_padding).toInt()

        var cameraUpdate =
            CameraUpdateFactory.newLatLngBounds(positions.build(), padding)
        googleMap?.apply {
            animateCamera(cameraUpdate, object : GoogleMap.CancelableCallback {
                override fun onFinish() {
                }

                // If the animation is interrupted, jump straight to the target bounds
                override fun onCancel() {
                    // If the animation is cancelled, the same bounds update is applied at once, so
                    // the camera still ends framing every marker.
                    moveCamera(cameraUpdate)
                }
            })
        }
    }

    override fun setMapPadding(left: Int, top: Int, right: Int, bottom: Int, isNeedCenter: Boolean) {
        val metrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(metrics)
        // Padding is applied only if at least 80dp of map is left on each axis. Example: a 2000px
        // tall screen with top and bottom of 900px leaves 200px, below 240px (80dp at density 3),
        // so the call is ignored.
        val MIN_MAP_SIZE = dpToPx(80f)
        if (metrics.heightPixels - top - bottom >= MIN_MAP_SIZE
            && metrics.widthPixels - left - right >= MIN_MAP_SIZE
        ) {
            if (isNeedCenter) {
                // The camera position is captured before padding changes and applied again after,
                // so the same target sits at the center of the new padded area.
                if (googleMap?.cameraPosition != null) {
                    val options = googleMap!!.cameraPosition
                    googleMap?.setPadding(left, top, right, bottom)
                    val update = CameraUpdateFactory.newCameraPosition(options)
                    googleMap?.moveCamera(update)
                }
            } else if (googleMap != null) {
                googleMap?.setPadding(left, top, right, bottom)
            }

        }
    }

    override fun zoomIn() {
        googleMap?.animateCamera(CameraUpdateFactory.zoomIn())
        // The listener gets zeros for latitude, longitude and bearing. Only zoom carries a value,
        // read right after the animation is requested.
        onCameraChangeListener?.onCameraChangeListener(
            0.0,
            0.0,
            this.getZoom(),
            0.0f
        )
    }

    override fun zoomOut() {
        googleMap?.animateCamera(CameraUpdateFactory.zoomOut())
        onCameraChangeListener?.onCameraChangeListener(
            0.0,
            0.0,
            this.getZoom(),
            0.0f
        )
    }

    /**
     * Returns 0 without a map.
     */
    override fun getZoom(): Float {
        return googleMap?.cameraPosition?.zoom ?: 0f
    }

    override fun createEventMarker(event: UnitEvent): EventMarker {
        // Chooses a builder by event type. Trip and total events draw their full track, speeding
        // events a highlighted track, ignition events a start and end pair, and every other type a
        // single icon.
        val eventMarker: EventMarker? = when {
            EventType.fromInt(event.type) == EventType.TRIP || EventType.fromInt(event.type) == EventType.TOTAL ->
                createTwoPointsEventMarker(event)
            // The same event is passed as both trip and speeding, and only the speeding
            // parameter's track is read.
            EventType.fromInt(event.type) == EventType.SPEEDING ->
                createSpeedingMarker(event, event)
            EventType.fromInt(event.type) == EventType.IGNITION ->
                createIgnitionMarker(event)
            else ->
                createOnePointEventMarker(event)
        }

        return eventMarker!!
    }

    private fun createIgnitionMarker(event: UnitEvent): EventMarker {
        // Positions are built with zero-filled extra fields only so calculateDistance can compare
        // them. A missing from or to coordinate throws through !!.
        val firstPoint = Position(event.from?.latitude!!, event.from?.longitude!!, 0.0, 0, 0, 0, 0L, 0L)
        val lastPoint = Position(event.to?.latitude!!, event.to?.longitude!!, 0.0, 0, 0, 0, 0L, 0L)

        val startMarkerOptions = MarkerOptions()
            .position(LatLng(firstPoint.latitude, firstPoint.longitude))
            .icon(
                BitmapDescriptorFactory
                    .fromBitmap(activity!!.vectorDrawableToBitmap(R.drawable.ic_route_start))
            )
            .anchor(0.5f, 0.9f)
        val finishMarkerOptions = MarkerOptions()
            .position(LatLng(lastPoint.latitude, lastPoint.longitude))
            .icon(
                BitmapDescriptorFactory
                    .fromBitmap(activity!!.vectorDrawableToBitmap(R.drawable.ic_route_finish))
            )
            .anchor(0.5f, 0.9f)
        val trip = PolylineOptions()
            .color(ContextCompat.getColor(activity!!, R.color.event_track))
            .width(dpToPx(LINE_WIDTH_DP).toFloat())
            .zIndex(LINE_Z_INDEX)
            .geodesic(true)
            .addAll(
                listOf(
                    LatLng(firstPoint.latitude, firstPoint.longitude),
                    LatLng(lastPoint.latitude, lastPoint.longitude)
                )
            )
        val distance = calculateDistance(firstPoint, lastPoint)
        // Start, finish and a straight connecting line are shown only when calculateDistance
        // returns more than 60. Otherwise only the start marker is shown, so a distance of 40
        // gives a single icon.
        val data = if (distance > 60f) {
            EventMarkerData(startMarkerOptions, finishMarkerOptions, trip)
        } else {
            EventMarkerData(startMarkerOptions)
        }

        return EventMarker(data)
    }

    private fun createOnePointEventMarker(e: UnitEvent): EventMarker {
        var lat = e.from!!.latitude!!
        var lon = e.from!!.longitude!!
        // Theft and fueling events use latDiff and lonDiff as the icon position, but only when
        // both are present. Otherwise the from coordinates are used.
        if (arrayOf(EventType.THEFT, EventType.FUELING).contains(EventType.fromInt(e.type)) &&
            e.latDiff != null && e.lonDiff != null) {
            lat = e.latDiff!!
            lon = e.lonDiff!!
        }

        val markerOptions = MarkerOptions()
            .position(LatLng(lat, lon))
            .icon(BitmapDescriptorFactory.fromBitmap(createEventMarkerBitmap(activity!!, e)))

        val data = EventMarkerData(markerOptions)
        return EventMarker(data)
    }

    private fun createSpeedingMarker(trip: UnitEvent, speeding: UnitEvent): EventMarker {
        // The track must not be empty, because first and last throw NoSuchElementException on an
        // empty list.
        val firstPoint = speeding.track.first()
        val lastPoint = speeding.track.last()

        val firstMarkerOptions = MarkerOptions()
            .position(LatLng(firstPoint.latitude, firstPoint.longitude))
            .icon(
                BitmapDescriptorFactory
                    .fromBitmap(activity!!.vectorDrawableToBitmap(R.drawable.ic_route_start))
            )
            .anchor(0.5f, 0.9f)
        // The start and finish markers are created hidden, so a speeding event shows only its
        // line, while the markers still give centerOnEventMarker two points to frame.
        firstMarkerOptions.visible(false)
        val lastMarkerOptions = MarkerOptions()
            .position(LatLng(lastPoint.latitude, lastPoint.longitude))
            .icon(
                BitmapDescriptorFactory
                    .fromBitmap(activity!!.vectorDrawableToBitmap(R.drawable.ic_route_finish))
            )
            .anchor(0.5f, 0.9f)
        lastMarkerOptions.visible(false)
        // Drawn in background_critical at z-index 28, above the regular trip line at 27 covering
        // the same road.
        val speedingMarkerOptions = PolylineOptions()
            .color(ContextCompat.getColor(activity!!, R.color.background_critical))
            .width(dpToPx(LINE_WIDTH_DP).toFloat())
            .zIndex(SPEEDING_LINE_Z_INDEX)
            .geodesic(true)
            .addAll(speeding.track.toLatLng())
        val data =
            EventMarkerData(
                firstMarkerOptions,
                lastMarkerOptions,
                speedingMarkerOptions
            )

        return EventMarker(data)
    }

    private fun createTwoPointsEventMarker(event: UnitEvent): EventMarker {
        // As with speeding, an empty track throws here. The line follows every track point in
        // order.
        val firstPoint = event.track.first()
        val lastPoint = event.track.last()

        val firstMarkerOptions = MarkerOptions()
            .position(LatLng(firstPoint.latitude, firstPoint.longitude))
            .icon(
                BitmapDescriptorFactory
                    .fromBitmap(activity!!.vectorDrawableToBitmap(R.drawable.ic_route_start))
            )
            .anchor(0.5f, 0.9f)
        val lastMarkerOptions = MarkerOptions()
            .position(LatLng(lastPoint.latitude, lastPoint.longitude))
            .icon(
                BitmapDescriptorFactory
                    .fromBitmap(activity!!.vectorDrawableToBitmap(R.drawable.ic_route_finish))
            )
            .anchor(0.5f, 0.9f)
        val trip = PolylineOptions()
            .color(ContextCompat.getColor(activity!!, R.color.event_track))
            .width(dpToPx(LINE_WIDTH_DP).toFloat())
            .zIndex(LINE_Z_INDEX)
            .geodesic(true)
            .addAll(event.track.toLatLng())
        val data = EventMarkerData(firstMarkerOptions, lastMarkerOptions, trip)
        return EventMarker(data)
    }

    override fun addEventMarker(eventMarker: EventMarker) {
        // Without a map, the start stays as MarkerOptions. Since centerOnEventMarker and
        // removeEventMarker look only for a Marker, they then do nothing.
        val markerOptions = eventMarker.data.startMarker
        val startMarker = googleMap?.addMarker(markerOptions as MarkerOptions)
        if (startMarker != null) {
            eventMarker.data.startMarker = startMarker
        }

        if (eventMarker.data.endMarker != null) {
            val endMarker = googleMap?.addMarker(eventMarker.data.endMarker as MarkerOptions)
            // Unlike the start marker, a missing map here crashes through !!.
            eventMarker.data.endMarker = endMarker!!
        }

        if (eventMarker.data.route != null) {
            val polylineOptions = eventMarker.data.route as PolylineOptions
            // The white border is 4dp wide, against 2dp for the route line, and sits at z-index
            // 26, below the route line at 27 or 28. The extra width shows as a white outline on
            // each side.
            val polylineBgOptions = PolylineOptions()
                .color(ContextCompat.getColor(activity!!, R.color.white))
                .width(dpToPx(BORDERLINE_WIDTH_DP).toFloat())
                .geodesic(true)
                .zIndex(BORDERLINE_Z_INDEX)
                .addAll(polylineOptions.points)

            val polylineUiData = googleMap?.addPolyline(polylineOptions)
            val polylineBg = googleMap?.addPolyline(polylineBgOptions)
            eventMarker.data.route = polylineUiData
            eventMarker.data.routeBg = polylineBg
        }
    }

    override fun hideGeoFences() {
        // Removing and nulling the field lets a later showGeoFences start from an empty state.
        if (mGeofencesTileOverlay != null) {
            mGeofencesTileOverlay!!.remove()
            mGeofencesTileOverlay = null
        }
    }

    override fun centerOnEventMarker(eventMarker: EventMarker) {
        // Requires the start marker to be on the map. Otherwise centering is skipped.
        val firstPoint = eventMarker.data.startMarker as? Marker ?: return
        // An event with no end marker, such as a single-point event or a short ignition, is
        // animated to its start at zoom 16 and the method returns.
        val lastPoint = eventMarker.data.endMarker ?: let {
            val cameraUpdate = CameraUpdateFactory.newLatLngZoom(firstPoint.position, 16f)
            try {
                googleMap?.animateCamera(cameraUpdate)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return
        }
        lastPoint as? Marker ?: return
        val positions = LatLngBounds.builder()
        positions.include(firstPoint.position)
        positions.include(lastPoint.position)
        (eventMarker.data.route as Polyline?)?.also {
            it.points.forEach { point: LatLng ->
                positions.include(point)
            }
        }
        val padding = resources!!.getDimension(R.dimen.center_on_map_padding).toInt()
        val bounds = positions.build()
        var cameraUpdate: CameraUpdate? = CameraUpdateFactory.newLatLngBounds(bounds, padding)
        val currentCameraPostion = googleMap?.cameraPosition

        // The bounds update is applied instantly only to measure the zoom it produces. The camera
        // is then put back where it was before the animation starts.
        try {
            googleMap?.moveCamera(cameraUpdate!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val boundsCameraPosition = googleMap!!.cameraPosition
        googleMap?.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                currentCameraPostion!!.target,
                currentCameraPostion.zoom
            )
        )
        // The zoom is capped at 16. For example, a short route whose bounds would give zoom 19
        // animates to its bounds center at zoom 16, while bounds giving zoom 12 use the bounds
        // update itself.
        cameraUpdate =
            if (boundsCameraPosition.zoom > 16f) CameraUpdateFactory.newLatLngZoom(
                boundsCameraPosition.target,
                16f
            ) else cameraUpdate

        try {
            googleMap?.animateCamera(cameraUpdate!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getLatLngBounds(): GeoRect {
        // Same corners as getVisibleRegion. googleMap!! throws when the map is not ready.
        val visibleRegion = googleMap!!.projection.visibleRegion
        val latLngBounds = visibleRegion.latLngBounds
        return GeoRect(
            MapPosition(
                latLngBounds!!.southwest.latitude,
                latLngBounds.southwest.longitude
            ),
            MapPosition(
                latLngBounds.northeast.latitude,
                latLngBounds.northeast.longitude
            )
        )
    }

    /**
     * Each of the four parts is removed only if it is a live object, so markers built but never
     * added are ignored.
     */
    override fun removeEventMarker(eventMarker: EventMarker) {
        (eventMarker.data.startMarker as? Marker)?.also {
            it.remove()
        }
        (eventMarker.data.endMarker as? Marker)?.also {
            it.remove()
        }
        (eventMarker.data.route as? Polyline)?.also {
            it.remove()
        }
        (eventMarker.data.routeBg as? Polyline)?.also {
            it.remove()
        }
    }

    /**
     * Copies the points in their order. The initial capacity of 10 only presizes the list.
     */
    private fun List<Position>.toLatLng(): List<LatLng> {
        val result: MutableList<LatLng> = ArrayList(10)
        for (position in this) {
            result.add(LatLng(position.latitude, position.longitude))
        }
        return result
    }

    private fun getTileProvider(
        mapLayer: MapLayers.Layers?,
        baseUrl: String,
        sid: String = "",
        userId: Long = 0L,
        useLowDensity: Boolean = false
    ): TileProvider {
        // Full-density tiles are requested while resources are available. Example: density 2.75
        // gives 704px tiles, since 256 × 2.75 = 704. The low-density path, or a detached
        // controller, uses plain 256px tiles at density 1.
        return if (resources != null && !useLowDensity) {
            val density =
                resources!!.displayMetrics.density
            MapsTileProvider(
                mapLayer!!,
                (256 * density).toInt(),
                density,
                baseUrl,
                sid,
                userId
            )
        } else {
            MapsTileProvider(mapLayer!!, 256, 1f, baseUrl, sid, userId)
        }
    }

    /**
     * Builds each tile's URL from the layer's base URL and a path template, with tiles square at
     * the given size.
     */
    inner class MapsTileProvider(
        val layer: MapLayers.Layers, size: Int, densityConstant: Float = 1f, val baseUrl: String,
        sid: String = "", userId: Long = 0L
    ) : UrlTileProvider(size, size) {
        private val mapLayer: MapLayers = MapLayers(layer)
        /**
         * The template is split on braces, so a template such as "/{Z}/{X}.png" becomes "/", "Z",
         * "/", "X", ".png", and the placeholder names become their own pieces.
         */
        private val tilePath: List<String> =
            mapLayer.getTilePath(sid, densityConstant, userId).split("\\{|\\}".toRegex())

        override fun getTileUrl(
            x: Int,
            y: Int,
            z: Int
        ): URL? {
            val strings = StringBuilder()
            strings.append(mapLayer.getUrl(baseUrl))
            for (str in tilePath) {
                // Only one-letter pieces equal to X, Y, Z or G are replaced. Every other piece,
                // including a one-letter one like "/", is copied as is.
                when (str.length) {
                    1 -> when (str[0]) {
                        'X' -> {
                            strings.append(x)
                            continue
                        }
                        'Y' -> {
                            strings.append(y)
                            continue
                        }
                        'Z' -> {
                            strings.append(z)
                            continue
                        }
                        'G' -> {
                            // G is written as 17 minus the zoom, so z = 5 gives 12.
                            strings.append(17 - z)
                            continue
                        }
                    }
                }
                strings.append(str)
            }
            try {
                return URL(strings.toString())
            } catch (e: MalformedURLException) {
                // A bad URL is rethrown as an AssertionError, which is not an Exception, so catch
                // (e: Exception) blocks do not stop it.
                throw AssertionError(e)
            }
        }
    }

    // The cache will be limited to this many bytes (about 100MB).
    private val MAX_DISK_CACHE_BYTES: Long = 1024L * 1024 * 100

    /**
     * Opens a "tiles" folder under the external cache directory, limited to MAX_DISK_CACHE_BYTES
     * (104,857,600 bytes). Any failure is logged and gives null, and callers then use tiles
     * without a cache.
     */
    fun openDiskCache(context: Context): DiskLruCache? {
        return try {
            DiskLruCache.open(
                File(context.externalCacheDir, "tiles"), 1,
                3, MAX_DISK_CACHE_BYTES
            )
        } catch (e: Exception) {
            Log.e("TAG", "Couldn't open disk cache.")
            null
        }
    }

    /**
     * Removes the tile disk cache.
     */
    fun clearDiskCache(context: Context) {
        // Opens a separate cache instance just to delete it, then closes it. Errors from either
        // step are ignored.
        val cache = openDiskCache(context)
        if (cache != null) {
            try {
                Log.e("TAG", "Clearing map tile disk cache")
                cache.delete()
                cache.close()
            } catch (e: Exception) {
            }
        }
    }

    override fun setMapCameraPosition(mapCameraPosition: MapCameraPosition) {
        // Acts only when a map exists. Tilt is always reset to 0, and the move is animated.
        googleMap?.cameraPosition?.let {
            val cameraPosition = CameraPosition.Builder()
                .target(LatLng(mapCameraPosition.latitude, mapCameraPosition.longitude))
                .zoom(mapCameraPosition.zoom)
                .bearing(mapCameraPosition.bearing)
                .tilt(0f)
            val cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition.build())
            googleMap?.animateCamera(cameraUpdate)
        }
    }

    override fun centerOn(geoRect: GeoRect, padding: Int) {
        val metrics = DisplayMetrics()
        this.activity!!.windowManager.defaultDisplay.getMetrics(metrics)
        val MIN_MAP_SIZE = dpToPx(80f)
        // The padding is subtracted once from each screen dimension. Example: a 1080px wide screen
        // and padding 900 leave 180px, below 240px (80dp at density 3), so nothing happens.
        if (metrics.heightPixels - padding >= MIN_MAP_SIZE
            && metrics.widthPixels - padding >= MIN_MAP_SIZE) {

            val bounds = LatLngBounds(
                LatLng(geoRect.southwest.latitude, geoRect.southwest.longitude),
                LatLng(geoRect.northeast.latitude, geoRect.northeast.longitude)
            )
            // Exceptions from building or running the bounds update are printed and not passed on,
            // so a failed center leaves the camera where it was.
            try {
                googleMap?.animateCamera(
                    CameraUpdateFactory.newLatLngBounds(
                        bounds,
                        padding
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun updateGeoFencesLayer(baseUrl: String, sid: String) {
        // Drops the current geofence overlay and adds a new one for the given session.
        // showGeoFences needs a ready map.
        hideGeoFences()
        showGeoFences(baseUrl, sid)
    }
}
