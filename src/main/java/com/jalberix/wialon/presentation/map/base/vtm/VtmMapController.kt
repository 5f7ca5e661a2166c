/*
 * Implements the app's map interface on a VTM map view, mapping the interface's camera, marker,
 * route and tile calls onto VTM layers, markers and animations. The map keeps a fixed stack of
 * layers by index: slots 1 and 2 hold the preload and main tile layers, 3 geofences, 4 and 5 the
 * route background and route, 6 the markers, 7 speeding paths, with a click layer appended last.
 * Tile layers are built with URL templates and, when available, a disk LRU cache held in companion
 * state, so it outlives a single controller instance. initMap must run before other calls, because
 * most methods dereference map and the lateinit path overlays; onDestroyView unbinds listeners,
 * closes the cache and detaches replaced layers.
 */
package com.jalberix.wialon.presentation.map.base.vtm

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.bluelinelabs.conductor.Controller
import com.jalberix.vtm.AndroidMap
import com.jalberix.vtm.AndroidMarker
import com.jalberix.vtm.TextureMapView
import com.jalberix.vtm.tiling.UrlConnectionHttpEngine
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
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support.dpToPx
import com.jalberix.wialon.presentation.support.getColorFromResource
import com.jalberix.wialon.presentation.support.textAsBitmap
import com.jalberix.wialon.presentation.support.vectorDrawableToBitmap
import java.io.File
import java.io.IOException
import kotlin.math.log2
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.oscim.android.canvas.AndroidBitmap
import org.oscim.android.canvas.AndroidGraphics
import org.oscim.backend.canvas.Paint
import org.oscim.core.BoundingBox
import org.oscim.core.GeoPoint
import org.oscim.core.MapPosition
import org.oscim.layers.Layer
import org.oscim.layers.PathLayer
import org.oscim.layers.marker.ItemizedLayer
import org.oscim.layers.marker.MarkerInterface
import org.oscim.layers.marker.MarkerSymbol
import org.oscim.map.Map
import org.oscim.renderer.MapRenderer
import org.oscim.theme.styles.LineStyle
import org.oscim.tiling.source.bitmap.BitmapTileSource

/**
 * Conductor controller that reuses one inflated map view across instances through
 * MainActivity.controllers, keyed by VIEW_ID. Camera and gesture events go out through the
 * listener properties, which callers set after construction.
 */
class VtmMapController : Controller(), AppMap {

    override var onMarkerClickListener: OnMarkerClickListener? = null
    override var onMapReadyListener: OnMapReadyListener? = null
    override var onMapClickListener: OnMapClickListener? = null
    override var onCameraChangeListener: OnCameraChangeListener? = null
    override var onMapUpdateListener: OnMapUpdateListener? = null
    override var onMapLongClickListener: OnMapLongClickListener? = null
    override var onMapMovedByGestureListener: OnMapMovedByGestureListener? = null

