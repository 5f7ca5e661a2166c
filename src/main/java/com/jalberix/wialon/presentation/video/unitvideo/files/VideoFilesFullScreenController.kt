/*
 * Plays one recorded video file full screen, with a timeline, play and pause icons, a toolbar and
 * a small draggable map that follows the unit. The video view and the timeline move together:
 * pause and play act on both, dragging the timeline seeks the video, and each timeline step goes
 * to the presenter, whose unit updates come back through onUpdateUnit and are drawn on a child map
 * controller. Start-up picks one of three launch paths from the preview's progress and stopped
 * flag. A save and restore pair keeps the paused flag, progress and event time in args, and keeps
 * the map and bar visibility in the saved view state. The map's allowed area depends on whether
 * the bars are shown, so hiding or showing them also moves the map.
 */
package com.jalberix.wialon.presentation.video.unitvideo.files

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import com.bluelinelabs.conductor.RouterTransaction
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.TimelineSegmentDomain
import com.jalberix.wialon.domain.entities.VideoTimelineDomain
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.map.base.BaseMapController
import com.jalberix.wialon.presentation.map.base.OnMapReadyListener
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.model.VideoFilesModel
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.animateIn
import com.jalberix.wialon.presentation.support.animateOut
import com.jalberix.wialon.presentation.support.dpToPx
import com.jalberix.wialon.presentation.support.fitVideoCenterInside
import com.jalberix.wialon.presentation.support.getDimenPx
import com.jalberix.wialon.presentation.support.hideStatusBars
import com.jalberix.wialon.presentation.support.hideSystemBars
import com.jalberix.wialon.presentation.support.invisible
import com.jalberix.wialon.presentation.support.showSystemUI
import com.jalberix.wialon.presentation.support.visible
import kotlinx.android.synthetic.main.controller_fullscreen_video_files.view.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Acts both as its own contract view and as the map-ready listener for the child map controller it
 * hosts.
 */
class VideoFilesFullScreenController : BaseViewStateController<VideoFilesFullScreenContract.ContractView, VideoFilesFullScreenContract.Presenter, VideoFilesFullScreenState>, VideoFilesFullScreenContract.ContractView, OnMapReadyListener {

    /**
     * Recreation path: only the map flag is read back from args here; the rest of the playback
     * state is read in onRestoreViewState.
     */
    constructor(args: Bundle) : super(args) {
        showMap = args.getBoolean(KEY_SHOW_MAP)
    }

    /**
     * progress is the preview's timeline progress and previewVideoIsStopped is its paused state;
     * together they choose the launch path in onNewViewStateInstance. The map flag is also written
     * to args so the Bundle constructor can read it back.
     */
    constructor(videoFilesModel: VideoFilesModel, unitModel: UnitModel, showMap: Boolean, progress: Int, previewVideoIsStopped: Boolean) : super() {
        this.videoFilesModel = videoFilesModel
        this.unitModel = unitModel
        this.showMap = showMap
        this.timelineProgress = progress
        this.previewVideoIsStopped = previewVideoIsStopped
        this.args.putBoolean(KEY_SHOW_MAP, showMap)
    }

    private var videoFilesModel: VideoFilesModel? = null
    /**
     * Timeline progress at launch or at the last save, later passed to seekToProgress; zero means
     * play from the beginning.
     */
    private var timelineProgress = 0

    /**
     * Set only when initMapController runs after a delay, so it is null at first and every use
     * goes through a safe call.
     */
    private var unitMapController: BaseMapController? = null
    /**
     * Unit drawn on the map: the first update that has a position is kept, and later ones only
     * replace its position.
     */
    private var unit: UnitModel? = null
    var eventTime: Long? = null
    /**
     * Offset between the map's position and the raw touch point, taken on ACTION_DOWN so the map
     * keeps the point where it was grabbed while dragged.
     */
    private var dX = 0f
    private var dY = 0f
    private var lastAction = 0
    /**
     * True while playback is paused; set only through togglePlayButton, and read by the timeline
     * drag listener and when saving.
     */
    private var isPaused = false
    /**
     * Timeline time of the last drag end or playback step; saved into args.
     */
    private var timeToStart : Long = 0L
    private var isDragging = false
    private var isAnimating = false
    private var showMap = true
    /**
     * Whether the bars are shown; this shifts the map's allowed drag area and its snap targets.
     */
    private var isControlsVisible = true
    private var previewVideoIsStopped = true
    private var unitModel: UnitModel? = null

