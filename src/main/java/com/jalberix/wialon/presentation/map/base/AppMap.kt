/*
 * Declares the map operations that presentation code calls, so that different map engines can sit
 * behind one set of calls. It covers tile layers and geofence overlays, user, unit, cluster and
 * event markers, camera moves and zoom limits, and conversion between screen points and
 * coordinates. Events flow back through nullable listener properties that the caller assigns.
 * Implementations only need to supply the abstract members, because traffic, cache cancelling and
 * distance calculation come with defaults.
 */
package com.jalberix.wialon.presentation.map.base

import android.graphics.Bitmap
import android.graphics.Point
import com.jalberix.wialon.domain.entities.Location
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.presentation.map.base.entities.EventMarker
import com.jalberix.wialon.presentation.map.base.entities.GeoRect
import com.jalberix.wialon.presentation.map.base.entities.MapCameraPosition
import com.jalberix.wialon.presentation.map.base.entities.UnitMarker
import com.jalberix.wialon.presentation.model.UnitModel

interface AppMap {

    /**
     * When clear is left at its default of false, the caller is not asking for existing map
     * content to be cleared before the layer is set.
     */
    fun initMapLayer(mapLayer: MapLayers.Layers, baseUrl: String, sessionId: String,  userId: Long, clear: Boolean = false)

    fun updateGeoFencesLayer(baseUrl: String, sid: String)

    fun zoomIn()

    fun zoomOut()

    fun createUserMarker(currentLocation: Location, myLocationBitmap: Bitmap): UnitMarker

    fun updateUserPosition(myLocationMarker: UnitMarker, currentLocation: Location): UnitMarker

    fun createClusterMarker(lat: Double, lon: Double): UnitMarker

    fun createUnitMarker(unit: UnitModel, isActive: Boolean = false): UnitMarker

    fun createEventMarker(event: UnitEvent): EventMarker

    fun addEventMarker(eventMarker: EventMarker)

    fun addUnitMarker(unitMarker: UnitMarker, bitmapDescriptor: Bitmap)

    fun centerOnUnitMarker(unitMarker: UnitMarker, withZoom: Boolean = true)

    fun moveUnitMarker(unitMarkerFrom: UnitMarker, position: Pair<Double, Double>)

    fun centerOnEventMarker(eventMarker: EventMarker)

    fun removeUnitMarker(unitMarker: UnitMarker)

    fun removeEventMarker(eventMarker: EventMarker)

    fun centerOnZero()

    fun centerOnGreenwich()

    fun centerOnUnitMarkers(unitMarkers: List<UnitMarker>)

    fun getZoom(): Float

    fun getMaxZoomLevel(): Float

    fun setMapPadding(l: Int, t: Int, r: Int, b: Int, isNeedCenter: Boolean = false)

    fun getMinZoomLevel(): Float

    fun setMinMaxZoom(minZoom: Int, maxZoom: Int)

    fun getVisibleRegion(): GeoRect

    fun toScreenLocation(latitude: Double, longitude: Double): Point

    /**
     * The result is nullable, so callers must handle a screen point that yields no position.
     */
    fun fromScreenLocation(x: Float, y: Float): com.jalberix.wialon.presentation.map.base.entities.Position?

    fun getLatLngBounds(): GeoRect

    fun centerOn(geoRect: GeoRect, padding: Int)

    fun getCameraPosition(): MapCameraPosition

    fun setMapCameraPosition(mapCameraPosition: MapCameraPosition)

    fun changeCameraPositionBearing(bearing: Float)

    fun showGeoFences(baseUrl: String, sessionId: String)

    fun hideGeoFences()

    var mapEnable: Boolean

    fun centerOnUserMarker(marker: UnitMarker, withZoom: Boolean = true)

    fun setShowUnitsName(show: Boolean)

    /**
     * These seven listener properties start unset, and the implementation is expected to report
     * map events through whichever ones are assigned.
     */
    var onMapReadyListener: OnMapReadyListener?

    var onMarkerClickListener: OnMarkerClickListener?

    var onMapClickListener: OnMapClickListener?

    var onMapLongClickListener: OnMapLongClickListener?

    var onCameraChangeListener: OnCameraChangeListener?

    var onMapMovedByGestureListener: OnMapMovedByGestureListener?

    var onMapUpdateListener: OnMapUpdateListener?

    fun showTraffic(value: Boolean) {}

    /**
     * Both this method and showTraffic default to empty bodies, so an engine without traffic or an
     * async cache can simply leave them out.
     */
    fun cancelAsyncCacheInit() {}

    /**
     * Copies both domain positions into Android Location objects so that the platform's distance
     * calculation can be reused.
     */
    fun calculateDistance(startPoint: com.jalberix.wialon.domain.entities.Position, endPoint: com.jalberix.wialon.domain.entities.Position): Float {
        // The provider string is only a label and plays no part in the calculation.
        val startLocation = android.location.Location("point A")
        startLocation.latitude = startPoint.latitude
        startLocation.longitude = startPoint.longitude

        val endLocation = android.location.Location("point B")
        endLocation.latitude = endPoint.latitude
        endLocation.longitude = endPoint.longitude

        // Location.distanceTo returns the approximate distance in metres as a Float.
        return startLocation.distanceTo(endLocation)
    }

    /**
     * Zoom levels shared by implementations, for example a zoom range of 3 to 18 and a zoom of 16
     * when centering on a target.
     */
    companion object {
        const val NO_DATA_UNIT_ZOOM = 4
        const val DEFAULT_MIN_ZOOM = 3
        const val DEFAULT_MAX_ZOOM = 18
        const val DEFAULT_GEOFENCES_MAX_ZOOM = 17
        const val DEFAULT_CENTER_ON_ZOOM = 16
    }
}
