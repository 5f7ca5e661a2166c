/*
 * Shows one unit camera's live stream full screen with a small draggable map of the unit laid over
 * it. Both constructors put camera, link, unit, channel and map settings into args, so the Bundle
 * constructor can rebuild the controller. onCreateView wires the buttons and starts playback
 * unless the stream was stopped. The map is built from onNewViewStateInstance or
 * onRestoreViewState: a delayed child map controller calls back onMapReady, which subscribes the
 * presenter, and the presenter then feeds onUpdateUnit. Tapping the video toggles the app bar and
 * footer, a main-thread Handler hides them after HIDE_CONTROLS_DELAY_MILLIS, and each toggle moves
 * the map to the top or bottom edge.
 */
package com.jalberix.wialon.presentation.video.unitvideo.livestream

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

import com.bluelinelabs.conductor.RouterTransaction
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.map.base.BaseMapController
import com.jalberix.wialon.presentation.map.base.OnMapReadyListener
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.animateIn
import com.jalberix.wialon.presentation.support.animateOut
import com.jalberix.wialon.presentation.support.dpToPx
import com.jalberix.wialon.presentation.support.getDimenPx
import com.jalberix.wialon.presentation.support.hideStatusBars
import com.jalberix.wialon.presentation.support.hideSystemBars
import com.jalberix.wialon.presentation.support.invisible
import com.jalberix.wialon.presentation.support.showSystemUI
import com.jalberix.wialon.presentation.support.visible

import kotlinx.android.synthetic.main.controller_fullscreen_video.view.*

class StreamingFullScreenController : BaseViewStateController<StreamingFullScreenContract.ContractView, StreamingFullScreenContract.Presenter, StreamingFullScreenState>, StreamingFullScreenContract.ContractView, OnMapReadyListener {

    // Bundle path used when the controller is recreated. It reads back what the other constructor,
    // onDetach and onSaveViewState wrote into args. A missing KEY_IS_STOPPED reads as false, so
    // playback starts.
    constructor(args: Bundle) : super(args) {
        camName = args.getString(KEY_CAMERA_NAME)
        streamLink = args.getString(KEY_STREAM_LINK)
        unitId = args.getLong(KEY_UNIT_ID)
        channelId = args.getInt(KEY_CHANNEL_ID)
        mapIsShown = args.getBoolean(KEY_SHOW_MAP)
        isStopped = args.getBoolean(KEY_IS_STOPPED)
    }

    // listener must be a LiveStreamController, otherwise the cast throws. Each value is mirrored
    // into args so the Bundle constructor can rebuild the same state.
    constructor(streamLink: String?, unitId: Long, channelId: Int, cameraName: String, showMap: Boolean, listener: VideoListener) : super() {
        targetController = listener as LiveStreamController
        this.streamLink = streamLink
        args.putString(KEY_STREAM_LINK, streamLink)
        this.camName = cameraName
        args.putString(KEY_CAMERA_NAME, cameraName)
        this.unitId = unitId
        args.putLong(KEY_UNIT_ID, unitId)
        this.channelId = channelId
        args.putInt(KEY_CHANNEL_ID, channelId)
        this.mapIsShown = showMap
        args.putBoolean(KEY_SHOW_MAP, showMap)
    }

    var unit: UnitModel? = null
    private var unitMapController: BaseMapController? = null
    // Offset between the map's position and the finger's raw screen coordinates, taken on
    // ACTION_DOWN and added back on each ACTION_MOVE so the map does not jump under the finger.
    var dX = 0f
    var dY = 0f
    var lastAction = 0
    private var camName: String? = ""
    private var channelId: Int? = 0
    private var unitId: Long? = 0L
    private var streamLink: String? = ""
    private var mapIsShown = true
    private var isControlsVisible = true
    // One main-thread handler, so a pending auto-hide can be cancelled with removeCallbacks before
    // it is posted again.
    private var hideControlsHandler = Handler(Looper.getMainLooper())
    private var isAnimating = false