    override fun createViewState(): VideoFilesFullScreenState {
        return VideoFilesFullScreenState()
    }

    override fun createPresenter(): VideoFilesFullScreenPresenter {
        return component.videoFilesFullScreenPresenter
    }

    private fun initToolbar(view: View) {
        // Camera name comes from the unit's video settings, matched by the file's channel; with no
        // match the title falls back to the cam string plus the channel number.
        val sensor = unitModel?.videoSettings?.cameras?.find { it.id == videoFilesModel!!.channel }
        val title =
                sensor?.getValidName(activity!!)
                        ?: (view.context.getString(R.string.cam) + " " + (videoFilesModel!!.channel))
        val parsingFormat = "MMM dd, yyyy"
        val sdf = SimpleDateFormat(parsingFormat, Locale.getDefault())
        // The date is formatted in the server time zone when the unit has one, otherwise in the
        // device zone.
        unitModel!!.serverTimeZone?.let { sdf.timeZone = it }
        val time = videoFilesModel!!.eventTime
        // eventTime is in seconds, while Date takes milliseconds.
        val timeMs = time * 1000
        val dateTime = sdf.format(Date(timeMs))
        view.toolbar.title = "$title, $dateTime"
        view.appBar.bringToFront()
        view.toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
    }

    /**
     * Video and timeline are paused and resumed together so the timeline marker does not drift
     * from the picture.
     */
    private fun pauseVideo() {
        view?.videoView?.pause()
        view?.timelineView?.stopMoving()
    }

    private fun resumeVideo() {
        view?.videoView?.start()
        view?.timelineView?.startMoving()
    }

    private fun setVideoControlsListener(view: View) {
        view.pauseIcon.setOnClickListener {
            togglePlayButton(view, true)
            pauseVideo()
        }

        view.playIcon.setOnClickListener {
            togglePlayButton(view, false)
            resumeVideo()
        }

        // On drag end the timeline time becomes a video offset: eventTime is subtracted and
        // seconds are turned into milliseconds, so a drop at eventTime + 12 seeks to 12000 ms. The
        // timeline moves again only if the user had not paused.
        view.timelineView.onStopDragListener = {
            timeToStart = it
            view.videoView?.seekTo((it - videoFilesModel!!.eventTime - 0).toInt() * 1000)
            if (!isPaused) view.timelineView.startMoving()
        }

        // Each step's time goes to presenter.getPositionForVideo and is also recorded as the
        // restart point.
        view.timelineView.onPlaybackStepListener = {
            presenter?.getPositionForVideo(it)
            timeToStart = it
        }
        // At the end the player rewinds to its first millisecond and stays paused with the play
        // icon shown, ready to replay from eventTime.
        view.timelineView.onTimelineFinishListener = {
            timeToStart = videoFilesModel!!.eventTime
            pauseVideo()
            view.videoView?.seekTo(1)
            togglePlayButton(view, true)
        }
        view.timelineView.debounceFactor = 100
        // The timeline spans exactly the file: one segment from eventTime to eventTime + duration,
        // with times shown in the server zone.
        view.timelineView.setData(VideoTimelineDomain(
                updateTime = videoFilesModel!!.eventTime,
                startTime = videoFilesModel!!.eventTime,
                endTime = (videoFilesModel!!.eventTime + videoFilesModel!!.duration),
                timelineSegments = listOf(
                        TimelineSegmentDomain(
                            videoFilesModel!!.eventTime,
                            videoFilesModel!!.eventTime + videoFilesModel!!.duration
                        )
                )
        ).apply {
            timeZone = unitModel!!.serverTimeZone
        })
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        // Runs after super so the player is stopped and cleared while the view is being torn down.
        stopVideo()
    }

