/*
 * Shows one tracked unit on a map, in a child router above a sliding-up panel whose pager holds
 * the info and history tabs, and lets the user switch units from map markers or cluster lists. The
 * presenter feeds unit lists and details through onUnitsLoaded and onUpdateUnit. Once onMapReady
 * marks the map usable, markers are added or updated and the active unit is centred. Picking an
 * event sets showUnits to false, which stops unit loads from redrawing markers, and event markers
 * are centred instead. Unit id and name are mirrored into args so the Bundle constructor can
 * rebuild the controller.
 */
package com.jalberix.wialon.presentation.main.units

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.google.android.material.tabs.TabLayout
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.core.NaturalOrderComparator
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.commands.CommandsListController
import com.jalberix.wialon.presentation.main.units.history.UnitHistoryController
import com.jalberix.wialon.presentation.map.base.BaseMapController
import com.jalberix.wialon.presentation.map.base.ClusterController
import com.jalberix.wialon.presentation.map.base.OnMapMovedByGestureListener
import com.jalberix.wialon.presentation.map.base.OnMapReadyListener
import com.jalberix.wialon.presentation.map.base.OnMarkerClickListener
import com.jalberix.wialon.presentation.map.base.clustering.Cluster
import com.jalberix.wialon.presentation.map.base.entities.EventMarker
import com.jalberix.wialon.presentation.map.base.entities.UnitMarker
import com.jalberix.wialon.presentation.model.SimpleUnitModel
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support.getColor
import com.jalberix.wialon.presentation.support.showNavigationApps as showNavigationAppsOnActivity
import com.jalberix.wialon.presentation.support.showUnitInfoActions
import com.jalberix.wialon.presentation.support.views.SlidingUpLayout
import com.jalberix.wialon.presentation.support.views.SwipeViewPager
import java.util.Locale

/**
 * All map, marker, gesture, cluster-list and history callbacks land on this one object, so they
 * share the marker and flag fields below.
 */
