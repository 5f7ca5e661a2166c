/*
 * Hosts one of three map implementations (Google, VTM or Yandex) as a child controller behind the
 * AppMap interface, and lays shared controls over it: zoom buttons, compass, scale line, a
 * my-location button and a layer picker. Settings from the presenter arrive in onSettingsLoaded,
 * which decides whether initMap must rebuild the map. initMap then picks or reuses the child
 * controller, copies the listeners onto it and creates a ClusterManager that takes unit markers.
 * When the map reports ready, the kept layer, padding, traffic, geofences, user marker and camera
 * are applied to it. A Handler holding a weak reference to the controller drives the scale-line
 * fade and the compass refresh loop.
 */
package com.jalberix.wialon.presentation.map.base

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.RectF
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.jalberix.wialon.R
import com.jalberix.wialon.data.Features
import com.jalberix.wialon.domain.entities.Location
import com.jalberix.wialon.domain.entities.Settings
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.presentation.BaseController
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.map.base.clustering.Cluster
import com.jalberix.wialon.presentation.map.base.clustering.ClusterIconGenerator
import com.jalberix.wialon.presentation.map.base.clustering.ClusterManager
import com.jalberix.wialon.presentation.map.base.clustering.IconGenerator
import com.jalberix.wialon.presentation.map.base.entities.EventMarker
import com.jalberix.wialon.presentation.map.base.entities.EventType
import com.jalberix.wialon.presentation.map.base.entities.GeoRect
import com.jalberix.wialon.presentation.map.base.entities.MapCameraPosition
import com.jalberix.wialon.presentation.map.base.entities.Position
import com.jalberix.wialon.presentation.map.base.entities.UnitMarker
import com.jalberix.wialon.presentation.map.base.google.GoogleMapController
import com.jalberix.wialon.presentation.map.base.vtm.VtmMapController
import com.jalberix.wialon.presentation.map.base.yandex.YandexMapController
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.settings.maplayers.MapLayersController
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.gone
import com.jalberix.wialon.presentation.support.invisible
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.showNavigationApps
import com.jalberix.wialon.presentation.support.showOkDialog
import com.jalberix.wialon.presentation.support.vectorDrawableToBitmap
import com.jalberix.wialon.presentation.support.visible
import com.jalberix.wialon.presentation.support.views.CatchTouchFrameLayout
import kotlinx.android.synthetic.main.controller_base_map.view.*
import java.lang.ref.WeakReference
import kotlin.Pair

/**
 * Implements the layer picker's listener as well as the map view contract, so MapLayersController
 * can report a chosen layer back through layerChanged.
 */