    private fun stopVideo() {
        // Everything goes through view?, so nothing happens once the view is gone; the error
        // listener is removed before the URI is cleared and playback is stopped.
        view?.apply {
            togglePlayButton(this, true)
            videoView?.setOnErrorListener(null)
            videoView.setVideoURI(null)
            videoView.stopPlayback()
            view?.progress?.visibility = View.GONE
        }
    }

    /**
     * The bars slide out, and the map no longer has to keep clear of them, so it snaps to the
     * screen edge of the half it sits in.
     */
    private fun hideControls() {
        view?.apply {
            isControlsVisible = false
            appBar?.animateOut(ANIMATION_DURATION_MILLIS)
            footer?.animateOut(ANIMATION_DURATION_MILLIS)
            timelineView?.animateOut(ANIMATION_DURATION_MILLIS)

            val layoutParams = mapBorder.layoutParams as ViewGroup.MarginLayoutParams
            // The map's center is compared with half of the border height minus its bottom margin.
            // With a 1000 px border, margin 0, map y 600 and height 200, the center is at 700,
            // which is ≥ 500, so the map goes to the bottom edge.
            if (mapContainer.y + mapContainer.height / 2 >= ((mapBorder.measuredHeight - layoutParams.bottomMargin) / 2)) {
                animateMapContainerY((height - mapContainer.height).toFloat())
            } else {
                animateMapContainerY(0f)
            }
        }
    }

    /**
     * The map container and mapContainerClicker, which takes the drag touches, are moved in step
     * so they stay aligned.
     */
    private fun animateMapContainerY(y: Float) {
        view?.apply {
            mapContainer.animate().y(y).setDuration(ANIMATION_DURATION_MILLIS).start()
            mapContainerClicker.animate().y(y).setDuration(ANIMATION_DURATION_MILLIS).start()
        }
    }

    /**
     * The bars slide back in, and the map moves clear of them: above footer, timeline and 8dp if
     * it sits in the bottom half, or below footer plus 8dp otherwise.
     */
    private fun showControls() {
        view?.apply {
            isControlsVisible = true
            appBar?.animateIn(ANIMATION_DURATION_MILLIS)
            footer?.animateIn(ANIMATION_DURATION_MILLIS)
            timelineView?.animateIn(ANIMATION_DURATION_MILLIS)

            val layoutParams = mapBorder.layoutParams as ViewGroup.MarginLayoutParams
            if (mapContainer.y + mapContainer.height / 2 >= ((mapBorder.measuredHeight - layoutParams.bottomMargin) / 2)) {
                animateMapContainerY((height - footer.height - mapContainer.height - timelineView.height - dpToPx(8f)).toFloat())
            } else {
                animateMapContainerY((footer.height + dpToPx(8f)).toFloat())
            }
        }
    }

    /**
     * Snap animation for a finished drag. The y bounds passed in ignore the bars, so when controls
     * are visible footerHeaderHeight shifts the target. A positive value for the top corners
     * pushes the map below the footer, and a negative value for the bottom corners lifts it above
     * the footer and timeline. When the controls are hidden the offset is ignored.
     */
    private fun animateMapTo(view: View, x: Float, y: Float, footerHeaderHeight: Int) {
        val animSet = AnimatorSet()
        val values = if (isControlsVisible) footerHeaderHeight.toFloat() else 0f
        val newY = y + values

        // Each translation animator starts from the view's current x or y value, and both views
        // get the same targets.
        val mapAnim = ObjectAnimator.ofFloat(view.mapContainer, "translationY", view.mapContainer.y, newY)
        val mapXAnim = ObjectAnimator.ofFloat(view.mapContainer, "translationX", view.mapContainer.x, x)
        val clickerAnim = ObjectAnimator.ofFloat(view.mapContainerClicker, "translationY", view.mapContainerClicker.y, newY)
        val clickerXAnim = ObjectAnimator.ofFloat(view.mapContainerClicker, "translationX", view.mapContainerClicker.x, x)

        animSet.playTogether(mapXAnim, mapAnim, clickerXAnim, clickerAnim)
        animSet.interpolator = LinearInterpolator()
        animSet.duration = ANIMATION_DURATION_MILLIS
        animSet.start()
    }

