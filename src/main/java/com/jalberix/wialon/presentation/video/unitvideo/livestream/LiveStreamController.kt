/*
 * Shows one unit's camera streams in a two-column grid, with an optional embedded map in a child
 * router that follows the unit's position. The init block writes the unit id, name and unit into
 * args, so the Bundle constructor can rebuild the controller. The presenter drives the screen
 * through showScreenContents and onUpdateUnit. update(false) unsubscribes from events, records
 * which grid positions were playing and stops the streams it finds; update(true) re-subscribes and
 * restarts the recorded ones. That record is shared with the fullscreen callback videoStopped and
 * is saved in the view state as JSON.
 */
package com.jalberix.wialon.presentation.video.unitvideo.livestream

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.map.base.BaseMapController
import com.jalberix.wialon.presentation.map.base.OnMapReadyListener
import com.jalberix.wialon.presentation.map.base.entities.UnitMarker
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support.gone
import com.jalberix.wialon.presentation.support.visible
import com.jalberix.wialon.presentation.support.views.streaming.StreamingView
import kotlinx.android.synthetic.main.controller_live_stream.view.*

class LiveStreamController(
    unitId: Long,
    unitName: String?,
    private var unit: UnitModel?
) : BaseViewStateController<LiveStreamContract.ContractView, LiveStreamContract.Presenter,
    LiveStreamState>(), LiveStreamContract.ContractView, OnMapReadyListener,
    StreamingFullScreenController.VideoListener {

    // Set by initMapController once the map is shown; stays null while the map is hidden, so map
    // calls through it are skipped.
    private var unitMapController: BaseMapController? = null
    private var streamsAdapter: StreamsAdapter? = null
    private var activeMarker: UnitMarker? = null
    // Becomes true after the first onMapReady, so centering on activeMarker happens only on that
    // first call.
    private var isMapReady: Boolean = false

    // Each pair is (adapter position, channel id) of a stream that was running when the controller
    // went inactive; a stream at position 3 on channel 7 is stored as (3, 7).
    var playingViews: MutableList<Pair<Int, Int>> = mutableListOf()

    // Reads the same keys the init block writes, so Conductor can recreate the controller from its
    // args.
    constructor(args: Bundle) : this(
        args.getLong("UnitId"),
        args.getString("UnitName"),
        args.getParcelable(KEY_UNIT)
    )

    init {
        args.putLong("UnitId", unitId)
        args.putString("UnitName", unitName)
        args.putParcelable(KEY_UNIT, unit)
    }

    // Fullscreen callback: drops the first entry with this channel, so a stream stopped in
    // fullscreen is not restarted on reactivation; other entries with the same channel stay.
    override fun videoStopped(isStopped: Boolean, chId: Int) {
        if (isStopped) {
            val stopped = playingViews.find { it.second == chId }
            stopped?.let { playingViews.remove(it) }
        }
    }

    // Needs a non-null unit because of unit!!; tapping a stream hides the grid and passes this
    // controller to the presenter as the fullscreen VideoListener.
    private fun initRecycler(view: View) {
        streamsAdapter = StreamsAdapter(
            { showErrorAlert(it) },
            unit!!,
            { streamLink, unitId, chId, cameraName ->
                view.streamsRecycler?.gone()
                presenter.showFullscreen(streamLink, unitId, chId, cameraName, this)
            }
        )

        view.streamsRecycler?.run {
            layoutManager = GridLayoutManager(activity, 2)
            adapter = streamsAdapter
            itemAnimator = null
            isFocusableInTouchMode = false
            isFocusable = false
        }

        // Scrolls back to the top whenever items are inserted, such as when a new camera list is
        // submitted.
        streamsAdapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                super.onItemRangeInserted(positionStart, itemCount)
                view.streamsRecycler?.scrollToPosition(0)
            }
        })
    }

    override fun createPresenter(): LiveStreamContract.Presenter {
        return component.liveStreamPresenter
    }

    // With a null unit the presenter is not started.
    override fun onNewViewStateInstance() {
        unit?.let { presenter.onNewViewStateInstance(it) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        return inflater.inflate(R.layout.controller_live_stream, container, false).apply {
            initRecycler(this)
        }
    }

    override fun showScreenContents(settings: UnitStreamsSettings) {
        if (settings.isMainMapVisible) {
            // The 300 ms delay defers attaching the child map router; showMap returns early
            // if the view is gone by then.
            Handler(Looper.getMainLooper()).postDelayed({ showMap() }, 300)
        } else {
            hideMap()
        }
        // Cameras whose isVisible is false are left out of the grid.
        streamsAdapter?.submitList(settings.camerasList.filter { it.isVisible })
    }

    private fun hideMap() {
        view?.mapContainer?.gone()
    }

    // Each call sets a new root BaseMapController in the container's child router;
    // setPopsLastView(false) keeps that root from being popped, and tapping the container
    // refreshes the map.
    private fun showMap() {
        view?.mapContainer?.visible()
        view?.mapContainer?.setOnClickListener {
            unitMapController?.update(true)
        }
        (view?.mapContainer ?: return)
            .let {
                getChildRouter(it)
                    .setPopsLastView(false)
                    .apply {
                        setRoot(
                            RouterTransaction.with(BaseMapController(false))
                                .tag(TAG_LIVE_STREAM_MAP_CONTROLLER)
                        )
                    }
            }
            .run {
                initMapController(this)
            }
    }

    private fun initMapController(childRouter: Router) {
        // The cast assumes the controller with this tag exists, which setRoot in showMap ensures;
        // the map is refreshed here only if isAppMapInitialized is false.
        unitMapController = (childRouter.getControllerWithTag(TAG_LIVE_STREAM_MAP_CONTROLLER)
                as BaseMapController)
            .apply {
                disableZoomButton = true
                onMapReadyListener = this@LiveStreamController
                //Disable long click on embedded map
                onMapLongClickListener = null
                takeIf { !isAppMapInitialized }?.run {
                    update(true)
                }
            }
    }

    private fun updateMap(isActive: Boolean) {
        // Requires an attached view and mapContainer, otherwise !! throws; the active state goes
        // only to the top back-stack controller, and only if it is a BaseMvpView.
        getChildRouter(view!!.mapContainer!!).run {
            if (backstack.isNotEmpty()) {
                (backstack.last().controller as? BaseMvpView)?.update(isActive)
            }
        }
    }

    override fun onMapReady() {
        unitMapController?.run {
            // Turns the map into a passive preview: interaction disabled, no nav button, no
            // padding, current address shown.
            mapEnable = false
            showNavButton = false
            if (!isMapReady) {
                activeMarker?.let { centerOnUnitMarker(it, true) }
            }
            setMapPadding(0, 0, 0, 0)
            isShowCurrentUnitAddress = true
        }
        isMapReady = true
        // Places the unit marker right away; throws if unit is null.
        onUpdateUnit(unit!!)
    }

    // A restored view state restarts the presenter the same way as a new one.
    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {
        unit?.let { presenter.onNewViewStateInstance(it) }
    }

    override fun createViewState(): LiveStreamState = LiveStreamState()

    @Suppress("DEPRECATION")
    override fun update(isActive: Boolean) {
        // Without a view there is no grid or map to update.
        if (view == null) {
            return
        }
        if (isActive) {
            updateMap(isActive)

            presenter.subscribeToEvents(args.getLong("UnitId"))

            restartVideosIfNeeded()
        } else {
            presenter.unsubscribeFromEvents()
            rememberRunningVideosThenStopAll()
        }
    }

    // The 100 ms delay gives the grid, made visible right away, time to bind its view holders; a
    // position with no bound holder is skipped, so its stream does not restart.
    private fun restartVideosIfNeeded() {
        Handler(Looper.getMainLooper())
            .postDelayed({
                playingViews.forEach { pair ->
                    view?.streamsRecycler
                        ?.findViewHolderForAdapterPosition(pair.first)
                        ?.itemView
                        ?.findViewById<StreamingView>(R.id.streamView)
                        ?.startStream(
                            unit?.id!!,
                            pair.second
                        ) {
                            showErrorAlert(
                                it
                            )
                        }
                }
            }, 100)
        view?.streamsRecycler?.visible()
    }

    // Stores positions and channels of the running streams so they can be restarted later
    private fun rememberRunningVideosThenStopAll() {
        // Starts from an empty record. With four items where positions 1 and 3 play channels 5 and
        // 8, the record ends as [(1,5),(3,8)].
        playingViews.clear()
        // Throws if the recycler or its adapter is missing, because of itemCount!!.
        for (i in 0..view?.streamsRecycler?.adapter?.itemCount!!) {
            val streamView = view?.streamsRecycler
                ?.findViewHolderForAdapterPosition(i)
                ?.itemView
                ?.findViewById<StreamingView>(R.id.streamView)

            val chId = streamView?.chId
            if (streamView != null) {
                if (streamView.isVideoRunning()) {
                    playingViews.add(Pair(i, chId!!))
                }
            }
            // Every found stream is stopped, whether it was running or not.
            streamView?.stopStreamManually()
        }
        view?.streamsRecycler?.gone()
    }

    // Clears the record first, so a later update(true) restarts nothing; with no adapter the count
    // is 0.
    fun stopAll() {
        playingViews.clear()
        val count = view?.streamsRecycler?.adapter?.itemCount ?: 0
        for (i in 0..count) {
            val streamView = view?.streamsRecycler
                ?.findViewHolderForAdapterPosition(i)
                ?.itemView
                ?.findViewById<StreamingView>(R.id.streamView)
            streamView?.stopStreamManually()
        }
    }

    override fun onSaveViewState(view: View, outState: Bundle) {
        // Nothing is saved when no stream was recorded, and onRestoreViewState then keeps the
        // current list.
        if (playingViews.isNotEmpty()) {
            outState.putString(KEY_PLAYING_VIEWS, Gson().toJson(playingViews))
        }
    }

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        val json = savedViewState.getString(KEY_PLAYING_VIEWS)
        if (!json.isNullOrEmpty()) {
            // TypeToken keeps the generic element type, so Gson rebuilds the list as Pair<Int,
            // Int> entries.
            playingViews = Gson().fromJson(
                json, object : TypeToken<MutableList<Pair<Int, Int>>>() {}.type
            )
        }
    }

    override fun onUpdateUnit(unitModel: UnitModel) {
        val currentPos = unitModel.position
        val current = unit
        // An update without a position changes nothing.
        if (currentPos == null) return

        // The new position is copied onto the stored unit, not onto unitModel, and the marker is
        // built from the stored unit; if no map controller exists only the position is updated.
        current?.also { unit ->
            unit.position = currentPos
            unitMapController?.let { map ->
                val unitMarker = map.createUnitMarker(unit, true)
                unitMarker?.isActive = true

                unitMarker?.also {
                    map.addUnitMarker(unitMarker)
                    map.centerOnUnitMarker(unitMarker, true)
                }
            }
        }
    }

    // Argument and view-state keys plus the child map controller's tag.
    companion object {
        const val KEY_PLAYING_VIEWS = "KEY_PLAYING_VIEWS"
        const val KEY_UNIT = "key_unit"
        const val TAG_LIVE_STREAM_MAP_CONTROLLER = "LiveStreamMapController"
    }
}