    private var isStopped = false

    // Hides only when the app bar is still visible and no map drag is in progress, so a timer that
    // fires mid-drag leaves the layout alone.
    private val hideControlsRunnable = Runnable {
        if (isAnimating) return@Runnable
        view?.let {
            if (it.appBar?.isVisible == true && !isDragging) {
                hideControls()
            }
        }
    }

    interface VideoListener {
        fun videoStopped(isStopped: Boolean, chId: Int)
    }

    private var isDragging = false
    private var isMapReady = false

    override fun createViewState(): StreamingFullScreenState {
        return StreamingFullScreenState()
    }

    override fun createPresenter(): StreamingFullScreenPresenter {
        return component.streamingFullScreenPresenter
    }

    // Playback starts before the listeners are set, so the pause icon and the auto-hide timer are
    // already in place when the stream begins.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        return container._inflate(R.layout.controller_fullscreen_video).apply {
            if (!isStopped) startPlayback(this)
            setPlayButtonListener(this)
            setPauseButtonListener(this)
            setHideControlsListener(this)
            initToolbar(this)
        }
    }


    private fun initToolbar(view: View) {
        view.toolbar.title = camName

        view.appBar.bringToFront()
        view.toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }

    // The map snaps to the bottom edge if its centre lies in the lower half of mapBorder,
    // otherwise to the top, because the bars no longer take space. Example: border 1000 px high
    // with no bottom margin, map y 600 and height 200 gives centre 700 >= 500, so the map goes to
    // height minus 200.
    private fun hideControls() {
        view?.run {
            isControlsVisible = false
            appBar?.animateOut(ANIMATION_DURATION_MILLIS)
            footer?.animateOut(ANIMATION_DURATION_MILLIS)
            val mapMaxBorder = mapContainer.y + mapContainer.height / 2 >= (mapBorder.measuredHeight - (mapBorder.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin) / 2
            if (mapMaxBorder) {
                mapContainer.animate().y(height - mapContainer.height.toFloat()).setDuration(ANIMATION_DURATION_MILLIS).start()
                mapContainerClicker.animate().y(height - mapContainer.height.toFloat()).setDuration(ANIMATION_DURATION_MILLIS).start()
            } else {
                mapContainer.animate().y(0f).setDuration(ANIMATION_DURATION_MILLIS).start()
                mapContainerClicker.animate().y(0f).setDuration(ANIMATION_DURATION_MILLIS).start()
            }
        }
    }

    // Same top/bottom choice as hideControls, but the map keeps clear of the footer plus an 8 dp
    // gap. Example: root 1000 px, footer 100, map 200, 8 dp = 24 px gives y = 676 at the bottom,
    // or 124 at the top.
    private fun showControls() {
        view?.run {
            isControlsVisible = true
            appBar?.animateIn(ANIMATION_DURATION_MILLIS)
            footer?.animateIn(ANIMATION_DURATION_MILLIS)
            val mapMaxBorder = mapContainer.y + mapContainer.height / 2 >= (mapBorder.measuredHeight - (mapBorder.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin) / 2
            if (mapMaxBorder) {
                mapContainer.animate()
                    .y((height - footer.height).toFloat() - mapContainer.height - dpToPx(8.0f))
                    .setDuration(ANIMATION_DURATION_MILLIS).start()
                mapContainerClicker.animate()
                    .y((height - footer.height).toFloat() - mapContainer.height - dpToPx(8.0f))
                    .setDuration(ANIMATION_DURATION_MILLIS).start()
            } else {
                mapContainer.animate()
                    .y(footer.height.toFloat() + dpToPx(8.0f))
                    .setDuration(ANIMATION_DURATION_MILLIS).start()
                mapContainerClicker.animate()
                    .y(footer.height.toFloat() + dpToPx(8.0f))
                    .setDuration(ANIMATION_DURATION_MILLIS).start()
            }
        }
    }


    // Moves the map and its touch overlay together, so the overlay stays over the map. The
    // ACTION_UP callers pass a negative offset for the bottom corners and a positive one for the
    // top. The offset applies only while the controls show, which keeps the map off the footer.
    private fun animateMapTo(view: View, x: Float, y: Float, footerHeaderHeight: Int) {

        val correctY = if (isControlsVisible) y + footerHeaderHeight else y

        val set = AnimatorSet()
        val yAnim = ObjectAnimator.ofFloat(view.mapContainer, "translationY", view.mapContainer.y, correctY)
        val xAnim = ObjectAnimator.ofFloat(view.mapContainer, "translationX", view.mapContainer.x, x)
        val clickYAnim = ObjectAnimator.ofFloat(view.mapContainerClicker, "translationY", view.mapContainerClicker.y, correctY)
        val clickXAnim = ObjectAnimator.ofFloat(view.mapContainerClicker, "translationX", view.mapContainerClicker.x, x)

        set.playTogether(xAnim, yAnim, clickXAnim, clickYAnim)
        set.interpolator = LinearInterpolator()
        set.duration = ANIMATION_DURATION_MILLIS
        set.start()
    }

    private fun startHideControlsTimer() {
        hideControlsHandler.postDelayed(hideControlsRunnable, HIDE_CONTROLS_DELAY_MILLIS)
    }

    // The pending hide is cancelled first so an older timer cannot hide controls that were just
    // shown. A new timer starts only when the controls are being shown.
    private fun setHideControlsListener(view: View) {
        view.fullScreenStreamView.setOnClickListener {
            hideControlsHandler.removeCallbacks(hideControlsRunnable)
            if (isAnimating) return@setOnClickListener
            if (view.appBar.visibility == View.VISIBLE) {
                hideControls()
            } else {
                showControls()
                hideControlsHandler.postDelayed(hideControlsRunnable, HIDE_CONTROLS_DELAY_MILLIS)
            }
        }
    }

    // Shows the pause icon and sets isStopped to false before the stream starts. A blank or null
    // link means the stream view has to fetch one from the unit and channel ids.
    private fun startPlayback(view: View) {
        view.run {
            togglePlayButton(this, false)
            startHideControlsTimer()

            if (fullScreenStreamView != null) {
                if (streamLink.isNullOrBlank()) {
                    startStreamWithoutLink(view)
                } else {
                    startStreamWithLink(view)
                }
            }
        }
    }


    // The error callback runs handleError, which returns the UI to the stopped state.
    private fun startStreamWithoutLink(view: View) {
        view.fullScreenStreamView.getLinkAndStart(unitId!!, channelId!!) { errorMessage ->
            handleError(view, errorMessage)
        }
    }

    private fun startStreamWithLink(view: View) {
        view.fullScreenStreamView.startStream(streamLink!!, unitId, channelId) { errorMessage ->
            handleError(view, errorMessage)
        }
    }

    // Stops the stream, shows the play icon (which sets isStopped to true) and then shows the
    // message.
    private fun handleError(view: View, errorMessage: String) {
        with(view.fullScreenStreamView) {
            stopStream()
        }
        togglePlayButton(view, true)
        showErrorAlert(errorMessage)
    }


    // A dimmed icon tint means the map is shown and a white tint means it is hidden. The choice is
    // saved through the presenter per unit and channel, and also kept in mapIsShown for
    // onSaveViewState.
    private fun toggleMap(context: Context, show: Boolean) {
        view?.run {
            if (show) {
                mapIcon?.imageTintList = ContextCompat.getColorStateList(context, R.color.alpha_white_54)
                mapBorder?.animateIn(ANIMATION_DURATION_MILLIS / 2)
            } else {
                mapIcon?.imageTintList = ContextCompat.getColorStateList(context, R.color.white)
                mapBorder?.animateOut(ANIMATION_DURATION_MILLIS / 2)
            }
            saveMapVisibilitySetting(show)
        }
    }

    private fun saveMapVisibilitySetting(isVisible: Boolean) {
        presenter.saveMapSettingForCamera(isVisible, unitId!!, channelId!!)
        mapIsShown = isVisible
    }

    // Resuming always fetches a fresh link through getLinkAndStart rather than reusing streamLink.
    // Errors are handled inline in the same way as handleError.
    private fun setPlayButtonListener(view: View) {
        view.playIcon.setOnClickListener {
            togglePlayButton(view, false)
            view.pauseIcon.visible()
            view.fullScreenStreamView?.apply {
                getLinkAndStart(unitId!!, channelId!!) {
                    stopStream()
                    togglePlayButton(view, true)
                    showErrorAlert(it)
                }
            }
        }
    }

    // isPlay true means the play icon is offered, that is, the stream is stopped. isStopped
    // mirrors this and is what handleBack reports.
    internal fun togglePlayButton(view: View, isPlay: Boolean) {
        isStopped = if (isPlay) {
            view.pauseIcon?.invisible()
            view.playIcon?.visible()
            true
        } else {
            view.pauseIcon?.visible()
            view.playIcon?.invisible()
            false
        }
    }

    private fun setPauseButtonListener(view: View) {
        view.pauseIcon.setOnClickListener {
            view.fullScreenStreamView?.stopStream()
            togglePlayButton(view, true)
        }
    }

    // The close button only hides the map, while the icon toggles it based on mapBorder's current
    // visibility.
    private fun setMapClickListeners(view: View) {
        view.mapClose.setOnClickListener { toggleMap(it.context, false) }
        view.mapIcon.setOnClickListener {
            if (view.mapBorder?.isVisible == true) {
                toggleMap(it.context, false)
            } else {
                toggleMap(it.context, true)
            }
        }
    }

    // mapWidth is one third of the screen's longer side in both orientations; for example,
    // 1080x1920 portrait gives 640. x puts the map's right edge 16 dp inside the screen width.
    private fun initMap(view: View) {
        hideMapIfNeeded(view)

        val dm = Resources.getSystem().displayMetrics
        val mapWidth = if (resources!!.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dm.widthPixels / 3
        } else {
            dm.heightPixels / 3
        }

        // Both views get the clicker's LayoutParams object with the new width, so the overlay and
        // the map stay the same width.
        listOf(view.mapContainer, view.mapContainerClicker).forEach {
            it.x = (dm.widthPixels - dpToPx(8.0f) - dpToPx(8.0f)).toFloat() - mapWidth
            it.y = if (isControlsVisible) getDimenPx(activity!!, R.dimen.footer_size).toFloat() else 0f
            val params = view.mapContainerClicker.layoutParams
            params.width = mapWidth
            it.layoutParams = params
            it.clipToOutline = true
        }

        setMapTouchListener(view)
        setMapClickListeners(view)

        // The map controller is created one animation length later rather than at once.
        Handler(Looper.getMainLooper()).postDelayed({
            initMapController(view.mapContainer)
        }, ANIMATION_DURATION_MILLIS)

    }

    private fun initMapController(mapContainer: ViewGroup) {
        mapContainer.visible()

        // setPopsLastView(false) keeps back presses from popping the map as the child router's
        // last view. The map is then found again by its tag to configure it.
        getChildRouter(mapContainer).setPopsLastView(false).apply {
            setRoot(RouterTransaction.with(BaseMapController(false)).tag("UnitMapController"))
        }.run {
            (getControllerWithTag("UnitMapController") as BaseMapController).apply {
                disableZoomButton = true
                onMapLongClickListener = null
                onMapClickListener = null
                onMapReadyListener = this@StreamingFullScreenController
                unitMapController = this
            }
        }

        // A second delayed update runs after the child controller has been attached.
        Handler(Looper.getMainLooper()).postDelayed({
            unitMapController?.update(true)
        }, ANIMATION_DURATION_MILLIS)
    }

    // Bounds are recomputed on every event from mapBorder's current position and margins, so they
    // follow layout and rotation changes.
    private fun setMapTouchListener(view: View) {
        view.mapContainerClicker.setOnTouchListener { v, event ->
            val mapTopMargin = (view.mapBorder.layoutParams as ViewGroup.MarginLayoutParams).topMargin
            val minY = view.mapBorder.y - mapTopMargin
            val maxY = view.mapBorder.y + view.mapBorder.measuredHeight - (view.mapBorder.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin.toFloat() - v.measuredHeight
            val maxX = view.mapBorder.width.toFloat() - v.width
            val footerHeaderHeight = view.footer.height

            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    dX = v.x - event.rawX
                    dY = v.y - event.rawY
                    lastAction = MotionEvent.ACTION_DOWN
                    isDragging = true
                }
                MotionEvent.ACTION_MOVE -> {
                    var newY = event.rawY + dY
                    var newX = event.rawX + dX

                    // While the bars are visible, the footer height plus 8 dp is kept free at both
                    // the top and bottom limits.
                    val journeyInfoHeight = if (isControlsVisible) (footerHeaderHeight + dpToPx(8.0f)).toFloat() else 0f

                    if (newY < minY + journeyInfoHeight) {
                        newY = minY + journeyInfoHeight
                    } else if (newY > maxY - journeyInfoHeight) {
                        newY = maxY - journeyInfoHeight
                    }

                    // The horizontal clamp keeps the map between the left edge and maxX, the
                    // border width minus the map width.
                    if (newX < 0) {
                        newX = 0F
                    } else if (newX > maxX) {
                        newX = maxX
                    }
                    listOf(view.mapContainer, v).forEach {
                        it.translationY = newY
                        it.translationX = newX
                    }
                }
                MotionEvent.ACTION_UP -> {

                    // Snap the map to the corner nearest to where it was released
                    val isRight = (v.x + v.width / 2) >= (view.mapBorder.width - (view.mapBorder.layoutParams as ViewGroup.MarginLayoutParams).marginEnd) / 2
                    val isBottom = (v.y + v.height / 2) >= (view.mapBorder.measuredHeight - (view.mapBorder.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin) / 2

                    when {
                        // Bottom corners pass a negative offset and top corners a positive one, so
                        // with controls visible the map lands 8 dp clear of the bars.
                        isRight && isBottom -> animateMapTo(view, maxX, maxY, -footerHeaderHeight - dpToPx(8.0f))
                        isRight && !isBottom -> animateMapTo(view, maxX, minY, footerHeaderHeight + dpToPx(8.0f))
                        !isRight && isBottom -> animateMapTo(view, 0f, maxY, -footerHeaderHeight - dpToPx(8.0f))
                        !isRight && !isBottom -> animateMapTo(view, 0f, minY, footerHeaderHeight + dpToPx(8.0f))
                    }

                    isDragging = false

                    // The auto-hide restarts once the drag ends, since a timer that fired during
                    // the drag did nothing.
                    hideControlsHandler.postDelayed(hideControlsRunnable, HIDE_CONTROLS_DELAY_MILLIS)
                }
            }

            // Every touch event is consumed, so the map underneath gets no clicks or gestures.
            true
        }
    }

    // The map is made static and free of padding. Events are only subscribed once the map exists,
    // so onUpdateUnit has a map to draw on.
    override fun onMapReady() {
        unitMapController?.apply {
            mapEnable = false
            showNavButton = false
            setMapPadding(0, 0, 0, 0)
            isShowCurrentUnitAddress = true
        }
        isMapReady = true
        presenter.subscribeToEvents(unitId!!)
    }


    // Landscape hides all system bars, while portrait hides only the status bar. The sensor
    // orientation lets the screen rotate while this controller is shown.
    override fun onAttach(view: View) {
        super.onAttach(view)
        if (resources?.getBoolean(R.bool.is_landscape) == true) {
            hideSystemBars()
        } else {
            hideStatusBars()
        }
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }

    // Updates without a position are ignored. The first model is kept and later ones only change
    // its position, and each update adds a marker and recentres on it.
    override fun onUpdateUnit(unitModel: UnitModel) {
        if (unitModel.position == null) return

        if (unit == null)
            unit = unitModel
        else
            unit!!.position = unitModel.position

        unitMapController?.createUnitMarker(unit!!, true)?.apply {
            isActive = true
            unitMapController?.addUnitMarker(this)
            unitMapController?.centerOnUnitMarker(this, true)
        }
    }

    // Reports the stopped state and channel to the target controller, then hides the video, turns
    // off sensor rotation and brings the system UI back before leaving.
    override fun handleBack(): Boolean {
        channelId?.let {
            (targetController as VideoListener).videoStopped(isStopped, it)
        }
        view?.fullScreenStreamView?.visibility = View.GONE
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
        showSystemUI()
        return super.handleBack()
    }


    // Stores the stream view's current link in args so the restore path can start the same stream
    // again.
    override fun onDetach(view: View) {
        super.onDetach(view)
        val streamLink = view.fullScreenStreamView.streamLink
        args.putString(KEY_STREAM_LINK, streamLink)
    }

    // Path taken on first creation; a recreated view builds its map in onRestoreViewState instead.
    override fun onNewViewStateInstance() {
        view?.let { initMap(it) }
    }

    // Map and control visibility go into the view state, but the stopped flag goes into args,
    // because the Bundle constructor and onRestoreViewState read it from there.
    override fun onSaveViewState(view: View, outState: Bundle) {
        super.onSaveViewState(view, outState)
        outState.putBoolean(KEY_SHOW_MAP, mapIsShown)
        args.putBoolean(KEY_IS_STOPPED, view.fullScreenStreamView.isStopped())
        outState.putBoolean(KEY_CONTROLS_VISIBLE, view.appBar.isVisible)
    }

    // initMap runs hideMapIfNeeded before mapIsShown is restored, so hideMapIfNeeded is called
    // again once the saved value is in place.
    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)
        initMap(view)
        mapIsShown = savedViewState.getBoolean(KEY_SHOW_MAP, true)
        isStopped = args.getBoolean(KEY_IS_STOPPED)

        restoreFooterHeaderState(savedViewState, view)
        hideMapIfNeeded(view)
        streamLink = args.getString(KEY_STREAM_LINK)
        if (!isStopped) startPlayback(view)
    }

    // Controls count as visible when no saved value exists.
    private fun restoreFooterHeaderState(savedViewState: Bundle, view: View) {
        isControlsVisible = savedViewState.getBoolean(KEY_CONTROLS_VISIBLE, true)
        if (isControlsVisible) {
            view.appBar.visible()
            view.footer.visible()
        } else {
            view.appBar.invisible()
            view.footer.invisible()
        }
    }

    // Only hides; a shown map is left in its layout state.
    private fun hideMapIfNeeded(view: View) {
        if (!mapIsShown) {
            view.mapIcon?.imageTintList = ContextCompat.getColorStateList(activity!!, R.color.white)
            view.mapBorder?.invisible()
        }
    }

    companion object {
        const val KEY_CAMERA_NAME = "KEY_CAMERA_NAME"
        const val KEY_STREAM_LINK = "KEY_STREAM_LINK"
        const val KEY_UNIT_ID = "KEY_UNIT_ID"
        const val KEY_CHANNEL_ID = "KEY_CHANNEL_ID"
        const val KEY_SHOW_MAP = "KEY_SHOW_MAP"
        const val KEY_CONTROLS_VISIBLE = "KEY_CONTROLS_VISIBLE"
        const val KEY_IS_STOPPED = "KEY_IS_STOPPED"
        /**
         * Duration shared by control, map and stop-state transitions, and used as the delay before
         * the map controller is created.
         */
        const val ANIMATION_DURATION_MILLIS = 300L
        const val TOGGLE_MAP_ANIMATION_DURATION_MILLIS = 150L
        const val HIDE_CONTROLS_DELAY_MILLIS = 3500L
    }

}