    private fun setHideControlsListener(view: View) {
        // A tap on the video toggles the bars, judged from the app bar's visibility; taps are
        // ignored while isAnimating is true.
        view.videoView.setOnClickListener  {
            if (isAnimating) return@setOnClickListener

            if (view.appBar.visibility == View.VISIBLE) {
                hideControls()
            } else {
                showControls()
            }
        }
    }

    /**
     * Shows the play icon and an alert; playback itself is not stopped here.
     */
    private fun handleError(view: View, errorMessage: String) {
        togglePlayButton(view, true)
        showErrorAlert(errorMessage)
    }

    /**
     * When the map is shown, the icon gets the dimmed tint; when it is hidden, the icon is white.
     * showMap is remembered for saving.
     */
    private fun toggleMap(context: Context, show: Boolean) {
        view?.apply {
            if (show) {
                mapIcon?.imageTintList = ContextCompat.getColorStateList(context, R.color.alpha_white_54)
                mapBorder?.animateIn(TOGGLE_MAP_ANIMATION_DURATION_MILLIS)
            } else {
                mapIcon?.imageTintList = ContextCompat.getColorStateList(context, R.color.white)
                mapBorder?.animateOut(TOGGLE_MAP_ANIMATION_DURATION_MILLIS)
            }
            showMap = show
        }
    }

    /**
     * isPaused true shows the play icon so the user can resume; the same value is stored in the
     * field.
     */
    private fun togglePlayButton(view: View, isPaused: Boolean) {
        if (isPaused) {
            view.pauseIcon?.invisible()
            view.playIcon?.visible()
        } else {
            view.pauseIcon?.visible()
            view.playIcon?.invisible()
        }
        this.isPaused = isPaused
    }

    /**
     * The map is positioned and wired now, and the child map controller is created
     * ANIMATION_DURATION_MILLIS later on the main looper.
     */
    private fun initMap(view: View) {
        initialMapPosition(view)
        setMapTouchListener(view)
        Handler(Looper.getMainLooper()).postDelayed({
            initMapController(view.mapContainer)
        }, ANIMATION_DURATION_MILLIS)
        setMapClickListeners(view)
    }

    private fun setMapClickListeners(view: View) {
        view.mapClose.setOnClickListener {
            toggleMap(it.context, false)
        }
        view.mapIcon.setOnClickListener   {
            if (view.mapBorder?.visibility == View.VISIBLE) {
                toggleMap(it.context, false)
            } else {
                toggleMap(it.context, true)
            }
        }
    }