open class BaseMapController : BaseController<BaseMapContract.ContractView, BaseMapContract.Presenter>, BaseMapContract
    .ContractView, MapLayersController.MapLayersListener {

    // Does not call the base implementation, so attaching the view starts nothing here; settings
    // loading begins from update(true).
    override fun onAttach(view: View) {
        //do nothing
    }

    // When true, geofences are drawn on map ready even if settings turn them off, and
    // onSettingsLoaded skips hiding them.
    var forceShowGeoFences: Boolean = false
    // Session values copied from Settings in onSettingsLoaded; a change in sid or userId forces
    // the map to be rebuilt.
    var userId: Long = 0
    var sid: String = ""
    var baseUrl: String = ""
    // Last fix from onLocationLoaded; while it is null no user marker is created.
    var currentLocation: Location? = null
    // The active map implementation. It is null before initMap and after onDestroyView, which is
    // why most calls use the safe-call operator.
    private var appMap: AppMap? = null
    var showNavButton: Boolean = false
        set(value) {
            field = value
            // Before onCreateView the value is only stored, and it is not reapplied when the view
            // is created.
            if (view != null) {
                setVisible(value, view!!.top_controls!!)
            }
        }
    // Set when the child map reports ready and never reset in this class.
    var mapReady: Boolean = false
    var showScaleLine: Boolean = true
    // Camera saved before a layer switch rebuilds the map; the map-ready callback restores it and
    // then clears it.
    var mapCameraPosition: MapCameraPosition? = null
    var cameraChangeListener: OnCameraChangeListener? = null
    // Traffic is drawn only when this is true and temporaryDisableTraffic is false. For example,
    // while an event with a route is shown, temporaryDisableTraffic is true and traffic stays off
    // even if the user enabled it.
    var showTraffic: Boolean = false
        set(value) {
            field = value
            appMap?.showTraffic(value && !temporaryDisableTraffic)
        }
    // Set by addEventMarker for events with a route. Cleared when markers are added or updated,
    // when an event marker is removed, or when the map centres on the user.
    var temporaryDisableTraffic: Boolean = false
    // The zoom control becomes visible only when this is true and disableZoomButton is false.
    private var showZoomButton: Boolean = false
        set(value) {
            field = value
            if (value && !disableZoomButton) {
                view?.zoom_control?.visible()
            } else {
                view?.zoom_control?.invisible()
            }
        }
    // Clearing this shows the zoom control whatever showZoomButton holds.
    var disableZoomButton: Boolean = false
        set(value) {
            field = value
            if (value) {
                view?.zoom_control?.invisible()
            } else {
                view?.zoom_control?.visible()
            }
        }
    var showGeoFences: Boolean = false
    // firstInit makes the first onSettingsLoaded after onCreateView rebuild the map. needUpdate
    // marks that the next settings load must run initMap.
    var firstInit = true
    var needUpdate = true
    // Top and bottom padding from the last setMapPadding. It is subtracted from the view height
    // before centring and carried over a layer switch.
    private var currentTopBottomPadding: Pair<Int, Int>? = null
    var isShowCurrentUnitAddress: Boolean = false
        set(value) {
            field = value
            if (value) {
                view?.address?.visible()
            } else {
                view?.address?.gone()
            }
        }
    // onSettingsLoaded assigns this and the next two after initMap, so the setters reach the new
    // cluster manager, icon generator and map.
    var isClustering: Boolean = false
        set(value) {
            field = value
            clusterManager?.useClustering = value
        }
    var isUseIcon: Boolean = false
        set(value) {
            field = value
            iconGenerator?.isUseIcon = value
        }
     var isUseUnitName: Boolean = false
        set(value) {
            field = value
            appMap?.setShowUnitsName(value)
        }
    // Epoch millis of the latest map touch; the handler hides the scale line about 5 s after it.
    private var lastMapTouchTime: Long = 0
    // -1 means no layer has been chosen yet, so the first settings load always counts as a layer
    // change.
    var currentMapLayer: Int = -1
    private var isNotificationsMap = false
    private var isGeofenceMap = false
    var iconGenerator: IconGenerator<UnitMarker>? = null
    var myLocationMarker: UnitMarker? = null
    // Held weakly so pending handler messages do not keep a destroyed controller reachable.
    private var baseMapControllerReference = WeakReference(this)
    private val baseMapControllerHandler = BaseMapControllerHandler(baseMapControllerReference)

    // Recreated on every initMap and destroyed in onDestroyView; all unit markers go through it.
    private var clusterManager: ClusterManager<UnitMarker>? = null
    // initMap copies these listener fields onto appMap once, so replacing one later takes effect
    // only at the next initMap.
    var onMapReadyListener: OnMapReadyListener? = null
    var onMapClickListener: OnMapClickListener? = null
    // By default, long presses go to the presenter.
    var onMapLongClickListener: OnMapLongClickListener? = object : OnMapLongClickListener {
        override fun onMapLongClick(lat: Double, lon: Double, name: Int) {
            presenter.onMapLongClick(lat, lon, name)
        }
    }
    private var topBottomPadding: Pair<Int, Int>? = null
    var onMapMovedByGestureListener: OnMapMovedByGestureListener? = null

    // Re-runs clustering whenever the map reports an update.
    var onMapUpdateListener: OnMapUpdateListener = object : OnMapUpdateListener {
        override fun onMapUpdate() {
            clusterManager?.cluster()
        }
    }

   // By default a single-unit click does nothing, and a clicked cluster gets the camera moved onto
   // it.
   var onMarkerClickListener: OnMarkerClickListener = object : OnMarkerClickListener {
        override fun onMarkerClick(item: UnitMarker?) {
        }

        override fun onMarkerClick(cluster: Cluster<UnitMarker>?) {
            clusterManager?.let { clusterManager ->
                if (cluster != null) {
                    clusterManager.clusterCameraPosition(cluster)
                }
            }
        }
    }

    // Reading throws when no map exists, while writing is then ignored.
    var mapEnable: Boolean
        get() = appMap!!.mapEnable
        set(value) {
            appMap?.mapEnable = value
        }

    // Restores the map kind from the bundle that the other constructor fills, so Conductor can
    // recreate the controller with the same flags.
    constructor(args: Bundle) : super(args) {
        isNotificationsMap = args.getBoolean("isNotificationsMap")
        isGeofenceMap = args.getBoolean("isGeofenceMap")
    }

    // Both flags are written into args, so the Bundle constructor sees them after recreation.
    constructor(isNotificationsMap: Boolean, isGeofenceMap: Boolean = false) {
        this.isNotificationsMap = isNotificationsMap
        this.isGeofenceMap = isGeofenceMap
        args.putBoolean("isNotificationsMap", isNotificationsMap)
        args.putBoolean("isGeofenceMap", isGeofenceMap)
    }

    override fun showNavigationApps(latitude: Double, longitude: Double, z: Int) {
        showNavigationApps(activity as? MainActivity, latitude, longitude, z)
    }

    override fun createPresenter() = component.baseMapPresenter()

    // Inflates the layout and wires the controls; the map itself is built later, when settings
    // arrive. Resetting firstInit and needUpdate makes the next onSettingsLoaded run initMap into
    // this new view.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        return container._inflate(R.layout.controller_base_map).also { v ->
            firstInit = true
            with(v) {
                minesImageView.setOnClickListener { appMap?.zoomOut() }
                plusImageView.setOnClickListener { appMap?.zoomIn() }
                baseMap.registerMapFrameLayoutListener(object : CatchTouchFrameLayout.CatchTouchFrameLayoutListener {
                    // Each touch refreshes lastMapTouchTime. If the scale line is hidden, a
                    // message is queued to show it 200 ms later, and the handler then keeps
                    // checking every second.
                    override fun onTouch(ev: MotionEvent) {
                        if (showScaleLine) {
                            lastMapTouchTime = System.currentTimeMillis()
                            if (scaleLine.visibility == View.VISIBLE) {
                                scaleLine.invalidate()
                            } else {
                                baseMapControllerHandler.sendEmptyMessageDelayed(BaseMapControllerHandler
                                    .UPDATE_SCALE_LINE, 200)
                            }
                        }
                        // Shows the compass for any rotated camera; hiding is left to the
                        // UPDATE_COMPASS loop.
                        appMap?.getCameraPosition()?.let { cameraPosition ->
                            if (cameraPosition.bearing != 0f) {
                                showCompass(cameraPosition)
                            }
                        }
                    }
                })
                compassImageView.hide()
                // Resets the bearing to north and starts the compass loop, which keeps rotating
                // the icon until the bearing reaches 0 and then hides it.
                compassImageView.setOnClickListener {
                    appMap?.getCameraPosition()?.let {
                        appMap?.changeCameraPositionBearing(0f)
                    }
                    baseMapControllerHandler.sendEmptyMessage(BaseMapControllerHandler.UPDATE_COMPASS)
                }
                // The button keeps its state in its tag, starting as DISABLED for each new view.
                targetImageView.tag = LocationButtonState.DISABLED
                targetImageView.setOnClickListener { view ->
                    baseMapControllerHandler.removeMessages(BaseMapControllerHandler.UPDATE_SCALE_LINE)
                    showHideScaleLine(false)
                    val b: FloatingActionButton = view as FloatingActionButton
                    when (b.tag) {
                        // Tracking starts only after the permission check. The tag becomes
                        // TRACKING_AND_FOLLOWING when the first fix creates the user marker.
                        LocationButtonState.DISABLED -> {
                            checkLocationPermission()
                        }
                        // Stops location updates and removes the user marker.
                        LocationButtonState.TRACKING_AND_FOLLOWING -> {
                            b.tag = LocationButtonState.DISABLED
                            b.setImageResource(R.drawable.ic_btn_near_line)
                            stopListeningLocationUpdates()
                        }
                        // Returns to follow mode and recentres on the user marker with zoom.
                        LocationButtonState.TRACKING_AT_BACKGROUND -> {
                            b.tag = LocationButtonState.TRACKING_AND_FOLLOWING
                            b.setImageResource(R.drawable.ic_btn_near_me)
                            updateMyLocationMarker()
                        }
                    }
                }
                // Pushes the layer picker on the router of the grandparent controller when there
                // is one, otherwise on the parent's, with this controller as its listener.
                mapLayersButton.setOnClickListener {
                    (parentController?.parentController ?: parentController)?.let {
                        (it.router)?.pushController(RouterTransaction.with(MapLayersController(currentMapLayer, this@BaseMapController))
                            .pushChangeHandler(FadeChangeHandler(false)).popChangeHandler(FadeChangeHandler(true)))
                    }
                }
            }
            // Stores this controller's id in the companion object, where it is shared by every
            // instance.
            instance = instanceId
            needUpdate = true
        }
    }

    // Only saves the chosen layer through the presenter; the map is not touched here.
    override fun layerChanged(currentLayer: Int) {
        presenter.changeMapLayerSettings(currentLayer)
    }

    // Active: forces a rebuild on the next settings load, reloads settings, and resumes location
    // updates unless the button is DISABLED. Inactive: drops the presenter's subscriptions and
    // location updates.
    override fun update(isActive: Boolean) {
        if (isActive) {
            needUpdate = true
            presenter?.loadSettings(isNotificationsMap, isGeofenceMap)
            if (locationTrackingIsActive()) {
                presenter.startLocationUpdate()
            }
        } else {
            presenter.unsubscribeFromUpdates()
            presenter.stopLocationUpdate()
        }
    }

    override fun onSettingsLoaded(settings: Settings) {
        // Hides geofences that settings have turned off, unless they are forced on.
        if (!forceShowGeoFences && showGeoFences && !settings.isShowGeofences) {
            appMap?.hideGeoFences()
        }
        baseUrl = settings.baseUrl
        showZoomButton = settings.isShowZoomButton
        // A difference in session, user, clustering, icon or name display, traffic or map layer
        // marks the map for a rebuild.
        if (firstInit || sid != settings.sessionId || userId != settings.userId || isClustering !=
            settings.isClustering || isUseIcon != settings.isUseIcon || isUseUnitName != settings.isUseUnitName || showTraffic
                != settings.isUseGoogleTraffic || currentMapLayer != settings.currentMapLayer) {
            needUpdate = true
        }
        sid = settings.sessionId
        userId = settings.userId
        // Without a rebuild, geofences that were just turned on are drawn directly. With a
        // rebuild, the map-ready callback draws them.
        if (!needUpdate && showGeoFences != settings.isShowGeofences && settings.isShowGeofences) {
            showGeofences(sid)
        }
        showGeoFences = settings.isShowGeofences
        if (needUpdate) {
            // A layer switch keeps the current camera and padding, so the new map restores them
            // once it is ready.
            if (currentMapLayer != settings.currentMapLayer) {
                mapCameraPosition = appMap?.getCameraPosition()
                topBottomPadding = currentTopBottomPadding
            }
            currentMapLayer = settings.currentMapLayer
            // Layers outside 1..4 and 11..13, and the Yandex layer while that feature is off, fall
            // back to the default layer for the platform map type. For example, -1 becomes
            // GOOGLE_MAPS when getMapType returns MAP_GOOGLE, and JALBERIX_MAPS otherwise.
            if (currentMapLayer !in 1..4 && currentMapLayer !in 11..13 ||
                currentMapLayer == MapLayers.Layers.YANDEX.layer && !Features.isNeedShowYandexMap()) {
                currentMapLayer = if (getMapType(activity!!) == BaseMapController.Companion.MapType.MAP_GOOGLE)
                    MapLayers.Layers.GOOGLE_MAPS.layer
                else
                    MapLayers.Layers.JALBERIX_MAPS.layer
            }
            // Only the Yandex layer uses the Yandex implementation; every other layer uses
            // getMapType.
            val mapLayers: MapType = if(currentMapLayer == MapLayers.Layers.YANDEX.layer && Features.isNeedShowYandexMap())
                MapType.MAP_YANDEX
            else getMapType(activity!!)
            initMap(mapLayers, currentMapLayer)
            firstInit = false
            isClustering = settings.isClustering
            isUseIcon = settings.isUseIcon
            isUseUnitName = settings.isUseUnitName
            showTraffic = settings.isUseGoogleTraffic
        }
        // Cleared on every call, so only a later change or update(true) triggers the next rebuild.
        needUpdate = false
    }

    override fun centerOnGreenwich() {
        appMap?.centerOnGreenwich()
    }

    // Confirming the dialog asks the presenter to change the clustering setting.
    override fun showTooManyUnitsDialog() {
        showOkDialog(activity!!, getActivity()?.getString(R.string.grouping_will_be_turned_on)) {
            presenter.changeClusteringSettings()
        }
    }

    companion object {
        /**
         * One value shared by all instances; onCreateView overwrites it with the latest
         * instanceId.
         */
        var instance: String = ""

        /**
         * Request code matched again in onRequestPermissionsResult.
         */
        const val PERMISSION_ACCESS_FINE_LOCATION = 115
        /**
         * Returns MAP_GOOGLE only when Features.isOwnGoogleServices() is true, and MAP_VTM
         * otherwise.
         */
        fun getMapType(context: Context): MapType {
            return if ("GoogleMaps" == "Mapbox" || "GoogleMaps" == "VTM") {
                MapType.MAP_VTM
            } else {
                if (Features.isOwnGoogleServices())
                    MapType.MAP_GOOGLE
                else
                    MapType.MAP_VTM
            }
        }

        enum class MapType {
            MAP_GOOGLE,
            MAP_VTM,
            MAP_YANDEX
        }
    }

    // Releases the map and cluster manager together with the view. Callbacks are detached before
    // destroy, and both references are dropped, so later calls through them become no-ops.
    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        appMap?.cancelAsyncCacheInit()
        appMap = null
        clusterManager?.setCallbacks(null)
        clusterManager?.destroy()
        clusterManager = null
    }

    private fun showGeofences(sid: String) {
        appMap?.showGeoFences(baseUrl, sid)
    }

    // False before the first initMap and after onDestroyView.
    val isAppMapInitialized: Boolean
        get() = appMap != null

    fun updateGeoFencesLayer() {
        appMap?.updateGeoFencesLayer(baseUrl, sid)
    }

    fun setMinMaxZoom(minZoom: Int, maxZoom: Int) {
        appMap?.setMinMaxZoom(minZoom, maxZoom)
    }

    // Builds or reuses the child map controller in the R.id.map container, always under the tag
    // GOOGLE_MAP whatever the type. It then wires listeners and a new ClusterManager. Requires a
    // view and an applicationContext.
    fun initMap(mapType: MapType = MapType.MAP_GOOGLE, mapLayer: Int = 0) {
        // The previous map and cluster manager are dropped before anything new is created.
        appMap = null
        clusterManager?.destroy()
        clusterManager = null
        val mapRouter = getChildRouter(view!!.findViewById(R.id.map))
        // With no root yet, a new controller of the requested type becomes the root.
        if (!mapRouter.hasRootController()) {
             when(mapType) {
                MapType.MAP_GOOGLE ->{
                    appMap = GoogleMapController()
                }MapType.MAP_VTM ->{
                    appMap = VtmMapController()
                }MapType.MAP_YANDEX ->{
                    appMap = YandexMapController()
                }
            }
            mapRouter.setRoot(
                RouterTransaction.with(appMap as Controller)
                    .tag("GOOGLE_MAP")
            )
        } else {
            // Otherwise the tagged root is reused if it has the requested type. The safe cast
            // gives null for a different type, and the next check then replaces it as it would a
            // detached one.
            appMap =  when(mapType) {
                MapType.MAP_GOOGLE -> mapRouter.getControllerWithTag("GOOGLE_MAP") as? GoogleMapController
                MapType.MAP_VTM -> mapRouter.getControllerWithTag("GOOGLE_MAP") as? VtmMapController
                MapType.MAP_YANDEX -> mapRouter.getControllerWithTag("GOOGLE_MAP") as? YandexMapController
            }

            // A map controller without an attached view is replaced by a new one
            if ((appMap as Controller?)?.view?.parent == null) {
                appMap =  when(mapType) {
                    MapType.MAP_GOOGLE ->{
                       GoogleMapController()
                    }MapType.MAP_VTM ->{
                    VtmMapController()
                }MapType.MAP_YANDEX ->{
                    YandexMapController()
                }
                }
                mapRouter.setRoot(RouterTransaction.with(appMap as Controller).tag("GOOGLE_MAP"))
            } else {
                // For a reused, attached map, the ready callback is invoked by hand after 10 ms,
                // by which time the listener assigned below is in place.
                view!!.postDelayed({
                    (appMap as? AppMap)?.onMapReadyListener?.onMapReady()
                }, 10)
            }
        }
        // Every step from here on needs appMap to be non-null; the `!!` throws otherwise.
        view!!.scaleLine.registerMap(appMap!!)
        appMap!!.setShowUnitsName(isUseUnitName)
        // Applies, in order, all state kept while the map was not ready: zoom range, layer, the
        // outer ready listener, saved padding, traffic, geofences, user marker and saved camera.
        appMap!!.onMapReadyListener = (object : OnMapReadyListener {
            override fun onMapReady() {
                mapReady = true
                // The minimum zoom is fixed at 3; the maximum depends on the layer.
                setMinMaxZoom(3, MapLayers.getZoomMax(MapLayers.fromInt(mapLayer)))

                // firstInit is read when the callback runs, not when initMap was called.
                changeMapLayer(MapLayers.fromInt(mapLayer), firstInit)
                onMapReadyListener?.onMapReady()
                if (topBottomPadding != null) {
                    setMapPadding(0, topBottomPadding!!.first, 0, topBottomPadding!!.second)
                    topBottomPadding = null
                }
                appMap?.showTraffic(showTraffic && !temporaryDisableTraffic)

                if (showGeoFences || forceShowGeoFences) {
                    showGeofences(sid)
                } else {
                    appMap?.hideGeoFences()
                }

                // A marker left from an earlier map is removed and its reference dropped before a
                // new one is made.
                if (myLocationMarker != null && appMap != null) {
                    appMap?.removeUnitMarker(myLocationMarker!!)
                    myLocationMarker = null
                }

                // When tracking, a new user marker is created. In follow mode the camera centres
                // on it; otherwise only its position is updated. Any exception is printed and
                // skipped.
                if (locationTrackingIsActive()) {
                    try {
                        if (currentLocation != null && appMap != null) {
                            val bitmap = applicationContext!!.vectorDrawableToBitmap(R.drawable.ic_me_map)
                            myLocationMarker = appMap?.createUserMarker(currentLocation!!, bitmap)
                            if (view?.targetImageView?.tag == LocationButtonState.TRACKING_AND_FOLLOWING) {
                                appMap?.centerOnUserMarker(myLocationMarker!!, true)
                                temporaryDisableTraffic = false
                            } else {
                                myLocationMarker = appMap?.updateUserPosition(myLocationMarker!!, currentLocation!!)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
                mapCameraPosition?.let {
                    appMap?.setMapCameraPosition(it)
                    mapCameraPosition = null
                }
            }
        })
        appMap?.run {
            onMarkerClickListener = this@BaseMapController.onMarkerClickListener
            onMapUpdateListener = this@BaseMapController.onMapUpdateListener
            onMapClickListener = this@BaseMapController.onMapClickListener
            onMapLongClickListener = this@BaseMapController.onMapLongClickListener
            onMapMovedByGestureListener = this@BaseMapController.onMapMovedByGestureListener
            // On each camera change, updates the zoom button states, redraws a visible scale line
            // and checks whether the user marker has left the middle of the screen.
            onCameraChangeListener = (object : OnCameraChangeListener {
                override fun onCameraChangeListener(lat: Double, lon: Double, zoom: Float, bearing: Float) {
                    cameraChangeListener?.onCameraChangeListener(lat, lon, zoom, bearing)
                    if ((appMap != null)) {
                        // Zoom buttons drop to alpha 0.3 and are disabled at the zoom limits; for
                        // example, at maximum zoom the plus button is disabled.
                        setEnabled(view?.plusImageView!!, (zoom < appMap!!.getMaxZoomLevel()))
                        setEnabled(view?.minesImageView!!, (zoom > appMap!!.getMinZoomLevel()))
                        if(view?.scaleLine != null) {
                            if (view?.scaleLine!! != null && view?.scaleLine!!.visibility == View.VISIBLE) {
                                view?.scaleLine!!.invalidate()
                            }
                        }
                        if (currentLocation != null) {
                            // Only in follow mode: when the user marker lies outside the central
                            // rectangle, the button switches to TRACKING_AT_BACKGROUND, so later
                            // fixes stop recentring.
                            if (view?.targetImageView?.tag as LocationButtonState == LocationButtonState.TRACKING_AND_FOLLOWING && myLocationMarker != null) {
                                val center: Point? = appMap?.toScreenLocation(myLocationMarker!!.latitude, myLocationMarker!!.longitude)
                                val bounds: GeoRect = appMap!!.getVisibleRegion()
                                val sw: Point? = appMap?.toScreenLocation(bounds.southwest.latitude,
                                    bounds.southwest.longitude)
                                val ne: Point? = appMap?.toScreenLocation(bounds.northeast.latitude,
                                    bounds.northeast.longitude)
                                // The screen rectangle is built from the south-west corner (left,
                                // bottom) and the north-east corner (right, top).
                                val visibleRect = RectF(sw!!.x.toFloat(), ne!!.y.toFloat(), ne.x.toFloat(), sw.y.toFloat())
                                // For a 1000x2000 px visible area, deltaX is 300 and deltaY is
                                // 600, so rectForCompare spans 350..650 horizontally and 700..1300
                                // vertically.
                                val deltaX = visibleRect.width() * 0.3f
                                val deltaY = visibleRect.height() * 0.3f
                                // Central part of the visible area, 30% of its size, rotated with the map
                                val rectForCompare = RectF(visibleRect.left + (visibleRect.width() - deltaX) / 2,
                                    visibleRect.top + (visibleRect.height() - deltaY) / 2,
                                    visibleRect.right - (visibleRect.width() - deltaX) / 2,
                                    visibleRect.bottom - (visibleRect.height() - deltaY) / 2)
                                val bearingMatrix = Matrix()
                                // mapRect stores the bounding box of the rotated rectangle. For
                                // example, 300x600 rotated by 90 degrees becomes 600x300, and at
                                // 45 degrees the box is larger than the original.
                                bearingMatrix.setRotate(
                                    appMap!!.getCameraPosition().bearing, rectForCompare.centerX(), rectForCompare.centerY()
                                )
                                bearingMatrix.mapRect(rectForCompare)
                                if (!rectForCompare.contains(center!!.x.toFloat(), center.y.toFloat())) {
                                    view?.targetImageView?.setImageResource(R.drawable.ic_btn_location)
                                    view?.targetImageView?.tag = LocationButtonState.TRACKING_AT_BACKGROUND
                                }
                            }

                        }
                    }
                }
            })
        }
        // A fresh icon generator and cluster manager are bound to the new map. Unlike the listener
        // copied onto appMap above, these callbacks read onMarkerClickListener on every click and
        // report each click as handled.
        iconGenerator = ClusterIconGenerator(applicationContext!!)
        clusterManager = ClusterManager(appMap!!)
        clusterManager?.setIconGenerator(iconGenerator!!)
        clusterManager?.setCallbacks(object : ClusterManager.Callbacks<UnitMarker> {
            override fun onClusterClick(cluster: Cluster<UnitMarker>): Boolean {
                onMarkerClickListener.onMarkerClick(cluster)
                return true
            }

            override fun onClusterItemClick(clusterItem: UnitMarker): Boolean {
                onMarkerClickListener.onMarkerClick(clusterItem)
                return true
            }

        }
        )
        // Taps on the root view go to whatever onMapClickListener holds at tap time.
        view!!.setOnClickListener { onMapClickListener?.onMapClick() }
    }

    fun setCameraPosition(cameraPosition: MapCameraPosition) {
        appMap?.setMapCameraPosition(cameraPosition)
    }

    // True for either tracking state. False for DISABLED, or when there is no view or no tag.
    private fun locationTrackingIsActive(): Boolean {
        if (view?.targetImageView != null && view?.targetImageView?.tag is LocationButtonState && view?.targetImageView?.tag !== LocationButtonState
                .DISABLED) {
            return true
        } else {
            return false
        }
    }

    private fun setEnabled(view: View, enabled: Boolean) {
        // Disabled buttons stay on screen at 30% opacity.
        view.alpha = if (enabled) 1f else 0.3f
        view.isEnabled = enabled
    }

    fun centerOnUnitMarkers(unitMarkers: List<UnitMarker>) {
        // An empty list leaves the camera unchanged.
        if (unitMarkers.isEmpty())
            return
        appMap?.centerOnUnitMarkers(unitMarkers)
    }

    // Arguments come longitude first, while Position takes latitude first.
    fun centerOn(minLongitude: Double, minLatitude: Double, maxLongitude: Double, maxLatitude: Double,
                 padding: Int) {
        centerOn(GeoRect(Position(minLatitude, minLongitude), Position(maxLatitude, maxLongitude)), padding)
    }

    fun centerOn(geoRect: GeoRect, padding: Int) {
        // Centring is skipped when half of the height left after padding does not exceed twice
        // center_on_map_padding. For example, with a 48 px dimension, the remaining height must be
        // at least 194 px.
        val height = view!!.height - (currentTopBottomPadding?.first ?: 0) - (currentTopBottomPadding?.second ?: 0)
        if ((height) / 2 <= resources!!.getDimension(R.dimen
                .center_on_map_padding).toInt() * 2) {
            return
        }
        appMap?.centerOn(geoRect, padding)
    }

    fun centerOnUnitMarker(unitMarker: UnitMarker, withZoom: Boolean = true) {
        // Centring with zoom on a unit while following the user first drops to
        // TRACKING_AT_BACKGROUND, so the check below does not return early.
        if (currentLocation != null && view?.targetImageView?.tag as LocationButtonState === LocationButtonState
                .TRACKING_AND_FOLLOWING && myLocationMarker != null && withZoom) {
            view?.targetImageView?.setImageResource(R.drawable.ic_btn_location)
            view?.targetImageView?.tag = LocationButtonState.TRACKING_AT_BACKGROUND
        }
        // Still following, for example when withZoom is false, means the camera stays on the user
        // and nothing else happens.
        if (view?.targetImageView?.tag != null && view?.targetImageView?.tag is LocationButtonState && view?.targetImageView?.tag == LocationButtonState.TRACKING_AND_FOLLOWING)
            return
        appMap?.centerOnUnitMarker(unitMarker, withZoom)
        // The address line follows only the active unit, and only when address display is on.
        if (unitMarker.isActive && isShowCurrentUnitAddress) {
            view?.address?.setPosition(unitMarker.latitude, unitMarker.longitude, true)
        }
    }

    // Returns null for a unit without a position or when no map exists.
    fun createUnitMarker(unit: UnitModel, isActive: Boolean = false): UnitMarker? {
        if (unit.position != null) {
            return appMap?.createUnitMarker(unit, isActive)
        }
        return null
    }

    fun addUnitMarker(unitMarker: UnitMarker) {
        // Goes through the cluster manager rather than the map, so the marker takes part in
        // clustering.
        clusterManager?.setItems(listOf(unitMarker))
    }

    fun updateUnitMarker(unitMarker: UnitMarker) {
        clusterManager?.updateItems(listOf(unitMarker))
    }

    // Also clears temporaryDisableTraffic, but the traffic layer itself is not redrawn here.
    fun addUnitMarkers(unitMarkers: List<UnitMarker>) {
        clusterManager?.setItems(unitMarkers)
        temporaryDisableTraffic = false
    }

    fun updateUnitMarkers(unitMarkers: List<UnitMarker>) {
        clusterManager?.updateItems(unitMarkers)
        temporaryDisableTraffic = false
    }

    private fun checkLocationPermission() {
        activity?.let {
            // On API 23 and later the coarse permission is checked, but the fine one is requested.
            // The request result arrives in onRequestPermissionsResult under
            // PERMISSION_ACCESS_FINE_LOCATION (asked through the controller, which the result is
            // routed back to).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(it, Manifest
                    .permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission
                    .ACCESS_FINE_LOCATION), PERMISSION_ACCESS_FINE_LOCATION)
            } else {
                startListeningLocationUpdates()
            }
        }
    }

    fun changeMapLayer(layer: MapLayers.Layers, clear: Boolean = false) {
        // clear is passed through to the map; onMapReady uses firstInit for it.
        appMap?.initMapLayer(layer, baseUrl, sid, userId, clear)
    }

    // Moves the bottom controls by the padding, hides the zoom control when the bottom padding
    // reaches the free height, and records top and bottom for centring. For example, a 1000 px
    // view with a 200 px zoom control and 100 px top controls leaves 700, so b = 700 hides the
    // zoom control.
    fun setMapPadding(l: Int, t: Int, r: Int, b: Int, isNeedCenter: Boolean = false) {
        if (view == null || appMap == null) {
            return
        }
        val height = view!!.height - view!!.zoom_control!!.height - view!!.top_controls!!.height
        (view?.findViewById<RelativeLayout>(R.id.bottomControls)?.layoutParams as FrameLayout.LayoutParams)
            .setMargins(l, t, r, b)
        if (b < height) {
            if (showZoomButton && !disableZoomButton) {
                view?.run {
                    zoom_control?.visible()
                }
            }
        } else {
            view?.run {
                zoom_control?.invisible()
            }
        }
        appMap?.setMapPadding(l, t, r, b, isNeedCenter)
        view!!.requestLayout()
        currentTopBottomPadding = Pair(t, b)
    }

    fun createEventMarker(e: UnitEvent) : EventMarker? {
        // Trip and total events need a non-empty track; otherwise no marker is made. Other event
        // types go straight to the map.
        if (e.type == EventType.TRIP.value || e.type == EventType.TOTAL.value) {
            if (e.track.isNullOrEmpty()) return null
        }
        return appMap?.createEventMarker(e)
    }

    fun fromScreenLocation(x: Float, y: Float): Position? {
        return appMap?.fromScreenLocation(x, y)
    }

    // Hides the compass and hands an empty list to the cluster manager before showing the event.
    // An event with a route turns traffic off until removeEventMarker or the next marker update.
    fun addEventMarker(eventMarker: EventMarker) {
        hideCompass()
        clusterManager?.setItems(listOf())
        appMap?.addEventMarker(eventMarker)
        temporaryDisableTraffic = if (eventMarker.data.route != null) {
            appMap?.showTraffic(false)
            true
        } else {
            appMap?.showTraffic(showTraffic)
            false
        }

    }

    fun centerOnEventMarker(eventMarker: EventMarker) {
        // Leaves follow mode first, then applies the same minimum-height rule as centerOn.
        if (currentLocation != null && view?.targetImageView?.tag as LocationButtonState === LocationButtonState
                .TRACKING_AND_FOLLOWING && myLocationMarker != null) {
            view?.targetImageView?.setImageResource(R.drawable.ic_btn_location)
            view?.targetImageView?.tag = LocationButtonState.TRACKING_AT_BACKGROUND
        }
        val height = view?.height!! - (currentTopBottomPadding?.first ?: 0) - (currentTopBottomPadding?.second ?: 0)
        if ((height)/2 <= resources!!.getDimension(R.dimen.center_on_map_padding).toInt() * 2) {
            return
        }
        appMap?.centerOnEventMarker(eventMarker)
    }

    fun removeEventMarker(em: EventMarker) {
        // Restores traffic to the user's choice after a route may have hidden it.
        appMap?.removeEventMarker(em)
        appMap?.showTraffic(showTraffic)
        temporaryDisableTraffic = false
    }
    private fun startListeningLocationUpdates() {
        presenter.startLocationUpdate()
    }

    // Each fix moves the user marker without changing the zoom.
    override fun onLocationLoaded(location: Location) {
        currentLocation = location
        updateMyLocationMarker(false)

    }

    // With a location and a map, the first fix creates the marker, switches to follow mode and
    // centres with zoom. Later fixes move the marker and recentre only in follow mode. Without a
    // location or map nothing happens; exceptions are printed and skipped.
    private fun updateMyLocationMarker(withZoom: Boolean = true) {
        try {
            currentLocation?.run {
                appMap?.let {
                    if (myLocationMarker == null) {
                        view?.targetImageView?.tag = LocationButtonState.TRACKING_AND_FOLLOWING
                        view?.targetImageView?.setImageResource(R.drawable.ic_btn_near_me)
                        val bitmap = applicationContext!!.vectorDrawableToBitmap(R.drawable.ic_me_map)
                        myLocationMarker = appMap?.createUserMarker(currentLocation!!, bitmap)
                        appMap?.centerOnUserMarker(myLocationMarker!!, true)
                        temporaryDisableTraffic = false
                    } else {
                        myLocationMarker = appMap?.updateUserPosition(myLocationMarker!!, currentLocation!!)
                        if (view?.targetImageView != null && view?.targetImageView?.tag != null &&
                            view?.targetImageView?.tag is LocationButtonState && view?.targetImageView?.tag === LocationButtonState
                                .TRACKING_AND_FOLLOWING) {
                            appMap?.centerOnUserMarker(myLocationMarker!!, withZoom)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // The user marker is removed only when a map exists; otherwise the reference is kept.
    private fun stopListeningLocationUpdates() {
        presenter.stopLocationUpdate()
        myLocationMarker?.let {
            appMap?.run {
                appMap?.removeUnitMarker(it)
                myLocationMarker = null
            }
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults:
    IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PERMISSION_ACCESS_FINE_LOCATION -> {
                // Updates start only when the first result is granted. On a denial or an empty
                // result the button stays DISABLED.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startListeningLocationUpdates()
                }
            }
        }
    }

    override fun showMapLongClickDialog(lat: Double, lon: Double, name: Int) {
        // Item 0 opens geofence creation, and item 1 opens the navigation app chooser for the
        // pressed point.
        MaterialAlertDialogBuilder(activity!!)
            .setItems(R.array.map_long_tap_items) { _, which ->
                when (which) {
                    0 -> presenter.goToCreateGeoFence()
                    1 -> presenter.goToNavigationAppsChooser(lat, lon, name)
                }

            }.show()
    }

    // Rotates the icon to 360 minus the bearing with zero duration, so it counters the camera
    // rotation; for example, a bearing of 90 gives 270 degrees.
    private fun showCompass(cameraPosition: MapCameraPosition) {
        view?.run {
            compassImageView?.show()
            ViewCompat.animate(compassImageView!!)
                .rotation(360f - cameraPosition.bearing)
                .withLayer()
                .setDuration(0)
                .setInterpolator(LinearInterpolator())
                .start()
        }
    }

    private fun hideCompass() {
        view?.run {
            if (compassImageView != null) {
                compassImageView.hide()
            }
        }
        // Also stops the compass loop by dropping its pending messages.
        baseMapControllerHandler.removeMessages(BaseMapControllerHandler.UPDATE_COMPASS)
    }

    // Fades over 700 ms, and sets VISIBLE or INVISIBLE only when the fade ends.
    private fun showHideScaleLine(show: Boolean) {
        view?.run {
            scaleLine?.animate()?.setDuration(700)?.alpha(if (show) 1f else 0f)?.setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    view?.scaleLine?.visibility = if (show) View.VISIBLE else View.INVISIBLE
                }
            })
        }
    }

    // Kept in the tag of targetImageView and compared with both == and ===, which match for enum
    // constants.
    private enum class LocationButtonState {
        DISABLED, TRACKING_AND_FOLLOWING, TRACKING_AT_BACKGROUND
    }

    // Runs on the looper of the thread that created the controller; messages do nothing once the
    // controller has been collected.
    class BaseMapControllerHandler(private val controllerReference: WeakReference<BaseMapController>) :
        Handler() {

        override fun handleMessage(msg: Message) {
            controllerReference.get()?.let<BaseMapController, Unit> { controller ->
                when (msg.what) {
                    // Scale-line loop. Before the first touch nothing happens. For a touch at time
                    // t, the line shows at t+200 ms, is checked every second, and is faded out at
                    // the first check more than 5000 ms after t, around t+5200 ms.
                    UPDATE_SCALE_LINE -> {
                        controller.view?.scaleLine?.let {
                            if (controller.lastMapTouchTime > 0) {
                                if (System.currentTimeMillis() - controller.lastMapTouchTime > SCALE_LINE_SHOW_TIME_MILLIS) {
                                    controller.showHideScaleLine(false)
                                    removeMessages(UPDATE_SCALE_LINE)
                                } else {
                                    if (it.visibility != View.VISIBLE) {
                                        controller.showHideScaleLine(true)
                                    }
                                    sendEmptyMessageDelayed(UPDATE_SCALE_LINE, 1000)
                                }
                            }
                        }
                    }
                    // Compass loop: while the bearing is non-zero, the icon is rotated again every
                    // 10 ms; at 0 it is hidden, which also clears pending compass messages.
                    UPDATE_COMPASS -> {
                        if (controller.appMap != null) {
                            controller.view?.compassImageView?.let {
                                val cameraPosition = controller.appMap?.getCameraPosition()
                                if (cameraPosition != null) {
                                    var bearing = cameraPosition.bearing
                                    if (bearing != 0f) {
                                        controller.showCompass(cameraPosition)
                                        sendEmptyMessageDelayed(UPDATE_COMPASS, 10)
                                    } else {
                                        controller.hideCompass()
                                    }
                                }
                            }
                        }
                    }

                }

            }

        }

        companion object {
            const val UPDATE_SCALE_LINE = 0
            const val UPDATE_COMPASS = 1
            /**
             * How long the scale line stays up after the last touch.
             */
            private const val SCALE_LINE_SHOW_TIME_MILLIS = 5000
        }
    }

    // Throws when no map exists, because the null camera position is unwrapped with `!!`.
    fun getMapCenter() : Pair<Double, Double> {
        return appMap?.getCameraPosition().let { it!!.latitude to it.longitude }
    }
}