class UnitController :
    BaseViewStateController<UnitContract.ContractView, UnitContract.Presenter, UnitState>,
    UnitContract.ContractView,
    OnMapReadyListener,
    OnMarkerClickListener,
    OnMapMovedByGestureListener,
    ClusterController.ClusterListener,
    UnitHistoryController.HistoryListener {

    /**
     * Assigned in onCreateView from the child router. Any callback that runs before that throws.
     */
    private lateinit var unitMapController: BaseMapController
    /**
     * The unit being shown. changeUnit replaces it, and the marker with this id is the one marked
     * active.
     */
    private var unitId: Long = 0
    private var unitName: String? = ""
    /**
     * Model passed at construction. It is only used to fill the header once in onCreateView.
     */
    private var unit: UnitModel? = null
    /**
     * Set by onUpdateUnit. While null, onUnitsLoaded adds markers rather than updating them, and
     * showMenu does nothing.
     */
    private var unitModel: UnitModel? = null
    /**
     * Set in onMapReady. Until then onUnitsLoaded skips all marker work.
     */
    private var isMapReady = false
    /**
     * Lets the fit-all-units zoom happen only once when the chosen unit has no marker.
     */
    private var isFirstZoomZoomForEmptyUnit = true
    /**
     * Copied from the loaded unit list. Passed to showUnitInfoActions to decide which menu actions
     * appear.
     */
    private var isUnitHasCommand = false
    private var isUnitHasReportTemplates = false

    /**
     * Marker for unitId from the last load. The layout listener and the header tap re-centre on
     * it.
     */
    private var activeMarker: UnitMarker? = null

    /**
     * Built only when null, so the same adapter and its pages survive view recreation.
     */
    private var adapter: PagerAdapter? = null
    /**
     * Pager position, written by onPageSelected. Compared against TAB_INFO and TAB_HISTORY.
     */
    var currentTab = 0

    var currentEvent: UnitEvent? = null
    private var currentEventMarker: EventMarker? = null
    /**
     * When both event markers exist, centerOnEvent prefers this one.
     */
    private var currentSpeedingEventMarker: EventMarker? = null
    /**
     * True makes the next centerOnUnitMarker call zoom. Each centring clears it; a unit change or
     * header tap sets it again.
     */
    var firstZoom = true
    /**
     * Once the user drags the map on the history tab, layout changes stop re-centring on the
     * event. Cleared when a new event is shown or the info tab is selected.
     */
    private var historyMapMovedByGesture = false


    /**
     * Set on view-state restore so that the next selectTab call runs update(true) exactly once.
     */
    var isControllerRestored = false

    /**
     * True means the map shows unit markers, false means it shows event markers. Turning it on
     * resets selection in every pager page; each page must implement UnitChangeable or the cast
     * throws.
     */
    var showUnits = true
        set(value) {
            field = value
            if (value)
                adapter
                        ?.menuItems
                        ?.forEach {
                            (it.value as UnitChangeable).resetSelection()
                        }
        }

    /**
     * Reads the keys the other constructor writes, so a restored controller gets back its unit id,
     * name and model.
     */
    constructor(args: Bundle) : this(args.getLong("UnitId"), args.getString("UnitName"), args.getParcelable("unit"))

    constructor(unitId: Long, unitName: String?, unit: UnitModel?) : super() {
        this.unitId = unitId
        this.unitName = unitName
        this.unit = unit
        // Stored in args because update and restoration read the id from there rather than from
        // the field.
        args.putLong("UnitId", this.unitId)
        args.putString("UnitName", this.unitName)
        args.putParcelable("unit", this.unit)
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        presenter.trackScreen()
    }

    override fun createPresenter(): UnitContract.Presenter = component.getUnitPresenter()

    override fun createViewState(): UnitState = UnitState()

    /**
     * Both view-state paths ask the presenter for the tab state. Only the restore path also flags
     * a pending update for selectTab.
     */
    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {
        presenter.getUnitInfoTab()
        isControllerRestored = true
    }

    override fun onNewViewStateInstance() {
        presenter.getUnitInfoTab()
    }

    /**
     * Forwards the active flag to the top controller in the map container's child router, if that
     * controller is a BaseMvpView. Then, while attached to an activity, it starts or stops pager
     * refresh and presenter notifications together.
     */
    override fun update(isActive: Boolean) {
        view?.let { rootView ->
            with(getChildRouter(rootView.findViewById<FrameLayout>(R.id.mapContainer)!!)) {
                if (backstack.isNotEmpty() && backstack.last().controller is BaseMvpView) {
                    (backstack.last().controller as BaseMvpView).update(isActive)
                }
            }
        }

        if (activity != null) {
            if (isActive) {
                adapter?.updateCurrent(currentTab)
                presenter.receiveUnitsUpdateNotification(args.getLong("UnitId"))
            } else {
                adapter?.stopUpdate()
                presenter.disableUnitsUpdateNotification()
            }
        }
    }

    override fun onMapMovedByGesture() {
        // Only the first gesture on the history tab matters. The flag stays set until
        // showEventOnMap, showSpeedingEventOnMap or the info tab clears it.
        if (currentTab == UnitController.TAB_HISTORY && !historyMapMovedByGesture) {
            historyMapMovedByGesture = true
        }
    }

    /**
     * openState indexes SlidingUpLayout.State values, so an out-of-range number throws. The panel
     * state is posted to the view's queue, so it is applied after the page change.
     */
    override fun selectTab(tab: Int, openState: Int) {

        view?.findViewById<SwipeViewPager>(R.id.viewPager)?.setCurrentItem(tab)

        view?.post {
            view?.findViewById<SlidingUpLayout>(R.id.slidingUpLayout)
                ?.setInitialState(SlidingUpLayout.State.values()[openState])

            view?.findViewById<SlidingUpLayout>(R.id.slidingUpLayout)?.state?.let {
                changeUpDownArrowColor(it)
            }
        }
        // Resumes the live updates that the restore path deferred, then clears the flag so later
        // tab selections do not repeat it.
        if (isControllerRestored) {
            update(true)
            isControllerRestored = false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_unit, container, false)
        if (adapter == null) {
            adapter = PagerAdapter(this).apply {
                setMaxPagesToStateSave(2)
            }
        }

        view.findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.unit_tabbar_info_menu)
        initViewPager(view)
        view.findViewById<Toolbar>(R.id.toolbar).title = unitName
        view.findViewById<Toolbar>(R.id.toolbar)
            .setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        view.findViewById<Toolbar>(R.id.toolbar)
            .setOnMenuItemClickListener {
                presenter.checkReportAndShowMenu()
                return@setOnMenuItemClickListener true
            }

        val container = view.findViewById<FrameLayout>(R.id.mapContainer)
        // setPopsLastView(false) keeps the map root controller in place when back is pressed.
        val childRouter = getChildRouter(container!!).setPopsLastView(false)
        // The map controller is created only once; after view recreation the existing one is found
        // by its tag.
        if (!childRouter.hasRootController()) {
            childRouter.setRoot(RouterTransaction.with(BaseMapController(false)).tag("UnitMapController"))
        }
        unitMapController = (childRouter.getControllerWithTag("UnitMapController") as BaseMapController)
        childRouter.rebindIfNeeded()
        // Listeners are set again on every view creation so callbacks reach this instance.
        unitMapController.onMapReadyListener = this
        unitMapController.onMarkerClickListener = this
        unitMapController.onMapMovedByGestureListener = this

        view.findViewById<SlidingUpLayout>(R.id.slidingUpLayout)
            .addHeader(view.findViewById(R.id.unitView))

        // Keeps the map padding in line with the panel height and re-centers the map when the panel changes size
        view.findViewById<ConstraintLayout>(R.id.slidingUpPanel).addOnLayoutChangeListener{View, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (oldLeft != left || oldRight != right || oldTop != top || oldBottom != bottom) {
                // Padding equals the panel height so markers are not hidden under it.
                unitMapController.setMapPadding(0, 0, 0, bottom - top)
                view.findViewById<SlidingUpLayout>(R.id.slidingUpLayout)?.state?.let {
                    changeUpDownArrowColor(it)
                }
                when {
                    showUnits -> {
                        activeMarker?.let {
                            unitMapController.centerOnUnitMarker(it, firstZoom)
                            if (firstZoom) {
                                firstZoom = false
                            }
                        }
                    }
                    currentTab != UnitController.TAB_HISTORY || !historyMapMovedByGesture -> centerOnEvent()
                }
            }
        }

        // Header tap collapses a fully open panel, forces a zoom, and either re-centres on the
        // unit or leaves event mode.
        view.findViewById<UnitView>(R.id.unitView).setOnClickListener {
            openSlidePanelIfNeeded()
            firstZoom = true
            if (showUnits) {
                activeMarker?.let {
                    unitMapController.centerOnUnitMarker(it, firstZoom)
                    if (firstZoom) {
                        firstZoom = false
                    }
                }
            } else {
                showUnits = true
                // Restarts live updates so the next unit load redraws unit markers.
                update(true)
            }
        }

        view.findViewById<ImageView>(R.id.down).setOnClickListener{
            // Steps the panel one state down by ordinal; at ordinal 0 the tap does nothing.
            val nextState = view?.findViewById<SlidingUpLayout>(R.id.slidingUpLayout)!!.state.ordinal - 1
            if (nextState >= 0)
                view?.findViewById<SlidingUpLayout>(R.id.slidingUpLayout)?.state =
                    SlidingUpLayout.State.values()[nextState]
        }
        view.findViewById<ImageView>(R.id.up).setOnClickListener{
            // Steps one state up by ordinal; the step is refused above ordinal 2.
            val nextState = view?.findViewById<SlidingUpLayout>(R.id.slidingUpLayout)!!.state.ordinal + 1
            if (nextState <= 2)
                view?.findViewById<SlidingUpLayout>(R.id.slidingUpLayout)?.state =
                    SlidingUpLayout.State.values()[nextState]
        }

        // Fills the header from the constructor model before presenter data arrives.
        unit?.let { updateUnitView(view.findViewById(R.id.unitView), it) }
        return view
    }

    /**
     * Greys out down when the panel is Closed and up when it is FullyOpened. Opened enables both
     * arrows; other states leave the colours unchanged.
     */
    private fun changeUpDownArrowColor(state: SlidingUpLayout.State) {

        when (state) {
            SlidingUpLayout.State.Closed -> {
                view!!.findViewById<ImageView>(R.id.down)
                    .setColorFilter(getColor(view!!.context, R.color.icon_disabled))
                view!!.findViewById<ImageView>(R.id.up)
                    .setColorFilter(getColor(view!!.context, R.color.icon_default))
            }
            SlidingUpLayout.State.Opened -> {
                view!!.findViewById<ImageView>(R.id.down)
                    .setColorFilter(getColor(view!!.context, R.color.icon_default))
                view!!.findViewById<ImageView>(R.id.up)
                    .setColorFilter(getColor(view!!.context, R.color.icon_default))
            }
            SlidingUpLayout.State.FullyOpened -> {
                view!!.findViewById<ImageView>(R.id.down)
                    .setColorFilter(getColor(view!!.context, R.color.icon_default))
                view!!.findViewById<ImageView>(R.id.up)
                    .setColorFilter(getColor(view!!.context, R.color.icon_disabled))
            }
            else -> {}
        }
    }

    override fun onUnitsLoaded(units: List<UnitModel>) {
        // The unit detail is requested on every load, even in event mode. In event mode the method
        // then returns, leaving the event markers in place.
        presenter.getUnit(unitId)
        if (!showUnits) return

        // In unit mode, any event markers from history are removed before unit markers are drawn.
        currentEventMarker?.let {
            unitMapController.removeEventMarker(it)
            currentEventMarker = null
        }
        removeSpeedingMarkerIfNeeded()

        units.find { it.id == unitId }?.let {
            isUnitHasCommand = it.hasCommands
            isUnitHasReportTemplates = it.hasReportTemplates
        }

        // If the map is not ready, this list is dropped. onMapReady asks the presenter for the
        // unit again.
        if (isMapReady) {
            try {
                // Units whose marker cannot be created (null) are skipped, so unitMarkers can be
                // shorter than units.
                val unitMarkers = units.mapNotNull { unitMapController.createUnitMarker(it, it.id == unitId) }
                unitMarkers.find { it.id == unitId }?.isActive = true

                // unitModel is still null before the first onUpdateUnit, so markers are added then
                // and only updated afterwards.
                if (unitModel == null) {

                    unitMapController.addUnitMarkers(unitMarkers)
                } else {
                    unitMapController.updateUnitMarkers(unitMarkers)
                }

                activeMarker = unitMarkers.find { it.id == unitId }
                activeMarker?.let {
                    unitMapController.centerOnUnitMarker(it, firstZoom)
                    if (firstZoom) {
                        firstZoom = false
                    }
                } ?: kotlin.run {
                    if (units.size > 1 && isFirstZoomZoomForEmptyUnit && isMapReady) {
                        isFirstZoomZoomForEmptyUnit = false
                        unitMapController.centerOnUnitMarkers(unitMarkers)
                    } else if (units.size == 1) {
                        unitMapController.centerOnGreenwich()
                    }
                }
            } catch (e: Exception) {
                // Any map exception is reported to the presenter instead of propagating.
                presenter.mapCrashEvent(e.message)
            }

        }
    }

    /**
     * Updates the header, the toolbar title and args together, so restoration uses the newest
     * name.
     */
    private fun updateUnitView(unitView: UnitView?, unit: UnitModel) {
        unitView?.findViewById<UnitView>(R.id.unitView)?.setUnitModel(unit)
        unitName = unit.name
        args.putString("UnitName", unitName)
        view?.findViewById<Toolbar>(R.id.toolbar)?.title = unitName
    }

    override fun onUpdateUnit(unitmodel: UnitModel) {
        unitModel = unitmodel
        // Stores the model that later enables the menu and switches onUnitsLoaded to updating
        // markers.
        updateUnitView(view?.findViewById(R.id.unitView), unitModel!!)
    }

    override fun onMapReady() {
        // The bottom padding matches the panel height, or 0 if there is no view yet.
        unitMapController.setMapPadding(0, 0,0, view?.findViewById<ConstraintLayout>(R.id.slidingUpPanel)?.height ?: 0)
        unitMapController.mapEnable = true
        unitMapController.showNavButton = true
        // Centres on an already known marker only on the first ready callback.
        if (!isMapReady) {
            activeMarker?.let {
                unitMapController.centerOnUnitMarker(it, true)
            }
        }

        unitMapController.isShowCurrentUnitAddress = false
        isMapReady = true
        // Requests fresh unit data, because loads that arrived before the map was ready were
        // dropped.
        presenter.updateUnit(unitId)
    }

    private fun initViewPager(view: View) {
        view.findViewById<SwipeViewPager>(R.id.viewPager).adapter = adapter
        view.findViewById<SwipeViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Records the tab, clears the gesture flag on the info tab, and reports the tab to the
            // presenter with state 1. Returning to tab 0 from event mode switches back to unit
            // markers.
            override fun onPageSelected(position: Int) {
                currentTab = position
                if (currentTab == TAB_INFO) {
                    historyMapMovedByGesture = false
                }
                presenter.setUnitInfoTab(position, 1)
                adapter?.updateCurrent(position)
                view.findViewById<SwipeViewPager>(R.id.viewPager)?.adapter?.notifyDataSetChanged()
                if (position == 0 && !showUnits) {
                    showUnits = true
                    update(true)
                }


            }
        })

        view.findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(view.findViewById(R.id.viewPager))
    }

    /**
     * Does nothing until onUpdateUnit has supplied a model. The report action is offered only when
     * templates exist and no report is running, and the position-based actions only when a
     * position is known.
     */
    override fun showMenu(isReportExecuting: Boolean) {
        if (unitModel != null) {
            showUnitInfoActions(view!!.findViewById<Toolbar>(R.id.toolbar),
                isUnitHasCommand,
                isUnitHasReportTemplates && !isReportExecuting,
                unitModel?.position != null
            ) {
                if (it.itemId == R.id.itemEditUnit) {
                    unitModel?.let { item -> presenter.showUnitEditScreen(item) }
                }
                if (it.itemId == R.id.itemSendCommand) {
                    (activity as MainActivity).showFullScreen(CommandsListController(longArrayOf(unitId)))
                    // Pauses live updates while the full-screen command list covers this screen.
                    update(false)
                }
                if (it.itemId == R.id.copyCoordinates) {
                    val latitude = unitModel?.position?.latitude
                    val longitude = unitModel?.position?.longitude
                    // The US locale keeps the decimal point a dot. For example, 51.5 and -0.12
                    // become "51.5000000, -0.1200000".
                    val coordinatesString: String = String.format(Locale.US, "%.7f, %.7f", latitude, longitude)
                    presenter.copyCoordinates(coordinatesString)
                }
                if (it.itemId == R.id.itemShareLocation) {
                    presenter.shareLocation(longArrayOf(unitId))
                }
                if (it.itemId == R.id.itemNavigationApps) run {
                    val latitude = unitModel?.position?.latitude
                    val longitude = unitModel?.position?.longitude
                    presenter.openNavigateApp(latitude, longitude)
                }
                if (it.itemId == R.id.itemMakeReport) {
                    presenter.navigateToReports(listOf(unitId, null))
                }
                return@showUnitInfoActions true
            }
        }
    }

    override fun showNavigationApps(latitude: Double, longitude: Double) {
        // Passes null when the activity is not a MainActivity, because of the as? cast.
        showNavigationAppsOnActivity((activity as? MainActivity), latitude, longitude, 0)
    }

    /**
     * Clears only the speeding marker and leaves the trip event marker alone.
     */
    private fun removeSpeedingMarkerIfNeeded() {
        currentSpeedingEventMarker?.let {
            unitMapController.removeEventMarker(it)
            currentSpeedingEventMarker = null
        }
    }

    /**
     * Switches to event mode and replaces any previous event and speeding markers with one marker
     * for this event. Events with type -2 or lower get no marker, but the old markers are still
     * removed.
     */
    override fun showEventOnMap(event: UnitEvent) {
        historyMapMovedByGesture = false
        val conditionSlideUp: Boolean = openSlidePanelIfNeeded()
        currentEvent = event
        showUnits = false
        currentEventMarker?.let {
            unitMapController.removeEventMarker(it)
            currentEventMarker = null
        }
        removeSpeedingMarkerIfNeeded()

        if (event.type > -2) {
            currentEventMarker = unitMapController.createEventMarker(event)
            currentEventMarker?.let {
                unitMapController.addEventMarker(it)
                // Give the sliding panel time to collapse before centering
                val delay = if (conditionSlideUp) 500L else 1L
                Handler().postDelayed({
                  // Captures the field, not the marker, so it centres on whichever marker is
                  // current when the delay ends; if the field was cleared before then, nothing
                  // is centred.
                  currentEventMarker?.let { marker -> unitMapController.centerOnEventMarker(marker) }
                }, delay)
            }
        }

    }

    /**
     * Collapses the panel and clears the old speeding marker first. It then draws the parent trip
     * through showEventOnMap and adds the speeding marker on top, centring on it after the same
     * delay rule. A null event throws at the !! check.
     */
    override fun showSpeedingEventOnMap(event: UnitEvent?, parentTrip: UnitEvent?) {
        historyMapMovedByGesture = false
        val conditionSlideUp: Boolean = openSlidePanelIfNeeded()
        removeSpeedingMarkerIfNeeded()
        parentTrip?.let{ showEventOnMap(parentTrip) }

        if (event!!.type > -2) {

            currentSpeedingEventMarker = unitMapController.createEventMarker(event)
            currentSpeedingEventMarker?.let {
                unitMapController.addEventMarker(it)
                val delay = if (conditionSlideUp) 500L else 1L
                Handler().postDelayed({
                    currentSpeedingEventMarker?.let { marker -> unitMapController.centerOnEventMarker(marker) }
                }, delay)
            }
        }
    }

    override fun trackLoaded(it: List<Position>) {

    }

    /**
     * Used by the layout listener in event mode. The speeding marker wins when both markers exist.
     */
    private fun centerOnEvent() {
        if (currentSpeedingEventMarker != null) {
            unitMapController.centerOnEventMarker(currentSpeedingEventMarker!!)
        } else if (currentEventMarker != null) {
            unitMapController.centerOnEventMarker(currentEventMarker!!)
        }
    }

    /**
     * Returns true only when it moved the panel from FullyOpened to Opened. Callers then wait 500
     * ms before centring.
     */
    private fun openSlidePanelIfNeeded(): Boolean {
        if (view?.findViewById<SlidingUpLayout>(R.id.slidingUpLayout)?.state == SlidingUpLayout.State.FullyOpened) {
            view!!.findViewById<SlidingUpLayout>(R.id.slidingUpLayout)
                .setInitialState(SlidingUpLayout.State.Opened)
            return true
        }
        return false
    }

    override fun handleBack(): Boolean {
        // Saves the tab and panel ordinal, or 1 when there is no view, for the presenter to
        // restore later.
        val lastState = view?.findViewById<SlidingUpLayout>(R.id.slidingUpLayout)?.state?.ordinal ?: 1
        presenter.setUnitInfoTab(currentTab, lastState)
        // Removes the trip event marker before the default back handling runs.
        currentEventMarker?.let {
            unitMapController.removeEventMarker(it)
            currentEventMarker = null
        }
        return super.handleBack()
    }

    /**
     * A cluster opens a sorted list of its units; a single unit marker switches straight to that
     * unit.
     */
    override fun onMarkerClick(data: Any?) {
        if (data is Cluster<*>) {
            // Every cluster item is cast to UnitMarker. A different item type becomes null and the
            // !! check throws.
            val models = data.items.flatMap {
                (listOf(it as? UnitMarker))
            }
                    .map { SimpleUnitModel(it!!.id, it.name, it.iconUrl) }
            val baseHeight = resources!!.getDimension(R.dimen.default_list_item_height)
            val rootHeight = view!!.height
            // Screen height left after reserving the minimum visible map height.
            val minVisibleHeight = rootHeight - resources!!.getDimension(R.dimen.min_visible_map_height).toInt()

            val actualSize = data.items.size.toFloat()
            var increase = 0

            // Shrink the list area when the cluster has fewer items than fit on screen
            if (minVisibleHeight / baseHeight > actualSize) {
                increase = ((minVisibleHeight / baseHeight - actualSize) * baseHeight).toInt()
            }
            val slidingHeight = view?.findViewById<ConstraintLayout>(R.id.slidingUpPanel)?.height ?: 0

            unitMapController.setMapPadding(0, 0,0,  if (slidingHeight > minVisibleHeight - increase) slidingHeight else minVisibleHeight - increase)
            // Centres on the first cluster item without zooming.
            unitMapController.centerOnUnitMarker(data.items[0] as UnitMarker, false)

            // Sorted with NaturalOrderComparator, so names with numbers sort in numeric order.
            val listData = models
                    .sortedWith(Comparator {model1, model2 -> NaturalOrderComparator().compare(model1.name, model2.name)})
                    .toTypedArray()

            router.pushController(
                RouterTransaction.with((ClusterController(listData, this)))
                    .pushChangeHandler(FadeChangeHandler(false))
                    .popChangeHandler(FadeChangeHandler(true))
            )


        } else if (data is UnitMarker) {
            changeUnit(data.id, data.name)
        }
    }

    override fun unitSelected(unitId: Long?, unitName: String) {
        // Sets the padding back to the panel height after the cluster list's larger padding. A
        // null id changes nothing else.
        unitMapController.setMapPadding(0, 0,0, view?.findViewById<ConstraintLayout>(R.id.slidingUpPanel)?.height ?: 0)
        unitId?.let{
            changeUnit(it, unitName)
        }

    }



    /**
     * Updates args first, so update() subscribes with the new id. Each pager page is told the new
     * unit, and firstZoom makes the next centring zoom in.
     */
    private fun changeUnit(unitId: Long, unitName: String) {
        args.putLong("UnitId", unitId)
        args.putString("UnitName", unitName)
        firstZoom = true
        this.unitId = unitId
        this.unitName = unitName
        view?.findViewById<Toolbar>(R.id.toolbar)?.title = unitName
        adapter?.menuItems?.forEach{(_, any) -> (any as UnitChangeable).changeUnit(unitId, unitName) }
        update(true)

    }

    /**
     * Pager positions: 0 is the info page and 1 is the history page.
     */
    companion object {
        const val TAB_INFO = 0
        const val TAB_HISTORY = 1
    }
}