    /**
     * Drag bounds come from the border. y runs from the border top minus its top margin to its
     * bottom minus the bottom margin and the clicker's own height. x runs from 0 to the border
     * width minus the clicker width. Every event is consumed by returning true.
     */
    private fun setMapTouchListener(view: View) {
        view.mapContainerClicker.setOnTouchListener { v, event ->
            val layoutParams = view.mapBorder.layoutParams as ViewGroup.MarginLayoutParams
            val minY = view.mapBorder.y - layoutParams.topMargin
            val maxY = view.mapBorder.y + view.mapBorder.measuredHeight - layoutParams.bottomMargin - v.measuredHeight
            val minX = 0f
            val maxX = view.mapBorder.width.toFloat() - v.width
            val footerHeight = view.footer.height
            val timelineViewHeight = view.timelineView.height
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    dX = v.x - event.rawX
                    dY = v.y - event.rawY
                    lastAction = MotionEvent.ACTION_DOWN
                    isDragging = true
                }
                MotionEvent.ACTION_MOVE -> {
                    val newY = dY
                    // The raw touch point plus the stored offset gives the new top-left corner.
                    var positionY = event.rawY + newY
                    var positionX = event.rawX + dX
                    val footerHeaderHeight =
                            if (isControlsVisible) {
                                dpToPx(8f) + footerHeight
                            } else {
                                0
                            }
                    // With the bars shown, the top limit drops by footer + 8dp and the bottom
                    // limit rises by footer + timeline + 8dp. For example, with minY 0, footer 100
                    // and dpToPx(8f) 16, a drag to -30 is clamped to 116.
                    val timelineHeight = if (isControlsVisible) footerHeight + timelineViewHeight + dpToPx(8f) else 0
                    when {
                        positionY < minY + footerHeaderHeight -> positionY = minY + footerHeaderHeight
                        positionY > maxY - timelineHeight -> positionY = maxY - timelineHeight
                    }
                    positionX = when {
                        positionX < minX -> minX
                        positionX > maxX -> maxX
                        else -> positionX
                    }
                    // The map and the clicker get the same translation so touches keep landing on
                    // the map.
                    view.mapContainer.translationY = positionY
                    view.mapContainer.translationX = positionX
                    v.translationY = positionY
                    v.translationX = positionX
                }
                MotionEvent.ACTION_UP -> {
                    // On release the map center is compared with half the border width minus the
                    // end margin and half the border height minus the bottom margin, and the map
                    // snaps to the nearest of the four corners.
                    val isRight = (v.x + (v.width / 2))  >= (view.mapBorder.width - layoutParams.marginEnd) / 2
                    val isBottom = (v.y + (v.height / 2))  >= (view.mapBorder.measuredHeight - layoutParams.bottomMargin) / 2

                    when {
                        isRight && isBottom -> animateMapTo(view, maxX, maxY, -footerHeight - timelineViewHeight - dpToPx(8f))
                        isRight && !isBottom -> animateMapTo(view, maxX, minY, footerHeight + dpToPx(8f))
                        !isRight && isBottom -> animateMapTo(view, minX, maxY, -footerHeight - timelineViewHeight - dpToPx(8f))
                        !isRight && !isBottom -> animateMapTo(view, minX, minY, footerHeight + dpToPx(8f))
                    }
                    isDragging = false
                }
                else -> return@setOnTouchListener true
            }
            true
        }
    }

    /**
     * The map is a third of the screen width in landscape, or a third of the height in portrait. x
     * leaves two 8dp gaps at the right. For a 1080x1920 portrait screen with dpToPx(8f) of 16,
     * size is 640 and x = 1080 - 32 - 640 = 408.
     */
    private fun initialMapPosition(view: View) {
        val displayMetrics = Resources.getSystem().displayMetrics
        val size = if (resources!!.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            displayMetrics.widthPixels / 3
        } else {
            displayMetrics.heightPixels / 3
        }

        listOf(view.mapContainer, view.mapContainerClicker).forEach {
            it.x = (displayMetrics.widthPixels - dpToPx(8f) - dpToPx(8f)).toFloat() - size
            // The map starts below the footer size while the controls are shown, otherwise at the
            // top.
            it.y = if (isControlsVisible) getDimenPx(activity!!, R.dimen.footer_size).toFloat() else 0f
            // Both views receive the clicker's layout params with the width set to size; the
            // height stays as the layout defines it.
            val layoutParams = view.mapContainerClicker.layoutParams
            layoutParams.width = size
            it.layoutParams = layoutParams
            it.clipToOutline = true
        }

    }

    /**
     * The map is made non-interactive, with no padding and no nav button, while still showing the
     * current unit's address.
     */
    override fun onMapReady() {
        unitMapController?.let {
            it.mapEnable = false
            it.showNavButton = false
            it.setMapPadding(0, 0, 0, 0)
            it.isShowCurrentUnitAddress = true
        }
    }

    /**
     * Landscape is read from a resource. Landscape hides all system bars, and portrait hides only
     * the status bar. Orientation follows the sensor while this screen is shown.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)
        val isLandscape = resources?.getBoolean(R.bool.is_landscape) ?: false
        view.timelineView.isLandscape = isLandscape
        if (isLandscape) {
            hideSystemBars()
        } else {
            hideStatusBars()
        }
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }

    override fun onUpdateUnit(unitModel: UnitModel) {
        // Updates without a position are ignored so that any marker always has coordinates.
        if (unitModel.position == null) return

        if (unit == null) {
            unit = unitModel
        } else {
            unit!!.position = unitModel.position
        }

        // Nothing is drawn until the child map exists. The marker is marked active, added and
        // centered on, and a null marker is skipped.
        unitMapController?.let { controller ->
            controller.createUnitMarker(unit!!, true)?.let { marker ->
                marker.isActive = true
                controller.addUnitMarker(marker)
                controller.centerOnUnitMarker(marker, true)
            }
        }
    }

    /**
     * The child router keeps its last view instead of popping it, and the controller is fetched
     * back by tag to be configured. Map clicks, long clicks and the zoom button are disabled, and
     * update(true) runs 500 ms later.
     */
    private fun initMapController(mapContainer: ViewGroup) {
        mapContainer.visible()
        val childRouter = getChildRouter(mapContainer).setPopsLastView(false)
        childRouter.setRoot(RouterTransaction.with(BaseMapController(false)).tag("UnitMapControllerFiles"))
        unitMapController = childRouter.getControllerWithTag("UnitMapControllerFiles") as BaseMapController
        unitMapController?.apply {
            disableZoomButton = true
            onMapLongClickListener = null
            onMapClickListener = null
            onMapReadyListener = this@VideoFilesFullScreenController
        }
        Handler(Looper.getMainLooper()).postDelayed({
            unitMapController?.update(true)
        }, 500L)
    }

    /**
     * Returns to sensorless orientation and restores the system UI before the normal back
     * handling.
     */
    override fun handleBack(): Boolean {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
        showSystemUI()
        return super.handleBack()
    }

    /**
     * Listeners and the toolbar are set up on each new view, and the map is hidden first if its
     * flag is off; playback starts from the view state callbacks.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = container._inflate(R.layout.controller_fullscreen_video_files)
        setVideoControlsListener(view)
        hideMapIfNeeded(view)
        setHideControlsListener(view)
        initToolbar(view)
        return view
    }

    /**
     * Fresh start: the map is built, and the spinner hides the timeline and footer until the
     * player is prepared.
     */
    override fun onNewViewStateInstance() {
        view?.let { initMap(it) }

        // Three launch cases are decided from the preview: stopped with progress (seek, stay
        // paused), playing with progress (seek and play), zero progress (play from start).
        val isPausedWithProgress = previewVideoIsStopped && timelineProgress != 0
        val wasPausedWithProgress = !previewVideoIsStopped && timelineProgress != 0
        val isFullScreenWithProgress = timelineProgress == 0
        showProgress(true)

        // Needs an attached view here, because of view!!.
        togglePlayButton(view!!, isPausedWithProgress)
        when {
            isFullScreenWithProgress -> initVideoPlayer {
                startVideoAndTimeline()
            }
            wasPausedWithProgress -> initVideoPlayer {
                seekToProgress(timelineProgress, videoFilesModel!!.eventTime)
                startVideoAndTimeline()
            }
            isPausedWithProgress -> initVideoPlayer {
                seekToProgress(timelineProgress, videoFilesModel!!.eventTime)
            }
        }
    }

    /**
     * Progress is turned into a time by jumping the timeline. The video offset is that time minus
     * eventTime, in seconds times 1000, so eventTime + 30 seeks to 30000 ms.
     */
    private fun seekToProgress(progress: Int, eventTime: Long) {
        val time = view?.timelineView?.jumpToAndGetTime(progress)
        view?.videoView?.seekTo((time!! - eventTime).toInt() * 1000)
    }

    /**
     * The callback runs after the video is fitted and before the spinner is hidden, so seeking and
     * starting happen on a prepared player.
     */
    private fun initVideoPlayer(onPrepared: MediaPlayer.OnPreparedListener) {
        view?.videoView?.apply {
            setVideoURI(Uri.parse(videoFilesModel!!.url))
            setOnPreparedListener {
                fitVideoCenterInside(this, it)
                onPrepared.onPrepared(it)
                showProgress(false)
            }
            // On a playback error the spinner is hidden and the player shows its own error message
            setOnErrorListener { _, _, _ ->
                showProgress(false)
                this@VideoFilesFullScreenController.view?.let { togglePlayButton(it, true) }
                false
            }
        }
    }

    /**
     * On a restored instance only the map needs rebuilding; playback resumes in
     * onRestoreViewState.
     */
    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {
        view?.let { initMap(it) }
    }

    /**
     * showMap comes from the saved state and defaults to true; the playback values come from the
     * args written in onSaveViewState, and a missing eventTime becomes 0.
     */
    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        Log.i("VideoFilesFullScreen", "VideoFilesFullScreenController.onRestoreViewState: ")
        super.onRestoreViewState(view, savedViewState)
        showMap = savedViewState.getBoolean(KEY_SHOW_MAP, true)
        hideMapIfNeeded(view)
        isPaused = args.getBoolean(KEY_IS_PAUSED)
        timeToStart = args.getLong(KEY_TIME_TO_START)
        eventTime = args.getLong(KEY_EVENT_TIME)
        timelineProgress = args.getInt(KEY_CURRENT_PROGRESS)

        // The bars are restored first, then the spinner hides the footer and timeline again until
        // the player is prepared.
        restoreFooterHeaderState(savedViewState, view)
        showProgress(true)
        togglePlayButton(view, isPaused)
        // When playing, playback resumes at the saved progress; when paused, the player only seeks
        // there.
        if (!isPaused) initVideoPlayer {
            seekToProgress(timelineProgress, eventTime ?: 0L)
            startVideoAndTimeline()
        } else if (isPaused) initVideoPlayer {
            seekToProgress(timelineProgress, eventTime ?: 0L)
        }
    }

    private fun startVideoAndTimeline() {
        view?.videoView?.start()
        view?.timelineView?.startMoving()
    }

    /**
     * The timeline is made invisible, which keeps its space in the layout, while the footer is
     * removed with GONE.
     */
    private fun showProgress(show: Boolean) {
        view?.progress?.visibility = if (show) View.VISIBLE else View.GONE
        if (show) {
            view?.timelineView?.invisible()
        } else {
            view?.timelineView?.visible()
        }
        view?.footer?.visibility = if (show) View.GONE else View.VISIBLE
    }

    /**
     * View-only flags go to outState, and the playback state goes to args, which stay with the
     * controller; progress falls back to 0 without a timeline.
     */
    override fun onSaveViewState(view: View, outState: Bundle) {
        Log.i("VideoFilesFullScreen", "VideoFilesFullScreenController.onSaveViewState: ")
        super.onSaveViewState(view, outState)
        outState.putBoolean(KEY_SHOW_MAP, showMap)
        outState.putBoolean(KEY_APP_BAR_VISIBLE, view.appBar.visibility == View.VISIBLE)

        args.putBoolean(KEY_IS_PAUSED, isPaused)
        args.putLong(KEY_TIME_TO_START, timeToStart)
        args.putLong(KEY_EVENT_TIME, videoFilesModel!!.eventTime)
        args.putInt(KEY_CURRENT_PROGRESS, view.timelineView?.getCurrentProgress() ?: 0)
    }

    /**
     * The footer and timeline follow the app bar's saved visibility.
     */
    private fun restoreFooterHeaderState(savedViewState: Bundle, view: View) {
        val appBarVisible = savedViewState.getBoolean(KEY_APP_BAR_VISIBLE, true)
        view.appBar.visibility = if (appBarVisible) View.VISIBLE else View.GONE
        view.footer.visibility = if (appBarVisible) View.VISIBLE else View.GONE
        view.timelineView.visibility = if (!appBarVisible) View.GONE else View.VISIBLE
    }

    /**
     * Only hides the map; a shown map is left as the layout has it.
     */
    private fun hideMapIfNeeded(view: View) {
        if (!showMap) {
            view.mapIcon?.imageTintList = ContextCompat.getColorStateList(activity!!, R.color.white)
            view.mapBorder?.invisible()
        }
    }

    /**
     * KEY_SHOW_MAP is used both in args and in the saved view state.
     */
    companion object {
        const val ANIMATION_DURATION_MILLIS = 300L
        const val TOGGLE_MAP_ANIMATION_DURATION_MILLIS = 150L
        const val KEY_SHOW_MAP = "KEY_SHOW_MAP"
        const val KEY_IS_PAUSED = "KEY_IS_STOPPED"
        const val KEY_TIME_TO_START = "KEY_TIME_TO_START"
        const val KEY_EVENT_TIME = "KEY_EVENT_TIME"
        const val KEY_CURRENT_PROGRESS = "KEY_CURRENT_PROGRESS"
        const val KEY_APP_BAR_VISIBLE = "KEY_APP_BAR_VISIBLE"
    }
}