    /**
     * Each of the three path overlays holds one path at a time, so setPoints in addEventMarker
     * replaces whatever path was drawn before.
     */
    private lateinit var mrSpeedingRouteOverlay: PathLayer
    private lateinit var mRouteBgOverlay: PathLayer
    private lateinit var mRouteOverlay: PathLayer
    /**
     * Single marker layer shared by unit, user, cluster, label and event markers; created in
     * initMap and placed at MARKERS_LAYER.
     */
    private var markersLayer: ItemizedLayer? = null
    private var map: AndroidMap? = null
    private var mapView: TextureMapView? = null
    /**
     * Read in addUnitMarker: a unit's name label is added only when this is true at the moment the
     * unit marker is added.
     */
    private var isUseUnitName = false
    /**
     * Starts at -1 so the first ANIM_END always counts as a zoom change and fires onMapUpdate.
     */
    private var lastZoom: Float = -1f
    /**
     * Top and bottom paddings in pixels, stored by setMapPadding and subtracted in
     * getVisibleRegion, centerOnEventMarker and centerOn.
     */
    private var bottomMapPadding: Int = 0
    private var topMapPadding: Int = 0
    private var inputListener: Map.InputListener? = null
    private var updateListener: Map.UpdateListener? = null
    /**
     * Coroutine that swaps the tile layers in initMapLayer; cancelled by cancelJobs before a new
     * swap starts.
     */
    var job: Job? = null
    var cacheInitJob: Deferred<Unit>? = null
    /**
     * True when onCreateView had to inflate a new view; initMap only resets tile slots 1 and 2 in
     * that case.
     */
    var isfirst = true
    /**
     * 104857600 bytes is 100 * 1024 * 1024, the size cap handed to DiskLruCache.open.
     */
    private val MAX_DISK_CACHE_BYTES = 104857600L

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        isfirst = true
        // A view stored by an earlier instance is reused, so the map and its tiles survive
        // controller recreation.
        var view = (activity as MainActivity).controllers[VIEW_ID]?.firstOrNull()
        if (view == null) {
            view = inflater.inflate(R.layout.controller_vtm_map, container, false)
        } else {
            // A reused view may still be attached to its old container; it must be detached first
            // or adding it to the new container would fail.
            if (view.parent != null) {
                (view.parent as ViewGroup).removeView(view)
                view.requestLayout()
            }
            // The reused map already has its tile slots set up, so initMap skips clearing slots 1
            // and 2.
            isfirst = false
        }
        view!!.let {
            mapView = view.findViewById(R.id.mapView)
            initMap(it)
        }
        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        (activity as MainActivity).controllers[VIEW_ID] = mutableSetOf(view)
    }

    override fun onDestroyView(view: View) {
        (activity as MainActivity).controllers[VIEW_ID] = mutableSetOf(view)
        onMapReadyListener = null
        onMarkerClickListener = null
        onMapClickListener = null
        onMapLongClickListener = null
        onMapUpdateListener = null
        // Unbinding keeps the reused map from calling into this dead controller through the
        // listeners bound in initMap.
        inputListener?.let { map?.input?.unbind(it) }
        updateListener?.let { map?.events?.unbind(it) }
        // The disk cache lives in the companion object; it is closed and set to null here so the
        // next initCache reopens it. A failing close is only printed and leaves the field set.
        tileLruCache?.let {
            try {
                it.close()
                tileLruCache = null
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // Detaches tile layers that initMapLayer swapped out and kept for disposal.
        clearLayerResources()
        super.onDestroyView(view)
    }

    override fun zoomIn() {
        // Animates for 300 ms with scale factor 2.0 around the centre pivot, so the zoom level
        // rises by one (log2 of 2).
        map!!.animator().animateZoom(300, 2.0, 0.0f, 0.0f)
        map!!.updateMap(true)
    }

    override fun calculateDistance(positionOne: Position, positionTwo: Position): Float {
        return super<AppMap>.calculateDistance(positionOne, positionTwo)
    }

    override fun zoomOut() {
        // Scale factor 0.5 lowers the zoom level by one (log2 of 0.5 is -1).
        map!!.animator().animateZoom(300, .5, 0.0f, 0.0f)
        map!!.updateMap(true)
    }

    override fun centerOnGreenwich() {
        // Moves to fixed coordinates at zoom level 4.
        val position = MapPosition()
        position.setPosition(51.4934, 0.0098)
        position.zoomLevel = 4
        map!!.animator().animateTo(position)
        map!!.updateMap(true)
    }

    override fun moveUnitMarker(unitMarkerFrom: UnitMarker, position: Pair<Double, Double>) {
        (unitMarkerFrom.data as? AndroidMarker)?.let {
            markersLayer?.removeItem(it)
            it.geoPoint = GeoPoint(position.first, position.second)
            markersLayer?.addItem(it)
        }
        (unitMarkerFrom.text as? AndroidMarker)?.let {
            markersLayer?.removeItem(it)
            it.geoPoint = GeoPoint(position.first, position.second)
            markersLayer?.addItem(it)
        }
        map!!.updateMap(true)
    }

    override fun centerOnZero() {
        val position = MapPosition()
        position.setPosition(.0, .0)
        position.zoomLevel = 4
        map!!.animator().animateTo(position)
        map!!.updateMap(true)
    }

    override fun getCameraPosition(): MapCameraPosition {
        // Reads a snapshot of the viewport; changing it does not move the map.
        val mapPosition = getCurrentMapPosition()
        val cameraPosition = MapCameraPosition()
        // bearing is kept with the opposite sign to the VTM one
        cameraPosition.bearing = -mapPosition.bearing
        cameraPosition.latitude = mapPosition.latitude
        cameraPosition.longitude = mapPosition.longitude
        // The zoom comes from log2 of the scale and is fractional, unlike MapPosition.zoomLevel.
        cameraPosition.zoom = getZoom()
        return cameraPosition
    }

    override fun changeCameraPositionBearing(bearing: Float) {
        // The new bearing is applied to a copy of the current position and then animated, so
        // centre and zoom stay as they are.
        val position = getCurrentMapPosition()
        position.bearing = bearing
        map!!.animator().animateTo(position)
        map!!.updateMap(true)
    }

    override fun setShowUnitsName(show: Boolean) {
        isUseUnitName = show
    }

    /**
     * Replaces whatever sits at index 3 with a fresh geofence tile layer. Tile caching is turned
     * off so updated fences are fetched again and not served from disk. Any exception is only
     * printed, leaving the layer stack as far as it got.
     */
    override fun showGeoFences(baseUrl: String, sessionId: String) {
        try {
            val layers = map!!.layers()
            val geoFencesLayer = getTileLayer(
                MapLayers.Layers.JALBERIX_GEOFENCES,
                baseUrl,
                sessionId,
                0,
                disableTileCache = true
            )
            // Index 3 is removed only if it exists; with three or fewer layers, add(3, ...)
            // appends at the end.
            if (layers.size > 3) {
                layers[3].onDetach()
                layers.removeAt(3)
            }
            layers.add(3, geoFencesLayer)
            // Firing a position event makes the new layer load tiles for the current view without
            // the user moving the map.
            map!!.events.fire(Map.POSITION_EVENT, getCurrentMapPosition())
            map!!.updateMap(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same swap as showGeoFences, but builds the layer before reading the layer list.
     */
    override fun updateGeoFencesLayer(baseUrl: String, sid: String) {
        try {
            val geoFencesLayer = getTileLayer(
                MapLayers.Layers.JALBERIX_GEOFENCES,
                baseUrl,
                sid,
                0,
                disableTileCache = true
            )
            val layers = map!!.layers()
            if (layers.size > 3) {
                layers[3].onDetach()
                layers.removeAt(3)
            }
            layers.add(3, geoFencesLayer)
            map!!.events.fire(Map.POSITION_EVENT, getCurrentMapPosition())
            map!!.updateMap(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun hideGeoFences() {
        try {
            val layers = map!!.layers()
            if (layers.size > 3) {
                layers[3].onDetach()
                layers.removeAt(3)
            }
            // An empty placeholder keeps index 3 occupied so the route, marker and speeding layers
            // keep indices 4 to 7.
            layers.add(3, VtmEmptyInitLayer(map!!))
            map!!.events.fire(Map.POSITION_EVENT, getCurrentMapPosition())
            map!!.updateMap(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun showTraffic(show: Boolean) {
        super.showTraffic(show)
    }

    override fun getMaxZoomLevel(): Float {
        // Reverses setMinMaxZoom: with maxZoom 18 the max scale is 2^19 - 1 = 524287, and log2 of
        // that is about 18.99997, just under 19.
        return kotlin.math.log2(map!!.viewport().maxScale).toFloat()
    }

    override fun getMinZoomLevel(): Float {
        // The minimum is stored as a zoom level, so it is returned as is, while the maximum has to
        // be derived from a scale.
        return map!!.viewport().minZoomLevel.toFloat()
    }

    private fun initMap(view: View) {
        activity!!.let {
            // Sets the colour shown behind and between tiles for the whole renderer, not only this
            // view.
            MapRenderer.setBackgroundColor(it.getColorFromResource(R.color.background_app))
            map = mapView!!.map()

            // Runs on every input event to the map and reports the new camera to the gesture and
            // camera listeners; the last argument passed is always 0f.
            inputListener = Map.InputListener { _, _ ->
                val mapPosition = getCurrentMapPosition()
                val zoom = log2(mapPosition.scale).toFloat()
                onMapMovedByGestureListener?.onMapMovedByGesture()
                onCameraChangeListener?.onCameraChangeListener(
                    mapPosition.latitude,
                    mapPosition.longitude,
                    zoom, 0f
                )
            }
            map!!.input.bind(inputListener!!)

            // Reacts only to ANIM_END. onMapUpdate fires only when the integer-free zoom from
            // log2(scale) differs from the last one, while the camera listener hears every
            // animation end.
            updateListener = Map.UpdateListener { event, _ ->
                if (event == Map.ANIM_END) {
                    val mapPosition = getCurrentMapPosition()
                    val mapZoom = log2(mapPosition.scale).toFloat()
                    if (lastZoom != mapZoom) {
                        onMapUpdateListener?.onMapUpdate()
                        lastZoom = mapZoom
                    }

                    onCameraChangeListener?.onCameraChangeListener(
                        mapPosition.latitude,
                        mapPosition.longitude,
                        mapZoom, 0f
                    )
                }
            }
            map!!.events.bind(updateListener!!)

            // Index 2 is removed before index 1 so that removing the first does not shift the
            // second; both slots are then refilled with empty placeholders so the later indices
            // line up.
            if (isfirst) {
                try {
                    map!!.clearMap()
                    if (map!!.layers().size > 2) {
                        map!!.layers()[2].onDetach()
                        map!!.layers().removeAt(2)
                    }
                    if (map!!.layers().size > 1) {
                        map!!.layers()[1].onDetach()
                        map!!.layers().removeAt(1)
                    }
                    val emptyLayer = VtmEmptyInitLayer(map!!)
                    val emptyLayer2 = VtmEmptyInitLayer(map!!)
                    map!!.layers().add(1, emptyLayer2)
                    map!!.layers().add(2, emptyLayer)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            val layers = map!!.layers()
            // Drops every layer from index 3 upward so the overlays below are inserted at fixed
            // positions; this needs at least three layers in the list, or subList throws.
            layers.subList(3, map!!.layers().size).clear()

            // Default symbol for markers that never get their own MarkerSymbol.
            val markerSrc = AndroidGraphics.drawableToBitmap(
                resources!!,
                R.drawable.active_map_pin
            )
            val symbol =
                MarkerSymbol(markerSrc, MarkerSymbol.HotspotPlace.CENTER, true)

            val markerItemClickListener =
                object : ItemizedLayer.OnItemGestureListener<MarkerInterface> {
                    override fun onItemSingleTapUp(index: Int, item: MarkerInterface): Boolean {
                        // The cast assumes every item in this layer is an AndroidMarker; its data
                        // is the clusterData set in addUnitMarker.
                        onMarkerClickListener?.onMarkerClick((item as AndroidMarker).data)
                        return true
                    }

                    // Long presses are consumed and do nothing.
                    override fun onItemLongPress(index: Int, item: MarkerInterface): Boolean {
                        return true
                    }
                }

            markersLayer = ItemizedLayer(
                map!!,
                ArrayList(),
                symbol,
                markerItemClickListener
            )

            val eventTrackColor =
                ContextCompat.getColor(activity!!.applicationContext, R.color.event_track)
            // 2 dp route line drawn over a 4 dp white background line at the lower index, so the
            // route gets a white outline 1 dp wide on each side.
            val eventWidth = dpToPx(2f).toFloat()
            val eventTrackStyle = LineStyle(eventTrackColor, eventWidth, Paint.Cap.ROUND)

            val eventIgnitionLayerBGColor =
                ContextCompat.getColor(activity!!.applicationContext, R.color.white)
            val eventIgnitionLayerBGWidth = dpToPx(4f).toFloat()
            val eventIgnitionLayerBGStyle =
                LineStyle(eventIgnitionLayerBGColor, eventIgnitionLayerBGWidth, Paint.Cap.ROUND)

            val eventSpeedingLayerColor =
                ContextCompat.getColor(
                    activity!!.applicationContext,
                    R.color.background_critical
                )
            val eventSpeedingLayerWidth = dpToPx(2f).toFloat()
            val eventSpeedingLayerStyle =
                LineStyle(eventSpeedingLayerColor, eventSpeedingLayerWidth, Paint.Cap.ROUND)

            mRouteOverlay = PathLayer(map!!, eventTrackStyle)
            mrSpeedingRouteOverlay =
                PathLayer(map!!, eventSpeedingLayerStyle)
            mRouteBgOverlay = PathLayer(map!!, eventIgnitionLayerBGStyle)


            val clickLayer = VtmClickLayer(this, map!!)


            // The PathLayer at GEOFENCES_LAYER only holds index 3 until showGeoFences or
            // hideGeoFences replaces it; the adds run in ascending index order, so each lands
            // where its constant says.
            layers.add(GEOFENCES_LAYER, PathLayer(map!!, eventTrackStyle))
            layers.add(ROUTE_BACKGROUND_LAYER, mRouteBgOverlay)
            layers.add(ROUTE_LAYER, mRouteOverlay)
            layers.add(MARKERS_LAYER, markersLayer!!)
            layers.add(SPEEDINGS_LAYER, mrSpeedingRouteOverlay)

            // Appended last, so the click layer is above all indexed layers.
            layers.add(clickLayer)
            markersLayer!!.removeAllItems()

            // onMapReady is posted 100 ms later, after this method returns and the view has had a
            // frame to lay out.
            view.postDelayed({
                onMapReadyListener?.onMapReady()
            }, 100)
            map!!.updateMap(true)
        }
    }

    override fun setMinMaxZoom(minZoom: Int, maxZoom: Int) {
        map!!.viewport().minZoomLevel = minZoom
        // The max zoom is stored as a scale just below 2^(maxZoom + 1); for example maxZoom 18
        // gives (1 shl 19) - 1 = 524287.
        map!!.viewport().maxScale = (1 shl (maxZoom + 1)) - 1.0
    }

    override fun getZoom(): Float {
        // Scale 1024 gives zoom 10.0, and scale 1500 gives about 10.55.
        return log2(getCurrentMapPosition().scale).toFloat()
    }

    override var mapEnable: Boolean = true
        set(value) {
            map?.eventLayer?.enableMove(value)
            map?.eventLayer?.enableZoom(value)
            map?.eventLayer?.enableRotation(value)
            mapView?.isClickable = value
            field = value
        }

    override fun onActivityPaused(activity: Activity) {
        super.onActivityPaused(activity)
        mapView?.onPause()
    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        mapView?.onResume()
    }

    override fun getLatLngBounds(): GeoRect {
        // Unlike getVisibleRegion, this box still includes the parts hidden behind the top and
        // bottom paddings.
        val bBox = map!!.getBoundingBox(0)
        return GeoRect(
            com.jalberix.wialon.presentation.map.base.entities.Position(bBox.minLatitude, bBox.minLongitude),
            com.jalberix.wialon.presentation.map.base.entities.Position(bBox.maxLatitude, bBox.maxLongitude)
        )
    }

    private fun openDiskCache(c: Context): DiskLruCache? {
        return try {
            // Tiles go to a "vtiles" folder in the external cache directory, with app version 1
            // and one value per entry. Any failure yields null, and callers then build tile
            // sources without a cache.
            DiskLruCache.open(File(c.externalCacheDir, "vtiles"), 1, 1, MAX_DISK_CACHE_BYTES)
        } catch (e: Exception) {
            Log.e("TAG", "Couldn't open disk cache.")
            null
        }
    }

    /**
     * Tile layers taken out of the map by initMapLayer wait here and are detached in
     * clearLayerResources when the view is destroyed.
     */
    var layersToDispose: MutableList<Layer> = ArrayList()

    private fun clearLayerResources() {
        layersToDispose.forEach {
            it.onDetach()
        }
        layersToDispose.clear()
    }

    private fun initCache(mapLayer: MapLayers.Layers) {
        try {
            // The disk cache is opened once and shared through the companion object; the
            // per-source VtmLruCache wrapper is rebuilt for each map layer name.
            if (tileLruCache == null) {
                tileLruCache = openDiskCache(activity!!.applicationContext)
            }
            // Exceptions are swallowed; tileCaches keeps its previous value if building the
            // wrapper fails.
            if (tileLruCache != null) tileCaches = VtmLruCache(mapLayer.name, tileLruCache!!)
        } catch (e: Exception) {
        }
    }

    override fun cancelAsyncCacheInit() {
        cancelJobs()
    }

    private fun cancelJobs() {
        // Only active jobs are cancelled, so calling this while nothing is running does nothing.
        cacheInitJob?.let {
            if (it.isActive) {
                cacheInitJob?.cancel()
            }
        }

        job?.let {
            if (it.isActive) {
                job?.cancel()
            }
        }
    }

    override fun initMapLayer(
        mapLayer: MapLayers.Layers,
        baseUrl: String,
        sessionId: String,
        userId: Long,
        clear: Boolean
    ) {
        // Cancels any earlier swap, so two calls in a row never both touch the layer stack.
        cancelJobs()

        // Opening the disk cache does file I/O, so it runs on the IO dispatcher; the swap on Main
        // waits for it so getTileLayer sees tileCaches set.
        cacheInitJob = GlobalScope.async(Dispatchers.IO) { initCache(mapLayer) }
        job = GlobalScope.launch(Dispatchers.Main) {
            cacheInitJob?.await()
            try {

                val layers = map?.layers()
                val layer = getTileLayer(mapLayer, baseUrl, sessionId, userId)

                map!!.clearMap()
                // Index 2 is removed before index 1 so the preload index still points at the right
                // layer. Both old layers are kept for disposal and not detached here.
                if (layers != null && layers.size > TILE_LAYER) {
                    layersToDispose.add(layers[TILE_LAYER])
                    layers.removeAt(TILE_LAYER)
                }
                if (layers != null && layers.size > 1) {
                    layersToDispose.add(layers[TILE_PRELOAD_LAYER])
                    layers.removeAt(TILE_PRELOAD_LAYER)
                }
                val emptyLayer = VtmEmptyInitLayer(map!!)
                // Only JALBERIX_MAPS gets a preload layer, built with pixel scale 1
                // (useLowBitmapPixel). Other sources get an empty placeholder so that the indices
                // stay fixed.
                val topLayer = if (mapLayer == MapLayers.Layers.JALBERIX_MAPS) {
                    getTileLayer(mapLayer, baseUrl, sessionId, userId, true, true)
                } else {
                    emptyLayer
                }

                // Index 1 is filled before index 2, so each new layer ends at its own constant's
                // position.
                map!!.layers().add(TILE_PRELOAD_LAYER, topLayer)
                map!!.layers().add(TILE_LAYER, layer)
                map!!.updateMap(true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun getTileLayer(
        mapLayer: MapLayers.Layers,
        baseUrl: String,
        sid: String = "",
        userId: Long,
        disableTileCache: Boolean = false,
        useLowBitmapPixel: Boolean = false
    ): BitmapTileLayer {
        // The normal layer requests tiles at screen density, for example 2.75 on a 440 dpi screen,
        // while the preload layer asks for scale 1 tiles.
        val scale = if (useLowBitmapPixel) 1F else resources!!.displayMetrics.density
        val url = MapLayers(mapLayer).getUrl(baseUrl)
        val tileSource = BitmapTileSource.builder()
            .url(url)
            .name("${mapLayer.name}_$sid")
            .tilePath(MapLayers(mapLayer).getTilePath(sid, scale, userId))
            .httpFactory(UrlConnectionHttpEngine.OkHttpFactory())
            .build()

        // X/Y/Z are replaced by tile coordinates, G by the zoom level counted down from 17
        tileSource.setUrlFormatter { tileSource, tile ->
            val stringBuilder = StringBuilder()
            // A single-character path part that is not X, Y, Z or G falls through and is written
            // as literal text, like every longer part.
            for (pathPart in tileSource.tilePath!!) {
                if (pathPart.length == 1) {
                    when (pathPart[0]) {
                        'X' -> {
                            stringBuilder.append(tileSource.tileXToUrlX(tile.tileX))
                            continue
                        }
                        'Y' -> {
                            stringBuilder.append(tileSource.tileYToUrlY(tile.tileY))
                            continue
                        }
                        'Z' -> {
                            stringBuilder.append(tileSource.tileZToUrlZ(tile.zoomLevel.toInt()))
                            continue
                        }
                        'G' -> {
                            // A tile with URL zoom 5 gives 17 - 5 = 12 in the URL.
                            val googleZoom = 17 - tileSource.tileZToUrlZ(tile.zoomLevel.toInt())
                            stringBuilder.append(googleZoom)
                            continue
                        }
                    }
                }
                stringBuilder.append(pathPart)
            }
            stringBuilder.toString()

        }
        // Geofence layers pass disableTileCache and always load from the network; other layers use
        // the disk cache only if it could be opened.
        if (tileCaches != null && !disableTileCache) tileSource.setCache(tileCaches)
        return BitmapTileLayer(map!!, tileSource)
    }

    override fun createUnitMarker(unit: UnitModel, isActive: Boolean): UnitMarker {
        val unitMarker = UnitMarker.createMarker(unit)
        // The icon marker has no symbol yet; addUnitMarker gives it one from the caller's bitmap.
        unitMarker.data = AndroidMarker(unit.id, "", "", GeoPoint(unitMarker.latitude, unitMarker.longitude))

        val markerText = AndroidMarker(
            unit.id,
            unitMarker.name,
            "",
            GeoPoint(unitMarker.latitude, unitMarker.longitude)
        )

        activity!!.let {
            val name = unitMarker.name
            // The label bitmap is drawn at screen density in the primary colour; its symbol uses
            // hotspot fractions 0.5 and -1.8 of the bitmap size, so the text sits offset from the
            // unit's point.
            val textBitmap = name.textAsBitmap(
                it.resources.displayMetrics.density,
                it.getColorFromResource(R.color.colorPrimary)
            )
            val symbol =
                MarkerSymbol(
                    AndroidBitmap(textBitmap),
                    0.5F,
                    -1.8F,
                    true
                )

            markerText.setMarker(symbol)
            unitMarker.text = markerText
        }

        return unitMarker
    }

    override fun createUserMarker(
        currentLocation: Location,
        myLocationBitmap: Bitmap
    ): UnitMarker {
        // The user marker uses id -1; unlike unit markers it is added to the layer and drawn at
        // once.
        val result = UnitMarker(
            -1,
            currentLocation.latitude,
            currentLocation.longitude,
            "",
            ""
        )

        val marker = AndroidMarker(
            -1,
            "",
            "",
            GeoPoint(result.latitude, result.longitude)
        )

        val symbol =
            MarkerSymbol(
                AndroidBitmap(myLocationBitmap),
                MarkerSymbol.HotspotPlace.CENTER,
                true
            )
        marker.setMarker(symbol)

        result.data = marker

        markersLayer?.addItem(result.data as AndroidMarker)
        map!!.updateMap(true)
        return result
    }

    override fun updateUserPosition(
        myLocationMarker: UnitMarker,
        currentLocation: Location
    ): UnitMarker {
        // Only the stored point changes here: the marker is not removed and re-added and no redraw
        // is requested, so the change shows on the next map update.
        myLocationMarker.apply {
            latitude = currentLocation.latitude
            longitude = currentLocation.longitude
            if (data != null && data is AndroidMarker) {
                (data as AndroidMarker).geoPoint =
                    GeoPoint(currentLocation.latitude, currentLocation.longitude)
            }
        }
        return myLocationMarker
    }

    override fun removeUnitMarker(unitMarker: UnitMarker) {
        // The label is removed too, whether or not it was ever added.
        if (unitMarker.data is AndroidMarker) {
            markersLayer?.removeItem((unitMarker.data as AndroidMarker))
        }
        if (unitMarker.text is AndroidMarker) {
            markersLayer?.removeItem((unitMarker.text as AndroidMarker))
        }
        map!!.updateMap(true)
    }

    override fun createClusterMarker(lat: Double, lon: Double): UnitMarker {
        // Cluster markers get id 0 and are not added to the layer until addUnitMarker.
        val unitMarker = UnitMarker.createCluster(lat, lon)
        unitMarker.data =
            AndroidMarker(0, "", "", GeoPoint(unitMarker.latitude, unitMarker.longitude))
        return unitMarker
    }

    override fun addUnitMarker(unitMarker: UnitMarker, bitmapDescriptor: Bitmap) {
        // Does nothing if data is not an AndroidMarker, for example a marker whose data was never
        // set.
        if (unitMarker.data != null && unitMarker.data is AndroidMarker) {
            val marker = unitMarker.data as AndroidMarker

            val symbol =
                MarkerSymbol(
                    AndroidBitmap(bitmapDescriptor),
                    MarkerSymbol.HotspotPlace.CENTER,
                    false
                )
            marker.setMarker(symbol)

            // The cluster data stored on the VTM marker is what the tap listener in initMap passes
            // to onMarkerClick.
            marker.data = unitMarker.clusterData

            markersLayer?.addItem(marker)
            if (unitMarker.text is AndroidMarker && isUseUnitName) {
                markersLayer?.addItem((unitMarker.text as AndroidMarker))
            }
            map!!.updateMap(true)
        }
    }

    override fun setMapCameraPosition(mapCameraPosition: MapCameraPosition) {
        val mapPosition = getCurrentMapPosition()
        mapPosition.setBearing(-mapCameraPosition.bearing)
        mapPosition.setPosition(mapCameraPosition.latitude, mapCameraPosition.longitude)
        // The zoom is truncated to an integer level, so 12.7 becomes 12.
        mapPosition.setZoomLevel(mapCameraPosition.zoom.toInt())
        map!!.animator().animateTo(mapPosition)
        map!!.updateMap(true)
    }

    override fun centerOnUnitMarkers(unitMarkers: List<UnitMarker>) {
        // An empty list leaves the camera unchanged.
        if (unitMarkers.isEmpty()) return
        val points = ArrayList<GeoPoint>()
        for (unitMarker in unitMarkers) {
            val geoPoint = GeoPoint(unitMarker.latitude, unitMarker.longitude)
            points.add(geoPoint)
        }

        if (unitMarkers.size < 2) {
            // A single marker is centred at zoom 16 without animation.
            map!!.setCenter(points[0].latitude, points[0].longitude, 16.0)
            mapView!!.setPadding(
                dpToPx(50f),
                dpToPx(50f),
                dpToPx(50f),
                dpToPx(50f)
            )
            map!!.updateMap(true)
        } else {
            val boundingBox = BoundingBox(points)
            mapView!!.apply {
                setPadding(
                    dpToPx(50f),
                    dpToPx(50f),
                    dpToPx(50f),
                    dpToPx(50f)
                )
                val pos =
                    MapPosition()

                // The box is fitted into the view minus 50 dp on each axis, after the same 50 dp
                // view padding has been set.
                pos.setByBoundingBox(
                    boundingBox,
                    width - dpToPx(50f),
                    height - dpToPx(50f)
                )

                // The zoom is capped at 16, so markers close together do not zoom in further than
                // the single-marker case.
                if (pos.zoomLevel > 16) {
                    pos.setZoomLevel(16)
                }
                map!!.animator().animateTo(1000, pos)
                map!!.updateMap(true)
            }
        }
    }

    override fun setMapPadding(l: Int, t: Int, r: Int, b: Int, isNeedCenter: Boolean) {
        // Paddings are turned into fractions of the map height: height 1000 px, top 100 and bottom
        // 300 give 0.1 and 0.3, so the view centre is set to (0, -0.2).
        val bottomPaddingU = b.toFloat() / map!!.height.toFloat()
        val topPaddingU = t.toFloat() / map!!.height.toFloat()

        this.topMapPadding = t
        this.bottomMapPadding = b

        map!!.viewport().setMapViewCenter(0f, (topPaddingU - bottomPaddingU))
        // Setting the current position again makes the map apply the new centre offset at once.
        map!!.setMapPosition(getCurrentMapPosition())
        map!!.events.fire(Map.POSITION_EVENT, getCurrentMapPosition())

        map!!.updateMap(true)
        val mapPosition = getCurrentMapPosition()
        val zoom = log2(mapPosition.scale).toFloat()

        // Listeners get the camera as it is after the shift, with the same fractional zoom as
        // getZoom.
        onCameraChangeListener?.onCameraChangeListener(
            mapPosition.latitude,
            mapPosition.longitude,
            zoom, 0f
        )
    }

    override fun createEventMarker(event: UnitEvent): EventMarker {
        // TRIP and TOTAL become start/finish markers with a route; SPEEDING a red-dot pair with a
        // speeding path; IGNITION a start/finish pair; every other type a single icon.
        return if (EventType.fromInt(event.type) == EventType.TRIP ||
            EventType.fromInt(event.type) == EventType.TOTAL
        ) {
            createTwoPointsEventMarker(event)
        } else if (EventType.fromInt(event.type) == EventType.SPEEDING) {
            createSpeedingMarker(event, event)
        } else if (EventType.fromInt(event.type) == EventType.IGNITION) {
            createIgnitionMarker(event)
        } else createOnePointEventMarker(event)
    }

    private fun createIgnitionMarker(event: UnitEvent): EventMarker {
        // Needs non-null from and to points with non-null coordinates; a null throws
        // NullPointerException.
        val firstPosition = Position(
            event.from!!.latitude!!, event.from!!.longitude!!, .0, 0, 0, 0, 0, 0
        )
        val lastPosition =
            Position(event.to!!.latitude!!, event.to!!.longitude!!, .0, 0, 0, 0, 0, 0)

        val startGeoPoint = GeoPoint(firstPosition.latitude, firstPosition.longitude)

        val startMarker = AndroidMarker("", "", startGeoPoint)
        val startIconDescriptor = activity!!.applicationContext.vectorDrawableToBitmap(
            R.drawable.ic_route_start
        )
        val symbolStart =
            MarkerSymbol(
                AndroidBitmap(
                    startIconDescriptor
                ), 0.5f, 0.9f, true
            )
        startMarker.setMarker(symbolStart)

        val endGeoPoint = GeoPoint(lastPosition.latitude, lastPosition.longitude)

        val endMarker = AndroidMarker("", "", endGeoPoint)
        val endIconDescriptor = activity!!.applicationContext.vectorDrawableToBitmap(
            R.drawable.ic_route_finish
        )
        val symbolEnd =
            MarkerSymbol(
                AndroidBitmap(
                    endIconDescriptor
                ), 0.5f, 0.9f, true
            )
        endMarker.setMarker(symbolEnd)

        val route = arrayListOf(
            GeoPoint(firstPosition.latitude, firstPosition.longitude),
            GeoPoint(lastPosition.latitude, lastPosition.longitude)
        )

        // Start and end farther apart than 60 in calculateDistance's units get both markers and a
        // straight two-point route; closer ones get only the start marker.
        val data = if (calculateDistance(firstPosition, lastPosition) > 60) {
            EventMarkerData(startMarker, endMarker, route)
        } else {
            EventMarkerData(startMarker)
        }

        return EventMarker(data)
    }

    private fun createSpeedingMarker(trip: UnitEvent, speeding: UnitEvent): EventMarker {

        // The track must be non-empty: first() and last() throw NoSuchElementException on an empty
        // list.
        val firstPosition = speeding.track.first()
        val lastPosition = speeding.track.last()

        val startGeoPoint = GeoPoint(firstPosition.latitude, firstPosition.longitude)

        val startMarker = AndroidMarker("", "", startGeoPoint)
        val startIconDescriptor = activity!!.applicationContext.vectorDrawableToBitmap(
            R.drawable.red_dot
        )
        val symbolStart =
            MarkerSymbol(
                AndroidBitmap(
                    startIconDescriptor
                ), 0.0f, 0.0f, true
            )
        startMarker.setMarker(symbolStart)

        val endGeoPoint = GeoPoint(lastPosition.latitude, lastPosition.longitude)

        val endMarker = AndroidMarker("", "", endGeoPoint)
        val endIconDescriptor = activity!!.applicationContext.vectorDrawableToBitmap(
            R.drawable.red_dot
        )
        val symbolEnd =
            MarkerSymbol(
                AndroidBitmap(
                    endIconDescriptor
                ), 0.0f, 0.0f, true
            )
        endMarker.setMarker(symbolEnd)

        val route = ArrayList<GeoPoint>()
        speeding.track.forEach {
            route.add(GeoPoint(it.latitude, it.longitude))
        }

        // The track goes into speedingRoute and not route, so addEventMarker draws it on the
        // speeding overlay only.
        val data = EventMarkerData(startMarker, endMarker, speedingRoute = route)
        return EventMarker(data)
    }

    private fun createOnePointEventMarker(e: UnitEvent): EventMarker {
        var eventMarkerPosition = e.from!!
        var lat = eventMarkerPosition.latitude!!
        var long = eventMarkerPosition.longitude!!

        // Theft and fueling events with both latDiff and lonDiff set are placed at those values in
        // place of the from point.
        if ((EventType.fromInt(e.type) == EventType.THEFT
                    || EventType.fromInt(e.type) == EventType.FUELING) && e.latDiff != null
            && e.lonDiff != null
        ) {
            lat = e.latDiff!!
            long = e.lonDiff!!
        }
        val startGeoPoint = GeoPoint(lat, long)
        val startMarker = AndroidMarker("", "", startGeoPoint)

        val startIconDescriptor = createEventMarkerBitmap(activity!!.applicationContext, e)
        val symbolStart =
            MarkerSymbol(
                AndroidBitmap(
                    startIconDescriptor
                ), MarkerSymbol.HotspotPlace.BOTTOM_CENTER, true
            )
        startMarker.setMarker(symbolStart)
        val data = EventMarkerData(startMarker)
        return EventMarker(data)
    }

    private fun createTwoPointsEventMarker(event: UnitEvent): EventMarker {

        // The track must hold at least one point; with a single point the start and end markers
        // coincide.
        val firstPosition = event.track.first()
        val lastPosition = event.track.last()

        val startGeoPoint = GeoPoint(firstPosition.latitude, firstPosition.longitude)

        val startMarker = AndroidMarker("", "", startGeoPoint).apply {
            val startIconDescriptor = activity!!.applicationContext.vectorDrawableToBitmap(
                R.drawable.ic_route_start
            )
            val symbolStart =
                MarkerSymbol(
                    AndroidBitmap(
                        startIconDescriptor
                    ), 0.5f, 0.9f, true
                )
            marker = symbolStart
        }

        val endGeoPoint = GeoPoint(lastPosition.latitude, lastPosition.longitude)

        val endMarker = AndroidMarker("", "", endGeoPoint).apply {
            val endIconDescriptor = activity!!.applicationContext.vectorDrawableToBitmap(
                R.drawable.ic_route_finish
            )
            val symbolEnd =
                MarkerSymbol(
                    AndroidBitmap(
                        endIconDescriptor
                    ), 0.5f, 0.9f, true
                )
            marker = symbolEnd
        }

        val route = ArrayList<GeoPoint>()
        event.track.forEach {
            route.add(GeoPoint(it.latitude, it.longitude))
        }

        val data = EventMarkerData(startMarker, endMarker, route)
        return EventMarker(data)
    }

    override fun fromScreenLocation(x: Float, y: Float): com.jalberix.wialon.presentation.map.base.entities.Position? {
        // Returns null when the map is not set up.
        return map?.viewport()?.fromScreenPoint(x, y)?.let {
            com.jalberix.wialon.presentation.map.base.entities.Position(it.latitude, it.longitude)
        }
    }

    override fun toScreenLocation(latitude: Double, longitude: Double): Point {
        val pointRef = org.oscim.core.Point()
        map!!.viewport().toScreenPoint(GeoPoint(latitude, longitude), pointRef)
        // Screen coordinates are truncated to whole pixels.
        return Point(pointRef.x.toInt(), pointRef.y.toInt())
    }

    override fun getVisibleRegion(): GeoRect {
        val bounds = map!!.viewport().getBBox(null, 0)
        // The box is converted before the padding offsets are applied, so the offsets are in the
        // same units as the returned coordinates.
        bounds.map2mercator()
        // Each padding removes its share of the box height: with a 1000 px view and 100 px top
        // padding, the top 10% of the height is cut off.
        val topOffset = bounds.height * (topMapPadding.toFloat() / mapView!!.height.toFloat())
        val bottomOffset = bounds.height * (bottomMapPadding.toFloat() / mapView!!.height)
        bounds.ymin += bottomOffset
        bounds.ymax -= topOffset
        return GeoRect(
            com.jalberix.wialon.presentation.map.base.entities.Position(bounds.ymin, bounds.xmin),
            com.jalberix.wialon.presentation.map.base.entities.Position(bounds.ymax, bounds.xmax)
        )
    }

    /**
     * The route is set on both the route and the wider background overlay; each overlay keeps one
     * path, so adding a second event replaces the first one's lines.
     */
    override fun addEventMarker(eventMarker: EventMarker) {
        eventMarker.data.let { model ->
            markersLayer?.addItem(model.startMarker as AndroidMarker)
            model.endMarker?.let {
                markersLayer?.addItem(it as AndroidMarker)
            }
            model.route?.let {
                mRouteOverlay.setPoints(it as List<GeoPoint>)
                mRouteBgOverlay.setPoints(it as List<GeoPoint>)
            }
            model.speedingRoute?.let {
                mrSpeedingRouteOverlay.setPoints(it as List<GeoPoint>)
            }
        }
        map!!.updateMap(true)
    }

    override fun centerOnEventMarker(eventMarker: EventMarker) {
        val startMarker = eventMarker.data.startMarker as? AndroidMarker ?: return
        val position = MapPosition()

        // A single-point event is centred at zoom 16; a two-point one is fitted to a box of both
        // markers and its route points.
        if (eventMarker.data.endMarker == null) {
            position.setPosition(startMarker.geoPoint.latitude, startMarker.geoPoint.longitude)
            position.zoomLevel = 16
        } else {
            val endMarker = eventMarker.data.endMarker as? AndroidMarker ?: return
            val points = ArrayList<GeoPoint>()
            points.add(startMarker.geoPoint)
            points.add(endMarker.geoPoint)

            val route = eventMarker.data.route
            val speedingRoute = eventMarker.data.speedingRoute

            if (route != null) {
                points.addAll(route as List<GeoPoint>)
            } else if (speedingRoute != null) {
                points.addAll(speedingRoute as List<GeoPoint>)
            }

            val boundingBox = BoundingBox(points)
            mapView!!.apply {
                // The box is fitted into the view minus 50 dp on each side and minus both map
                // paddings; unlike centerOnUnitMarkers, the zoom is not capped here.
                position.setByBoundingBox(
                    boundingBox,
                    width - dpToPx(50f) * 2,
                    height - dpToPx(50f) * 2 - (topMapPadding + bottomMapPadding)
                )
            }
        }

        map!!.animator().animateTo(position)
        map!!.updateMap(true)
    }

    override fun removeEventMarker(eventMarker: EventMarker) {
        (eventMarker.data.startMarker as? AndroidMarker)?.let {
            markersLayer?.removeItem(it)
        }
        (eventMarker.data.endMarker as? AndroidMarker)?.let {
            markersLayer?.removeItem(it)
        }
        // All three path overlays are cleared only when the event has a route; the markers are
        // removed in every case.
        if (eventMarker.data.route != null) {
            mRouteOverlay.clearPath()
            mRouteBgOverlay.clearPath()
            mrSpeedingRouteOverlay.clearPath()
        }
        map!!.updateMap(true)
    }

    override fun centerOnUserMarker(marker: UnitMarker, withZoom: Boolean) {
        if (withZoom) {
            map?.let {
                it.mapPosition?.let { position ->
                    position.setPosition(marker.latitude, marker.longitude)
                    position.zoomLevel = 16
                    animateMapToPosition(position)
                }
            }
        } else {
            // Without zoom the move is posted 600 ms later through a Handler bound to the calling
            // thread's looper, keeping the current zoom.
            Handler().postDelayed({
                map?.let {
                    it.mapPosition?.let { position ->
                        position.setPosition(marker.latitude, marker.longitude)
                        animateMapToPosition(position)
                    }
                }
            }, 600)
        }
    }

    override fun centerOnUnitMarker(unitMarker: UnitMarker, withZoom: Boolean) {
        val position = map!!.mapPosition

        // Moves a copy of the current position, so bearing and, unless withZoom is set, zoom are
        // kept.
        position.setPosition(unitMarker.latitude, unitMarker.longitude)
        if (withZoom) position.zoomLevel = 16
        animateMapToPosition(position)
    }

    override fun centerOn(geoRect: GeoRect, pading: Int) {
        val points = arrayListOf(
            GeoPoint(geoRect.southwest.latitude, geoRect.southwest.longitude),
            GeoPoint(geoRect.northeast.latitude, geoRect.northeast.longitude)
        )
        val boundingBox = BoundingBox(points)
        val position = MapPosition()

        // pading is in pixels and is taken off each side, along with both map paddings from the
        // height.
        position.setByBoundingBox(
            boundingBox,
            mapView!!.width - pading * 2,
            mapView!!.height - pading * 2 - (topMapPadding + bottomMapPadding)
        )
        if (position.zoomLevel > 16) {
            position.zoomLevel = 16
        }

        map!!.animator().animateTo(position)
    }

    private fun getCurrentMapPosition(): MapPosition {
        val pos = MapPosition()
        // If the map is not set up, the default MapPosition is returned unchanged.
        map?.viewport()?.getMapPosition(pos)
        return pos
    }

    private fun animateMapToPosition(pos: MapPosition) {
        map?.let {
            it.animator()?.animateTo(pos)
            it.updateMap(true)
        }
    }

    companion object {
        /**
         * Companion state outlives controller instances: the disk cache and its wrapper are shared
         * by every tile source built later.
         */
        private var tileLruCache: DiskLruCache? = null
        private var tileCaches: VtmLruCache? = null
        /**
         * Fixed positions in map.layers(); initMap and initMapLayer insert in ascending order so
         * each layer ends up at its constant.
         */
        const val TILE_PRELOAD_LAYER = 1
        const val TILE_LAYER = 2
        const val GEOFENCES_LAYER = 3
        const val ROUTE_BACKGROUND_LAYER = 4
        const val ROUTE_LAYER = 5
        const val MARKERS_LAYER = 6
        const val SPEEDINGS_LAYER = 7
        /**
         * Key for the reused view in MainActivity.controllers; it is a plain string, not a
         * resource id.
         */
        const val VIEW_ID = "R.layout.controller_vtm_map"
    }
}
