/*
 * Shows a unit's recorded video files in a two-column grid under one shared timeline, with an
 * optional map of the unit's position and play and pause buttons that act on every visible file at
 * once. Camera and map visibility arrive either through initViews or from the
 * CamerasAndMapVisibilityController dialog, and both paths go through updateCamerasList, which
 * builds filteredFiles, the list that the adapter shows and that every playback loop walks. The
 * timeline gets its range when a file reports its duration in videoPrepared, dragging it seeks
 * every visible file, and each playback step asks the presenter for the unit position at that
 * time. Constructor data, the filtered list and the background flag are mirrored into args, while
 * the streams that were running are saved as JSON in the view state.
 */
package com.jalberix.wialon.presentation.video.unitvideo.files

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.TimelineSegmentDomain
import com.jalberix.wialon.domain.entities.VideoTimelineDomain
import com.jalberix.wialon.domain.entities.video.StreamCamera
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.map.base.BaseMapController
import com.jalberix.wialon.presentation.map.base.OnMapReadyListener
import com.jalberix.wialon.presentation.map.base.entities.UnitMarker
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.model.VideoFilesModel
import com.jalberix.wialon.presentation.support.gone
import com.jalberix.wialon.presentation.support.invisible
import com.jalberix.wialon.presentation.support.visible
import com.jalberix.wialon.presentation.support.views.streaming.StreamingView
import com.jalberix.wialon.presentation.video.unitvideo.livestream.CamerasAndMapVisibilityController
import com.jalberix.wialon.presentation.video.unitvideo.playback.TimelineView
import kotlinx.android.synthetic.main.controller_video_files_preview.view.*

