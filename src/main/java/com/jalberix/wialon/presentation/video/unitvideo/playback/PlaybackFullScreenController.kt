/*
 * Plays recorded video from one camera channel of a unit in full screen, with a scrubbable
 * timeline, a small draggable map that follows the unit's position, and a cut mode for saving a
 * tagged interval. A timeline time goes through getLinkAndStart, which resolves a stream URL with
 * GetStreamLinkFromDevice and hands it to the VideoView; the state field moves between STOPPED,
 * LOADING and RUNNING and decides whether a late link is still used. The map lives in a child
 * router; onMapReady subscribes the presenter to unit events, which come back through onUpdateUnit
 * as markers. Playback position, stream link and mode are kept in args and the saved view state,
 * and onRestoreViewState reapplies them and resumes playback if it was not stopped.
 */
package com.jalberix.wialon.presentation.video.unitvideo.playback

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.VideoView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.google.android.material.appbar.AppBarLayout
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.VideoTimelineDomain
import com.jalberix.wialon.domain.interactor.video.GetStreamLinkFromDevice
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.map.base.BaseMapController
import com.jalberix.wialon.presentation.map.base.OnMapReadyListener
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support.absY
import com.jalberix.wialon.presentation.support.animateIn
import com.jalberix.wialon.presentation.support.animateOut
import com.jalberix.wialon.presentation.support.dpToPx
import com.jalberix.wialon.presentation.support.fitVideoCenterInside
import com.jalberix.wialon.presentation.support.getDimenPx
import com.jalberix.wialon.presentation.support.getScreenWidth
import com.jalberix.wialon.presentation.support.hideStatusBars
import com.jalberix.wialon.presentation.support.hideSystemBars
import com.jalberix.wialon.presentation.support.invisible
import com.jalberix.wialon.presentation.support.visible
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.video.unitvideo.playback.save.PlaybackTagChooseController
import javax.inject.Inject

/**
 * Acts as the map's ready listener so the embedded map can call back once usable, and as the tag
 * chooser's listener so the interval picked in cut mode is saved after a tag is chosen.
 */