class VideoFilesPreviewController : BaseViewStateController<VideoFilesPreviewContract.ContractView,
        VideoFilesPreviewContract.Presenter, VideoFilesPreviewState>,
        VideoFilesPreviewContract.ContractView, OnMapReadyListener,
        CamerasAndMapVisibilityController.StreamSettingsUpdateListener {

    // Keys for the constructor data and runtime state kept in args or in the saved view state; the
    // tag is how showMap finds the map controller in the child router.
    companion object {
        const val TAG_LIVE_STREAM_MAP_CONTROLLER = "LiveStreamMapController222"
        const val KEY_UNIT = "key_unit"
        const val KEY_TITLE_TIME = "KEY_TITLE_TIME"
        const val KEY_FILES = "KEY_FILES"
        const val KEY_PLAYING_VIEWS = "KEY_PLAYING_VIEWS"
        const val KEY_FILTERED_FILES = "KEY_FILTERED_FILES"
        const val KEY_IS_IN_BACKGROUND = "KEY_IS_IN_BACKGROUND"
        const val KEY_IS_STOPPED = "KEY_IS_STOPPED"
    }

    private var streamsAdapter: VideoFilesAdapter? = null
    private var unit: UnitModel? = null
    private val titleTime: String
    val files: List<VideoFilesModel>

    // Set on the first onMapReady, so the initial centering on activeMarker happens at most once.
    private var isMapReady: Boolean = false
    private var activeMarker: UnitMarker? = null
    private var isMapVisible: Boolean = true

    // eventTime and duration are taken from the last file that reported preparation, with duration
    // stored as the prepared duration divided by 1000; timeToStart is the absolute timeline
    // timecode, so seeks use timeToStart - eventTime (eventTime 1000 and a drag to 1030 seek to
    // 30).
    private var eventTime: Long = 0L
    private var duration: Long = 0L
    private var timeToStart: Long = 0L

    private var visibilitySettings: UnitStreamsSettings? = null
    private var unitMapController: BaseMapController? = null

    private var filteredFiles: List<VideoFilesModel> = emptyList()

    // Pairs of (adapter position, channel) for the streams that were running when the controller
    // went inactive; restartVideosIfNeeded restarts them by these values.
    var playingViews: MutableList<Pair<Int, Int>> = mutableListOf()
    // Channels whose seek finished since the last drag; it is compared against filteredFiles.size
    // to hide the progress bar.
    var seekPrepared: MutableList<Int> = mutableListOf()

    // True while the play icon is shown; it decides whether a drag shows the progress bar and
    // whether the timeline resumes after seeking.
    private var isStopped: Boolean = true

    private var isInBackground: Boolean = false

    constructor(unit: UnitModel?, titleTime: String, files: List<VideoFilesModel>) : super() {
        this.unit = unit
        this.titleTime = titleTime
        this.files = files
        // Everything passed in is written to args so the Bundle constructor can rebuild the
        // controller later.
        args.putParcelable(KEY_UNIT, unit)
        args.putString(KEY_TITLE_TIME, titleTime)
        args.putParcelableArray(KEY_FILES, files.toTypedArray())
        // Falls back to true when args hold no stopped flag.
        isStopped = args.getBoolean(KEY_IS_STOPPED, true)
    }

    // Restoration constructor: a missing title or file array throws at the !!, while a missing
    // unit becomes null.
    constructor(args: Bundle) : this(
            args.getParcelable<Parcelable>(KEY_UNIT) as? UnitModel,
            args.getString(KEY_TITLE_TIME)!!,
            args.getParcelableArray(KEY_FILES)?.map { it as VideoFilesModel }!!
    ) {
        // Restores state that the primary constructor does not take, so the filtered list and
        // background flag survive recreation.
        filteredFiles = args.getParcelableArray(KEY_FILTERED_FILES)?.map { it as VideoFilesModel }
                ?: emptyList()
        isInBackground = args.getBoolean(KEY_IS_IN_BACKGROUND, false)
    }

    override fun isVisible(visible: Boolean) {
        // Kotlin requires an explicit super<> choice because more than one supertype supplies
        // isVisible.
        super<VideoFilesPreviewContract.ContractView>.isVisible(visible)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_video_files_preview, container, false)
        view.toolbar.title = titleTime
        view.toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        view.playIcon.setOnClickListener {
            // Only bound view holders answer findViewHolderForAdapterPosition, so files scrolled
            // off screen are skipped rather than started.
            filteredFiles.forEachIndexed { index, item ->
                (view.videoFilesRecycler.findViewHolderForAdapterPosition(index) as? VideoFilesAdapter.ViewHolder)?.play(item)
            }
            presenter.postAnalyticsEvent("watch_video_files")
            togglePlayButton(view, false)
            view.timelineView?.startMoving()
        }

        view.pauseIcon.setOnClickListener {
            filteredFiles.forEachIndexed { index, item ->
                (view.videoFilesRecycler.findViewHolderForAdapterPosition(index) as? VideoFilesAdapter.ViewHolder)?.pause()
            }
            togglePlayButton(view, true)
            view.timelineView?.stopMoving()
        }

        view.videoCamButton.setOnClickListener {
            // With no loaded settings, a default is built from the current map flag and every
            // file, not just the filtered ones; a camera takes its name from the unit's camera
            // with the same id, or falls back to the "cam" string plus the channel number.
            val visibilitySettings = visibilitySettings ?: UnitStreamsSettings(
                    isMapVisible,
                    files.map { file ->
                        StreamCamera(
                                file.channel,
                                unit?.videoSettings?.cameras?.firstOrNull { it.id == file.channel }
                                        ?.getValidName(activity!!)
                                        ?: "${activity!!.getString(R.string.cam)} ${file.channel}"
                        )
                    }
            )
            showCamerasAndMapVisibilitySettingsDialog(unit!!.id, visibilitySettings)
        }

        // Each step fetches the unit position for that timecode and records it as the resume
        // point.
        view.timelineView.onPlaybackStepListener = {
            presenter?.getPositionForFiles(it)
            timeToStart = it
        }
        view.timelineView.debounceFactor = 100
        // After a drag, every visible file seeks to the same offset from eventTime, and each
        // completion adds its channel to seekPrepared.
        view.timelineView.onStopDragListener = { timecode ->
            timeToStart = timecode
            seekPrepared.clear()
            if (isStopped) {
                // While playing, the progress bar stays hidden during the seek.
                view.filePreviewProgressBar?.visible()
            }
            filteredFiles.forEachIndexed { index, item ->
                (view.videoFilesRecycler.findViewHolderForAdapterPosition(index) as? VideoFilesAdapter.ViewHolder)?.seekTo(
                        (timeToStart - eventTime).toInt(),
                        item.channel
                ) {
                    seekPrepared.add(it)
                    // hide the progress once every visible file has finished seeking
                    if (seekPrepared.size == filteredFiles.size) {
                        view.filePreviewProgressBar?.gone()
                    }
                }
            }
            if (!isStopped) {
                view.timelineView.startMoving()
            }
        }
        // At the end of the timeline the start position is reset to eventTime, every file stops
        // and the play button returns.
        view.timelineView.onTimelineFinishListener = {
            timeToStart = eventTime
            filteredFiles.forEachIndexed { index, _ ->
                (view.videoFilesRecycler.findViewHolderForAdapterPosition(index) as? VideoFilesAdapter.ViewHolder)?.stop()
            }
            togglePlayButton(view, true)
            view.timelineView.stopMoving()
        }
        // A controller rebuilt while in the background keeps the grid hidden until update(true).
        if (isInBackground) {
            view.videoFilesRecycler.gone()
        } else {
            view.videoFilesRecycler.visible()
        }
        return view
    }

    override fun initViews(visibilitySettings: UnitStreamsSettings?, restore: Boolean) {
        // The adapter reports errors, opens fullscreen with the current timeline progress and
        // stopped flag, and calls videoPrepared when a file learns its duration; the view must
        // exist already, since every view access here is null-safe and silently skipped otherwise.
        streamsAdapter = VideoFilesAdapter(
                { message -> showErrorAlert(message) },
                this.unit!!,
                { model ->
                    val currentTimecode = view?.timelineView?.getCurrentProgress() ?: 0
                    presenter.showFullscreen(model, this.unit!!, isMapVisible, currentTimecode, isStopped)
                },
                { channel, duration ->
                    videoPrepared(channel, duration)
                })
        view?.videoFilesRecycler?.apply {
            layoutManager = GridLayoutManager(activity, 2)
            adapter = streamsAdapter
            itemAnimator = null
            isFocusableInTouchMode = false
            isFocusable = false
        }
        // Newly inserted items scroll the grid back to the top.
        streamsAdapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                super.onItemRangeInserted(positionStart, itemCount)
                view?.videoFilesRecycler?.scrollToPosition(0)
            }
        })
        // The spinner stays until a file is prepared or the filtered list turns out empty.
        view?.filePreviewProgressBar?.visible()
        updateCamerasList(visibilitySettings, restore)
        this.visibilitySettings = visibilitySettings
    }

    private fun updateCamerasList(visibilitySettings: UnitStreamsSettings?, restore: Boolean = false) {
        // A file is kept when there are no settings or a visible camera has its channel; with
        // cameras 1 visible and 2 hidden, files on channels 1, 2 and 3 leave only channel 1,
        // because channel 3 matches no camera.
        filteredFiles = files.filter { file ->
            visibilitySettings?.camerasList?.any { camera -> camera.id == file.channel && camera.isVisible } ?: true
        }
        args.putParcelableArray(KEY_FILTERED_FILES, filteredFiles.toTypedArray())

        if (visibilitySettings != null && !visibilitySettings.isMainMapVisible) {
            hideMap()
        } else {
            // The map is shown after a 300 ms delay on the main thread, not immediately.
            Handler(Looper.getMainLooper()).postDelayed({ showMap() }, 300)
        }

        if (filteredFiles.isNotEmpty()) {
            view?.footerDisabler?.gone()
        } else {
            view?.filePreviewProgressBar?.gone()
            view?.footerDisabler?.visible()
            view?.timelineView?.stopIfEnd()
        }
        streamsAdapter?.submitList(filteredFiles)
    }

    // isPlay true means show the play button, which puts the controller into the stopped state.
    private fun togglePlayButton(view: View, isPlay: Boolean) {
        if (isPlay) {
            view.pauseIcon?.invisible()
            view.playIcon?.visible()
            isStopped = true
        } else {
            view.pauseIcon?.visible()
            view.playIcon?.invisible()
            isStopped = false
        }
    }

    override fun onCamerasAndMapVisibilitySettingsUpdate(unitId: Long, unitStreamsSettings: UnitStreamsSettings) {
        visibilitySettings = unitStreamsSettings
        // The settings are saved through the presenter under the unit id and title before the list
        // is refiltered.
        presenter.saveVisibilitySettings(unitId, titleTime, unitStreamsSettings)
        updateCamerasList(unitStreamsSettings)
    }

    private fun showCamerasAndMapVisibilitySettingsDialog(unitId: Long, unitStreamsSettings: UnitStreamsSettings) {
        // This controller passes itself as the listener that receives the dialog's result.
        router.pushController(RouterTransaction.with(CamerasAndMapVisibilityController(unitId, unitStreamsSettings, this))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true)))
    }

    // Runs once per prepared file, so each call overwrites eventTime and duration and resets the
    // timeline; with eventTime 1000 and a duration of 45000 the range is 1000 to 1045, and the
    // presenter prepares positions for that span.
    private fun videoPrepared(channel: Int, duration: Long) {
        view?.filePreviewProgressBar?.gone()
        // first throws if no filtered file has this channel.
        val file = filteredFiles.first { it.channel == channel }
        this@VideoFilesPreviewController.eventTime = file.eventTime
        this@VideoFilesPreviewController.duration = duration / 1000
        presenter.preparePositions(unit!!.id, file.eventTime, file.eventTime + this@VideoFilesPreviewController.duration)
        view?.timelineView?.setData(VideoTimelineDomain(
                startTime = file.eventTime,
                updateTime = file.eventTime,
                endTime = file.eventTime + this@VideoFilesPreviewController.duration,
                timelineSegments = listOf(
                        TimelineSegmentDomain(
                                startTime = file.eventTime,
                                endTime = file.eventTime + this@VideoFilesPreviewController.duration)
                )
        ).apply {
            timeZone = unit!!.serverTimeZone
        })
    }

    private fun hideMap() {
        // Only hides the container; the child map controller stays in place.
        view?.mapContainer?.gone()
        isMapVisible = false
    }

    private fun showMap() {
        val mapContainer = view?.mapContainer ?: return
        mapContainer.visible()
        // Sets a fresh tagged map controller as the root on every call; setPopsLastView(false)
        // keeps back navigation from popping it.
        val controller = getChildRouter(mapContainer).setPopsLastView(false).run {
            setRoot(RouterTransaction.with(BaseMapController(false))
                    .tag(TAG_LIVE_STREAM_MAP_CONTROLLER))
            getControllerWithTag(TAG_LIVE_STREAM_MAP_CONTROLLER) as BaseMapController
        }
        controller.disableZoomButton = true
        controller.onMapLongClickListener = null
        controller.onMapReadyListener = this
        unitMapController = controller
        isMapVisible = true
        // The map refreshes 300 ms later on the main thread.
        Handler(Looper.getMainLooper()).postDelayed({ unitMapController?.update(true) }, 300)
    }

    // Passes the active state on to the top controller of the map's child router when it is a
    // BaseMvpView.
    private fun updateMap(isActive: Boolean) {
        val mapContainer = view?.mapContainer ?: return
        val childRouter = getChildRouter(mapContainer)
        if (childRouter.backstack.isNotEmpty()) {
            val currentController = childRouter.backstack.last().controller
            if(currentController is BaseMvpView){
                currentController.update(isActive)
            }
        }
    }

    override fun onMapReady() {
        // Map interaction and navigation are turned off; the one-time centering on activeMarker is
        // guarded by isMapReady.
        unitMapController?.let { controller ->
            controller.mapEnable = false
            controller.showNavButton = false
            if (!isMapReady) {
                if (activeMarker != null) {
                    controller.centerOnUnitMarker(activeMarker!!, true)
                }
            }
            controller.setMapPadding(0, 0, 0, 0)
            controller.isShowCurrentUnitAddress = true
        }
        isMapReady = true
        // Once the map is ready, it catches up to the timeline by requesting the position for the
        // current second.
        if (isMapVisible) {
            view?.timelineView?.let {
                val timecode = it.currentTimeSec
                presenter?.getPositionForFiles(timecode)
            }
        }
    }

    override fun onUpdateUnit(unitModel: UnitModel) {
        // Updates with no position are ignored; otherwise only the position is copied into an
        // existing unit.
        if (unitModel.position == null) return
        if (unit == null) {
            unit = unitModel
        } else {
            unit!!.position = unitModel.position
        }
        unitMapController?.let {
            // The marker is added as active and centered; a null marker from createUnitMarker
            // leaves the map unchanged.
            val marker = it.createUnitMarker(unit!!, true)
            if (marker != null) {
                marker.isActive = true
                unitMapController?.addUnitMarker(marker)
                unitMapController?.centerOnUnitMarker(marker, true)
            }
        }
    }

    override fun createViewState(): VideoFilesPreviewState = VideoFilesPreviewState()

    override fun update(isActive: Boolean) {
        // Without a view there is nothing to pause or resume.
        view ?: return

        if (isActive) {
            updateMap(isActive)
            restartVideosIfNeeded()
            view?.videoFilesRecycler?.visible()
            args.putBoolean(KEY_IS_IN_BACKGROUND, false)
            isInBackground = false
        } else {
            // Going inactive records and stops the running streams, hides the grid and saves the
            // background flag to args.
            rememberRunningVideosThenStopAll()
            view?.timelineView?.stopIfEnd()
            view?.videoFilesRecycler?.gone()
            args.putBoolean(KEY_IS_IN_BACKGROUND, true)
            isInBackground = true
        }
    }

    private fun restartVideosIfNeeded() {
        // After a 100 ms delay, the streams recorded in playingViews are restarted by position and
        // channel; holders that are not bound are skipped, and the list is not cleared here.
        Handler(Looper.getMainLooper()).postDelayed({
            playingViews.forEach {
                view?.videoFilesRecycler?.findViewHolderForAdapterPosition(it.first)?.itemView?.findViewById<StreamingView>(R.id.streamView)?.startStream(this@VideoFilesPreviewController.unit!!.id, it.second) {
                    err -> showErrorAlert(err)
                }
            }
        }, 100)
        view?.videoFilesRecycler?.visible()
    }

    private fun rememberRunningVideosThenStopAll() {
        playingViews.clear()
        // itemCount!! throws when the view or adapter is missing.
        for (i in 0..view?.videoFilesRecycler?.adapter?.itemCount!!) {
            val streamingView = view?.videoFilesRecycler?.findViewHolderForAdapterPosition(i)?.itemView?.findViewById<StreamingView>(R.id.streamView)
            val channel = streamingView?.chId
            val isRunning = streamingView?.isVideoRunning()
            if (isRunning != null && isRunning) {
                // Only running streams are recorded, but every bound stream is stopped.
                playingViews.add(Pair(i, channel!!))
            }
            streamingView?.stopStreamManually()
        }
        view?.videoFilesRecycler?.gone()
    }

    override fun onSaveViewState(view: View, outState: Bundle) {
        // Nothing is written when no streams were recorded, so restore leaves playingViews as it
        // is.
        if (playingViews.isNotEmpty()) {
            outState.putString(KEY_PLAYING_VIEWS, Gson().toJson(playingViews))
        }
    }

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        val json = savedViewState.getString(KEY_PLAYING_VIEWS)
        if (!json.isNullOrEmpty()) {
            // Gson needs the TypeToken to keep the generic Pair list type.
            playingViews = Gson().fromJson<MutableList<Pair<Int, Int>>>(json,
                    object : TypeToken<MutableList<Pair<Int, Int>>>() {}.type)
        }

        // After restore, the unit position for the current timeline second is requested again.
        if (isMapVisible) {
            val timecode = view.timelineView.currentTimeSec
            presenter?.getPositionForFiles(timecode)
        }
    }

    override fun createPresenter(): VideoFilesPreviewContract.Presenter =
            component.videoFilesPreviewPresenter

    override fun onNewViewStateInstance() {
        // On a fresh view state, the saved visibility settings for this unit and title are
        // requested from the presenter.
        presenter.getVisibilitySettings(unit!!.id, titleTime)
    }

    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {
        super.onViewStateInstanceRestored(instanceStateRetained)
        // A restored state requests the settings again and reapplies the grid visibility from the
        // background flag.
        presenter.getVisibilitySettings(unit!!.id, titleTime)
        if (isInBackground) {
            view?.videoFilesRecycler?.gone()
        } else {
            view?.videoFilesRecycler?.visible()
        }
    }
}