class PlaybackFullScreenController : BaseViewStateController<PlaybackFullScreenContract.ContractView,
        PlaybackFullScreenContract.Presenter, PlaybackFullScreenState>,
    PlaybackFullScreenContract.ContractView, OnMapReadyListener, PlaybackTagChooseController.TagChosenListener {

    /**
     * Injected in onAttach through component.inject; getLinkAndStart uses it to turn a start time,
     * unit id and channel id into a stream URL.
     */
    @Inject
    lateinit var getStreamLinkFromDevice: GetStreamLinkFromDevice

    private var camName: String? = ""
    private var channelId: Int? = 0
    private var unitId: Long? = 0
    /**
     * Last resolved stream URL; stopStream clears it, onDetach writes it into args and
     * onRestoreViewState reads it back.
     */
    var streamLink: String? = ""
    /**
     * mapIsShown follows the panel's actual visibility as set by toggleMap, while shouldShowMap
     * records the user's own choice from the map icon or close button, so leaving cut mode reopens
     * the map only if the user had not hidden it.
     */
    private var mapIsShown = true
    private var shouldShowMap = true
    /**
     * Mirrors the play/pause buttons through togglePlayButton; the drag-end listener restarts
     * playback only while this is false.
     */
    private var isStopped = true
    /**
     * Read by initMap, the drag handler and animateMapTo to decide whether the map keeps clear of
     * the footer and app bar.
     */
    private var isControlsVisible = true
    /**
     * LOADING while a link is being fetched, RUNNING once the VideoView is prepared, STOPPED after
     * stopStream; a link that arrives while STOPPED is dropped.
     */
    var state = StreamState.STOPPED
    /**
     * Offset between the map's position and the finger, taken on ACTION_DOWN and added to raw
     * touch coordinates on ACTION_MOVE so the map does not jump under the finger.
     */
    var dX = 0.0f
    var dY = 0.0f
    var lastAction: Int = 0
    private var isDragging = false
    private var unit: UnitModel? = null
    private var unitMapController: BaseMapController? = null
    private var isMapReady = false
    private var isCutMode = false
    var chId: Int? = null
    private var videoTimelineDomain: VideoTimelineDomain? = null
    /**
     * Timeline position that the next playback starts from; the step, drag-end and finish
     * listeners keep it current.
     */
    var timeToStart: Long = 0

    override fun createViewState() = PlaybackFullScreenState()

    override fun createPresenter(): PlaybackFullScreenPresenter =
        component.getPlaybackFullScreenPresenter()

    /**
     * Each value is also written into args so Conductor can rebuild the controller through the
     * Bundle constructor; first() throws NoSuchElementException if the timeline has no segments.
     */
    constructor(videoTimelineDomain: VideoTimelineDomain, unitId: Long, channelId: Int, cameraName: String) : super() {
        this.videoTimelineDomain = videoTimelineDomain
        args.putSerializable(KEY_VIDEO_TIMELINE, videoTimelineDomain)
        timeToStart = videoTimelineDomain.timelineSegments.first().startTime
        this.camName = cameraName
        args.putString(KEY_CAMERA_NAME, cameraName)
        this.unitId = unitId
        args.putLong(KEY_UNIT_ID, unitId)
        this.channelId = channelId
        args.putInt(KEY_CHANNEL_ID, channelId)
    }

    /**
     * Keys missing from args come back as null, 0 or false, so a controller rebuilt before any
     * save starts with isStopped false and timeToStart 0.
     */
    constructor(args: Bundle) : super(args) {
        this.camName = args.getString(KEY_CAMERA_NAME)
        this.streamLink = args.getString(KEY_STREAM_LINK)
        this.unitId = args.getLong(KEY_UNIT_ID)
        this.channelId = args.getInt(KEY_CHANNEL_ID)
        this.isStopped = args.getBoolean(KEY_IS_STOPPED)
        this.videoTimelineDomain = args.getSerializable(KEY_VIDEO_TIMELINE) as VideoTimelineDomain?
        this.timeToStart = args.getLong(KEY_TIME_TO_START)
    }

    /**
     * The map is created and placed before hideMapIfNeeded applies the restored visibility; the
     * timeline needs videoTimelineDomain, which both constructors set.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = container._inflate(R.layout.controller_fullscreen_playback)
        setVideoControlsListener(view)
        initMap(view)
        hideMapIfNeeded(view)
        initToolbar(view)
        view.findViewById<TimelineView>(R.id.timelineView).setData(videoTimelineDomain!!)
        return view
    }

    /**
     * The navigation icon goes through the activity's back handling, so handleBack below restores
     * orientation and system bars before leaving.
     */
    private fun initToolbar(view: View) {
        view.findViewById<Toolbar>(R.id.toolbar).title = camName
        view.findViewById<AppBarLayout>(R.id.appBar).bringToFront()
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }

    /**
     * Cut mode shows the close and save icons and hides the map and cut icons; normal mode does
     * the reverse.
     */
    private fun View.toggleIcons(isCutMode: Boolean) {
        findViewById<AppCompatImageView>(R.id.closeIcon).visibility = if (isCutMode) View.VISIBLE else View.GONE
        findViewById<AppCompatImageView>(R.id.saveIcon).visibility = if (isCutMode) View.VISIBLE else View.GONE
        findViewById<AppCompatImageView>(R.id.mapIcon).visibility = if (!isCutMode) View.VISIBLE else View.GONE
        findViewById<AppCompatImageView>(R.id.cutIcon).visibility = if (isCutMode) View.GONE else View.VISIBLE
    }

    /**
     * Wires every playback, cut-mode and timeline callback; the timeline listeners drive both the
     * restart point and the map position.
     */
    private fun setVideoControlsListener(view: View) {
        // Opens the tag chooser with this controller as listener; the chosen tag comes back
        // through tagChosen.
        view.findViewById<AppCompatImageView>(R.id.saveIcon).setOnClickListener {
            router.pushController(
                RouterTransaction.with(PlaybackTagChooseController(this, PlaybackTagChooseController.Mode.MODE_PLAYBACK))
                    .pushChangeHandler(FadeChangeHandler(false))
                    .popChangeHandler(FadeChangeHandler(true))
            )
        }
        // Playback is stopped and the map hidden before cut mode starts, and the timeline is told
        // it is not landscape while cutting.
        view.findViewById<AppCompatImageView>(R.id.cutIcon).setOnClickListener {
            view.findViewById<TimelineView>(R.id.timelineView).enableCutMode()
            stopStream()
            togglePlayButton(view, true)
            isCutMode = true
            toggleMap(it.context, !isCutMode)
            view.toggleIcons(isCutMode)
            view.findViewById<TimelineView>(R.id.timelineView).isLandscape = false
        }
        // Leaving cut mode restores the timeline's landscape flag from the is_landscape resource
        // and shows the map again only if shouldShowMap is set.
        view.findViewById<AppCompatImageView>(R.id.closeIcon).setOnClickListener {
            view.findViewById<TimelineView>(R.id.timelineView).disableCutMode()
            view.findViewById<TimelineView>(R.id.timelineView).stopMoving()
            isCutMode = false
            if (shouldShowMap) toggleMap(it.context, !isCutMode)
            view.toggleIcons(isCutMode)
            view.findViewById<TimelineView>(R.id.timelineView).isLandscape = view.resources?.getBoolean(R.bool.is_landscape) == true
        }
        // Pausing stops the stream entirely rather than pausing the VideoView, so resuming fetches
        // a new link from timeToStart.
        view.findViewById<AppCompatImageView>(R.id.pauseIcon).setOnClickListener {
            stopStream()
            togglePlayButton(view, true)
            view.findViewById<TimelineView>(R.id.timelineView).stopMoving()
        }
        // Resumes from timeToStart, the last step or drag position, by requesting a fresh stream
        // link.
        view.findViewById<AppCompatImageView>(R.id.playIcon).setOnClickListener {
            togglePlayButton(view, false)
            view.findViewById<AppCompatImageView>(R.id.pauseIcon).visibility = View.VISIBLE
            startVideoWithTime(view)
        }
        // On every timeline step the presenter looks up the unit's position at that time for the
        // map, and the time becomes the restart point.
        view.findViewById<TimelineView>(R.id.timelineView).onPlaybackStepListener = { time ->
            presenter?.getPositionForPlayback(time)
            timeToStart = time
        }
        // The spinner appears only if video was already running, covering the gap until the new
        // link plays.
        view.findViewById<TimelineView>(R.id.timelineView).onStartDragListener = {
            if (state == StreamState.RUNNING) {
                view.findViewById<ProgressBar>(R.id.progress)?.visibility = View.VISIBLE
            }
        }
        // The dropped position becomes the restart point; playback restarts there only if the user
        // had not paused.
        view.findViewById<TimelineView>(R.id.timelineView).onStopDragListener = { time ->
            timeToStart = time
            if (!isStopped) startVideoWithTime(view)
        }
        // At the end of the timeline the restart point goes back to the timeline's start and
        // playback stops.
        view.findViewById<TimelineView>(R.id.timelineView).onTimelineFinishListener = {
            timeToStart = videoTimelineDomain!!.startTime
            stopStream()
            togglePlayButton(view, true)
            view.findViewById<TimelineView>(R.id.timelineView).stopMoving()
        }
        // On API 29 and later the timeline's band across the full screen width is excluded from
        // system gestures; a one-shot global layout listener waits until the timeline has its
        // position and height, removing itself first so it runs once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Keep system back gestures from stealing drags on the timeline
            view.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    (activity?.findViewById<View>(android.R.id.content) as ViewGroup)
                        .systemGestureExclusionRects =
                        listOf(
                            Rect(
                                0,
                                view.findViewById<TimelineView>(R.id.timelineView)?.absY()!!,
                                getScreenWidth(),
                                view.findViewById<TimelineView>(R.id.timelineView)?.absY()!! +
                                        view.findViewById<TimelineView>(R.id.timelineView)?.height!!
                            )
                        )
                }
            })
        }
    }

    /**
     * The error listener is removed before the VideoView is stopped, so stopping cannot set off
     * the retry in getLinkAndStart; nothing happens while the view is detached.
     */
    fun stopStream() {
        view?.let { view ->
            view.findViewById<VideoView>(R.id.videoView)?.setOnErrorListener(null)
            view.findViewById<VideoView>(R.id.videoView).setVideoURI(null)
            view.findViewById<VideoView>(R.id.videoView).stopPlayback()
            getView()?.findViewById<ProgressBar>(R.id.progress)?.visibility = View.GONE
            streamLink = null
            state = StreamState.STOPPED
        }
    }

    /**
     * Needs unitId and channelId to be non-null; on failure the stream, timeline and buttons are
     * reset and the error shown, and on success the timeline starts advancing with the video.
     */
    private fun startVideoWithTime(view: View) {
        getLinkAndStart(
            timeToStart,
            unitId!!,
            this.channelId!!,
            {
                stopStream()
                view.findViewById<TimelineView>(R.id.timelineView).stopMoving()
                togglePlayButton(view, true)
                showErrorAlert(it)
            },
            {
                view.findViewById<TimelineView>(R.id.timelineView).startMoving()
            }
        )
    }

    /**
     * Marks LOADING and shows the spinner, then runs the use case; its Either result goes to
     * onError on the left, while on the right the URL is loaded only if the user has not stopped
     * in the meantime.
     */
    fun getLinkAndStart(
        startTime: Long, unitId: Long, channelId: Int, onError: (String) -> Unit,
        onStart: () -> Unit
    ) {
        chId = channelId
        state = StreamState.LOADING
        view?.findViewById<ProgressBar>(R.id.progress)?.visibility = View.VISIBLE
        getStreamLinkFromDevice.params(startTime, unitId, channelId).execute { device ->
            device.either({ error ->
                onError(error.toString())
            }, { streamString ->
                if (state != StreamState.STOPPED) {
                    // Kept so onDetach can store the link in args.
                    streamLink = streamString
                    view?.findViewById<VideoView>(R.id.videoView)?.let {
                        it.setVideoURI(Uri.parse(streamLink))
                        // Once prepared, the video is fitted into the view, started, the spinner
                        // hidden and the state set to RUNNING before onStart advances the
                        // timeline.
                        it.setOnPreparedListener { mp ->
                            it.fitVideoCenterInside(mp)
                            it.start()
                            getView()?.findViewById<ProgressBar>(R.id.progress)?.visibility = View.GONE
                            state = StreamState.RUNNING
                            onStart()
                        }
                        // On a playback error the stream is stopped and a new link requested from
                        // timeToStart with the same callbacks; stopStream sets STOPPED but the new
                        // call sets LOADING again, so its result is not dropped. Returning true
                        // marks the error handled for the VideoView.
                        it.setOnErrorListener { _, _, _ ->
                            stopStream()
                            getLinkAndStart(timeToStart, unitId, channelId, onError, onStart)
                            true
                        }
                    }
                }
            }
            )
        }
    }

    /**
     * Same reset as the error path in startVideoWithTime: stream stopped, play button shown, alert
     * displayed.
     */
    private fun handleError(view: View, message: String) {
        stopStream()
        togglePlayButton(view, true)
        showErrorAlert(message)
    }

    /**
     * Showing dims the map icon and fades the border in, hiding whitens the icon and fades it out;
     * the choice is saved for this unit and channel through the presenter. Does nothing without a
     * view and needs both ids non-null.
     */
    private fun toggleMap(context: Context, show: Boolean) {
        view?.let { view ->
            if (show) {
                view.findViewById<AppCompatImageView>(R.id.mapIcon)
                    ?.imageTintList = ContextCompat.getColorStateList(
                    context,
                    R.color.alpha_white_54
                )
                view.findViewById<FrameLayout>(R.id.mapBorder)?.let {
                    it.animateIn(TOGGLE_MAP_ANIMATION_DURATION_MILLIS)
                }
            } else {
                view.findViewById<AppCompatImageView>(R.id.mapIcon)
                    ?.imageTintList = ContextCompat.getColorStateList(context, R.color.white)
                view.findViewById<FrameLayout>(R.id.mapBorder)?.let {
                    it.animateOut(TOGGLE_MAP_ANIMATION_DURATION_MILLIS)
                }
            }
            presenter.saveMapSettingForCamera(show, unitId!!, channelId!!)
            mapIsShown = show
        }
    }

    /**
     * Also records the stopped flag, so the drag-end listener and saved state follow what the
     * buttons show.
     */
    private fun togglePlayButton(view: View, isStopped: Boolean) {
        this.isStopped = isStopped
        view.findViewById<AppCompatImageView>(R.id.playIcon)
            ?.visibility = if (isStopped) View.VISIBLE else View.GONE
        view.findViewById<AppCompatImageView>(R.id.pauseIcon)
            ?.visibility = if (isStopped) View.GONE else View.VISIBLE
    }

    /**
     * Map side is a third of the screen width in landscape and of the screen height in portrait,
     * from system display metrics; e.g. portrait 1080×2340 gives 780 px.
     */
    private fun initMap(view: View) {
        val metrics = Resources.getSystem().displayMetrics
        val size = if (resources!!.configuration.orientation ==
            Configuration.ORIENTATION_LANDSCAPE
        ) {
            metrics.widthPixels / 3
        } else {
            metrics.heightPixels / 3
        }
        listOf(
            view.findViewById<FrameLayout>(R.id.mapContainer),
            view.findViewById<RelativeLayout>(R.id.mapContainerClicker)
        ).forEach {
            // Placed against the right side: screen width minus 16dp minus size; with 1080 px
            // width, 780 px size and 8dp as 24 px this gives x = 252.
            it.x = (metrics.widthPixels - dpToPx(8f) - dpToPx(8f)).toFloat() - size
            it.y = if (isControlsVisible) {
                activity!!.getDimenPx(R.dimen.footer_size).toFloat()
            } else {
                0.0f
            }
            // The clicker's LayoutParams object, with its width set to size, is assigned to both
            // the map container and the clicker, so they share one size.
            it.layoutParams = view.findViewById<RelativeLayout>(R.id.mapContainerClicker).layoutParams.apply {
                width = size
            }
            it.clipToOutline = true
        }
        // The transparent clicker takes the touches and the map container follows it; bounds are
        // recomputed on each event from the mapBorder frame and the clicker size.
        view.findViewById<RelativeLayout>(R.id.mapContainerClicker)
            .setOnTouchListener { clicker, event ->
                val borderParams =
                    view.findViewById<FrameLayout>(R.id.mapBorder).layoutParams as ViewGroup.MarginLayoutParams
                // Top limit is the border's y less its top margin; bottom limit is the border's
                // bottom less its bottom margin and the clicker's height, so the map stays inside.
                val mapTopEdge =
                    view.findViewById<FrameLayout>(R.id.mapBorder).y - borderParams.topMargin
                val mapBottomEdge =
                    view.findViewById<FrameLayout>(R.id.mapBorder).y + view.findViewById<FrameLayout>(
                        R.id.mapBorder
                    ).measuredHeight -
                            borderParams.bottomMargin - clicker.measuredHeight

                // The right limit leaves room for the clicker's own width.
                var mapRightEdge =
                    (view.findViewById<FrameLayout>(R.id.mapBorder).width - clicker.width).toFloat()

                val mapLeftEdge = 0.0f
                // The app bar height is added to the top limit so the map stays below the toolbar.
                val mapTopStartPoint = view.findViewById<AppBarLayout>(R.id.appBar).height

                when (event.actionMasked) {
                    // Records the offset between the clicker and the finger; the drag state is
                    // reset on ACTION_UP.
                    MotionEvent.ACTION_DOWN -> {
                        dX = clicker.x - event.rawX
                        dY = clicker.y - event.rawY
                        lastAction = MotionEvent.ACTION_DOWN
                        isDragging = true
                    }

                    MotionEvent.ACTION_UP -> {
                        // Snap the map to the nearest corner
                        val showOnRight = clicker.x + (clicker.width / 2) >=
                                (view.findViewById<FrameLayout>(R.id.mapBorder).width -
                                        borderParams.marginEnd) / 2
                        val showOnBottom = clicker.y + (clicker.height / 2) >=
                                (view.findViewById<FrameLayout>(R.id.mapBorder).measuredHeight -
                                        borderParams.bottomMargin +
                                        view.findViewById<AppBarLayout>(R.id.appBar).measuredHeight) / 2

                        // Bottom corners pass −8dp as the top offset, which animateMapTo adds only
                        // when controls are visible, lifting the map 8dp off the bottom edge.
                        if (showOnRight && showOnBottom) {
                            animateMapTo(
                                view, mapRightEdge, mapBottomEdge,
                                -dpToPx(8f)
                            )
                        } else if (showOnRight && !showOnBottom) {
                            animateMapTo(view, mapRightEdge, mapTopEdge, mapTopStartPoint)
                        } else if (!showOnRight && showOnBottom) {
                            animateMapTo(view, mapLeftEdge, mapBottomEdge, -dpToPx(8f))
                        } else {
                            animateMapTo(view, mapLeftEdge, mapTopEdge, mapTopStartPoint)
                        }
                        isDragging = false
                    }

                    // Clamps the new position between the app-bar-adjusted top and the bottom
                    // limit (less 8dp while controls show), and between 0 and the right limit,
                    // then moves container and clicker together so the touch target stays over the
                    // map.
                    MotionEvent.ACTION_MOVE -> {
                        var newTopY: Float = event.rawY + dY
                        var newRightX = event.rawX + dX
                        val bottomEdge = if (isControlsVisible) dpToPx(8f) else 0

                        when {
                            newTopY < mapTopEdge + mapTopStartPoint -> {
                                newTopY = mapTopEdge + mapTopStartPoint
                            }
                            newTopY > mapBottomEdge - bottomEdge -> {
                                newTopY = mapBottomEdge - bottomEdge
                            }
                        }
                        when {
                            newRightX < mapLeftEdge -> {
                                newRightX = mapLeftEdge
                            }
                            newRightX > mapRightEdge -> {
                                newRightX = mapRightEdge
                            }
                        }

                        listOf(
                            view.findViewById<FrameLayout>(R.id.mapContainer),
                            clicker
                        ).forEach {
                            it.translationY = newTopY
                            it.translationX = newRightX
                        }
                    }
                }
                // Consuming every event keeps the MOVE and UP events coming to this listener.
                true
            }
        view.findViewById<FrameLayout>(R.id.mapContainer).visible()
        // setPopsLastView(false) keeps the map as the child router's root; the root is set only
        // once, so after rebuilding the view the existing map controller is rebound and found
        // again by its tag.
        val childRouter = getChildRouter(view.findViewById(R.id.mapContainer))
            .setPopsLastView(false)
        if (!childRouter.hasRootController()) {
            childRouter.setRoot(
                RouterTransaction.with(BaseMapController(false))
                    .tag("UnitMapController")
            )
        }
        childRouter.rebindIfNeeded()
        (childRouter.getControllerWithTag("UnitMapController") as BaseMapController).apply {
            disableZoomButton = true
            onMapLongClickListener = null
            onMapClickListener = null
            onMapReadyListener = this@PlaybackFullScreenController
            unitMapController = this
        }
        // Closing from the map card counts as the user's choice, so cut mode will not reopen it.
        view.findViewById<CardView>(R.id.mapClose).setOnClickListener {
            shouldShowMap = false
            toggleMap(it.context, false)
        }

        // The border's current visibility decides the toggle direction, and the choice is saved in
        // shouldShowMap.
        view.findViewById<AppCompatImageView>(R.id.mapIcon).setOnClickListener {
            if (view.findViewById<FrameLayout>(R.id.mapBorder)?.visibility == View.VISIBLE) {
                shouldShowMap = false
                toggleMap(it.context, false)
            } else {
                shouldShowMap = true
                toggleMap(it.context, true)
            }
        }
    }

    /**
     * Animates the map container and clicker together, in linear motion over
     * ANIMATION_DURATION_MILLIS, from their current x and y to the target corner; the top offset
     * is applied only while controls are visible.
     */
    private fun animateMapTo(
        view: View,
        mapRightEdge: Float,
        mapTopEdge: Float,
        mapTopStartPoint: Int
    ) {
        val topMarginIfFloating = if (isControlsVisible) mapTopStartPoint.toFloat() else 0.0f
        val animatorSet = AnimatorSet()
        val firstAnimator = ObjectAnimator.ofFloat(
            view.findViewById<FrameLayout>(R.id.mapContainer),
            "translationY",
            view.findViewById<FrameLayout>(R.id.mapContainer).y,
            (mapTopEdge + topMarginIfFloating)
        )
        val secondAnimator = ObjectAnimator.ofFloat(
            view.findViewById<FrameLayout>(R.id.mapContainer),
            "translationX",
            view.findViewById<FrameLayout>(R.id.mapContainer).x,
            (mapRightEdge)
        )

        val thirdAnimator = ObjectAnimator.ofFloat(
            view.findViewById<RelativeLayout>(R.id.mapContainerClicker),
            "translationY",
            view.findViewById<RelativeLayout>(R.id.mapContainerClicker).y,
            (mapTopEdge + topMarginIfFloating)
        )
        val fourthAnimator = ObjectAnimator.ofFloat(
            view.findViewById<RelativeLayout>(R.id.mapContainerClicker),
            "translationX",
            view.findViewById<RelativeLayout>(R.id.mapContainerClicker).x,
            (mapRightEdge)
        )
        animatorSet.playTogether(
            secondAnimator,
            firstAnimator,
            fourthAnimator,
            thirdAnimator
        )
        animatorSet.interpolator = LinearInterpolator()
        animatorSet.duration = ANIMATION_DURATION_MILLIS
        animatorSet.start()
    }

    /**
     * Turns off map interaction, the nav button and padding, and turns on the unit address; if the
     * map is shown it asks for the position at the timeline's current time, then subscribes to
     * events for this unit, which arrive in onUpdateUnit.
     */
    override fun onMapReady() {
        unitMapController?.apply {
            mapEnable = false
            showNavButton = false
            setMapPadding(0, 0, 0, 0)
            isShowCurrentUnitAddress = true
        }
        isMapReady = true
        if (mapIsShown) {
            getView()?.findViewById<TimelineView>(R.id.timelineView)?.let { timelineView ->
                val time = timelineView.currentTimeSec
                presenter?.getPositionForPlayback(time)
            }
        }
        presenter.subscribeToEvents(unitId!!)
    }

    /**
     * Injection happens here, on every attach; landscape hides all system bars while portrait
     * hides only the status bar, and orientation is left to the sensor.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)
        component.inject(this)
        val isLandscape = resources?.getBoolean(R.bool.is_landscape) ?: false
        view.findViewById<TimelineView>(R.id.timelineView).isLandscape = isLandscape
        if (isLandscape) hideSystemBars() else hideStatusBars()
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }

    /**
     * Models without a position are ignored; the first is kept whole and later ones only update
     * its position, and the marker is added active and the map centered on it.
     */
    override fun onUpdateUnit(unitModel: UnitModel) {
        if (unitModel.position == null) {
            return
        }
        if (unit == null) {
            unit = unitModel
        } else {
            unit?.position = unitModel.position
        }
        unitMapController?.let {
            val position = it.createUnitMarker(unit!!, true)
            if (position != null) {
                position.isActive = true
                unitMapController?.addUnitMarker(position)
                unitMapController?.centerOnUnitMarker(position, true)
            }
        }
    }

    /**
     * Refreshes the child router's top controller when it is a BaseMvpView; an empty backstack is
     * skipped.
     */
    private fun updateMap(view: View) {
        getChildRouter(view.findViewById(R.id.mapContainer)!!).let {
            if (it.backstack.isNotEmpty()) {
                if (it.backstack.last().controller is BaseMvpView) {
                    (it.backstack.last().controller as BaseMvpView).update(true)
                }
            }
        }
    }

    /**
     * Locks orientation again and shows the system bars, undoing what onAttach changed, before the
     * normal back handling pops this controller.
     */
    override fun handleBack(): Boolean {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
        activity?.window?.let { window ->
            WindowCompat.setDecorFitsSystemWindows(window, true)
            WindowInsetsControllerCompat(window, view!!).show(
                WindowInsetsCompat.Type.systemBars()
            )
        }
        return super.handleBack()
    }

    /**
     * The link goes into args so the Bundle constructor and onRestoreViewState can see it.
     */
    override fun onDetach(view: View) {
        super.onDetach(view)
        args.putString(KEY_STREAM_LINK, streamLink)
    }

    /**
     * Refreshes the map when a fresh view state is created instead of restored.
     */
    override fun onNewViewStateInstance() {
        view?.let {
            updateMap(it)
        }
    }

    /**
     * Map and app bar visibility go into the view-state bundle, while stopped flag, cut mode and
     * start time go into args, which the Bundle constructor reads on rebuild.
     */
    override fun onSaveViewState(view: View, outState: Bundle) {
        super.onSaveViewState(view, outState)
        outState.putBoolean(KEY_MAP_IS_SHOWN, mapIsShown)
        outState.putBoolean(KEY_SHOULD_SHOW_MAP, shouldShowMap)
        outState.putBoolean(KEY_APP_BAR_VISIBLE, view.findViewById<AppBarLayout>(R.id.appBar).visibility == View.VISIBLE)
        args.putBoolean(KEY_IS_STOPPED, (state == StreamState.STOPPED))
        args.putBoolean(KEY_IS_CUT_MODE, isCutMode)
        args.putLong(KEY_TIME_TO_START, timeToStart)
        args.putLong(KEY_TIME_TO_START, view.findViewById<TimelineView>(R.id.timelineView).currentTimeSec)
    }

    /**
     * Icons and play button are set from args before the map state is read and reapplied; the unit
     * position is requested only if the map is visible, and playback resumes only if it was not
     * stopped.
     */
    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)
        updateMap(view)
        isStopped = args.getBoolean(KEY_IS_STOPPED)
        isCutMode = args.getBoolean(KEY_IS_CUT_MODE)
        view.toggleIcons(isCutMode)
        togglePlayButton(view, isStopped)
        restoreFooterHeaderState(savedViewState, view)
        mapIsShown = savedViewState.getBoolean(KEY_MAP_IS_SHOWN, true)
        shouldShowMap = savedViewState.getBoolean(KEY_SHOULD_SHOW_MAP, true)
        hideMapIfNeeded(view)
        if (mapIsShown) {
            presenter?.getPositionForPlayback(view.findViewById<TimelineView>(R.id.timelineView).currentTimeSec)
        }
        streamLink = args.getString(KEY_STREAM_LINK)
        if (!isStopped) startVideoWithTime(view)
    }

    /**
     * The app bar and footer are always shown or hidden together; missing state means visible.
     */
    private fun restoreFooterHeaderState(savedViewState: Bundle, view: View) {
        if (savedViewState.getBoolean(KEY_APP_BAR_VISIBLE, true)) {
            view.findViewById<AppBarLayout>(R.id.appBar).visible()
            view.findViewById<ConstraintLayout>(R.id.footer).visible()
        } else {
            view.findViewById<AppBarLayout>(R.id.appBar).invisible()
            view.findViewById<ConstraintLayout>(R.id.footer).invisible()
        }
    }

    /**
     * Only hides: a visible map is left alone, so this is safe to call after restoring flags.
     */
    private fun hideMapIfNeeded(view: View) {
        if (!mapIsShown) {
            view.findViewById<AppCompatImageView>(R.id.mapIcon)
                ?.imageTintList = ContextCompat.getColorStateList(activity!!, R.color.white)
            view.findViewById<FrameLayout>(R.id.mapBorder)?.let {
                it.invisible()
            }
        }
    }

    /**
     * Assumes the hosting activity is MainActivity; an empty message is shown if resources are
     * unavailable.
     */
    override fun showSavePlaybackError() {
        (activity as MainActivity).showError(resources?.getString(R.string.could_not_save_playback) ?: "")
    }

    override fun showIntervalSavedMessage() {
        (activity as MainActivity).showMessage(resources?.getString(R.string.the_files_are_being_saved) ?: "")
    }

    /**
     * Timings in milliseconds and the keys used in args and in the saved view state.
     */
    companion object {
        const val HIDE_CONTROLS_DELAY_MILLIS = 3500L
        const val ANIMATION_DURATION_MILLIS = 300L
        const val TOGGLE_MAP_ANIMATION_DURATION_MILLIS = 150L

        const val KEY_CAMERA_NAME = "KEY_CAMERA_NAME"
        const val KEY_UNIT_ID = "KEY_UNIT_ID"
        const val KEY_CHANNEL_ID = "KEY_CHANNEL_ID"
        const val KEY_STREAM_LINK = "KEY_STREAM_LINK"
        const val KEY_IS_CUT_MODE = "KEY_IS_CUT_MODE"
        const val KEY_FROM_INTERVAL = "KEY_FROM_INTERVAL"
        const val KEY_TO_INTERVAL = "KEY_TO_INTERVAL"
        const val KEY_TIME_TO_START = "KEY_TIME_TO_START"
        const val KEY_MAP_IS_SHOWN = "KEY_MAP_IS_SHOWN"
        const val KEY_SHOULD_SHOW_MAP = "KEY_SHOULD_SHOW_MAP"
        const val KEY_APP_BAR_VISIBLE = "KEY_APP_BAR_VISIBLE"
        const val KEY_IS_STOPPED = "KEY_IS_STOPPED"
        const val KEY_VIDEO_TIMELINE = "KEY_VIDEO_TIMELINE"
    }

    /**
     * Playback states; LOADING covers the time between asking for a link and the video being
     * prepared.
     */
    enum class StreamState {
        RUNNING, STOPPED, LOADING
    }

    /**
     * The timeline hands the selected interval's start, stop and duration to the presenter with
     * the chosen tag, then leaves cut mode and restores the normal icons.
     */
    override fun tagChosen(tag: String) {
        view?.findViewById<TimelineView>(R.id.timelineView)?.let { timelineView ->
            timelineView.saveInterval { startTime, stopTime, duration ->
                presenter.saveInterval(unitId!!, channelId!!, tag, startTime, stopTime, duration)
            }
            timelineView.disableCutMode()
        }
        isCutMode = false
        view?.toggleIcons(isCutMode)
    }
}
