/*
 * Drives the geofence screen: a map hosted in a child router sits above a sliding panel whose view
 * pager has two pages, one for single geofences and one for geofence groups. The presenter and the
 * page adapter call back into this controller to report loaded data, access rights, selections and
 * area details. These callbacks update which item is selected, the map padding and the camera. The
 * selected single geofence, group geofence or group is held in three fields, and at most one of
 * them is kept non-null after any selection. Map padding follows the panel height and reserves a
 * top strip for the area box, so selected items can be re-centred as the panel moves.
 */
package com.jalberix.wialon.presentation.geofences

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.bluelinelabs.conductor.RouterTransaction
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.presentation.BaseController
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.geofences.geofencesgroups.GeoFencesGroupModel
import com.jalberix.wialon.presentation.map.base.BaseMapController
import com.jalberix.wialon.presentation.map.base.OnCameraChangeListener
import com.jalberix.wialon.presentation.map.base.OnMapReadyListener
import com.jalberix.wialon.presentation.model.GeoFenceWithVisibleState
import com.jalberix.wialon.presentation.support.MarginChangeListener
import com.jalberix.wialon.presentation.support.areaFormat
import com.jalberix.wialon.presentation.support.gone
import com.jalberix.wialon.presentation.support.invisible
import com.jalberix.wialon.presentation.support.perimeterFormat
import com.jalberix.wialon.presentation.support.setOnClickWithDebounceListener
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.twoFontFormatted
import com.jalberix.wialon.presentation.support.views.SearchView
import com.jalberix.wialon.presentation.support.views.SlidingUpLayout
import com.jalberix.wialon.presentation.support.visible
import kotlinx.android.synthetic.main.controller_geofences_content.view.*
import kotlin.math.max
import kotlin.math.min

class GeoFencesContentController :
        BaseController<GeoFencesContentContract.ContractView, GeoFencesContentContract.Presenter>(),
        GeoFencesContentContract.ContractView, OnMapReadyListener, GeoFencesListener {

    /**
     * Bound once per view creation in initMap; every padding, camera and layer call goes through
     * it, so it must be set before any of them run.
     */
    private lateinit var unitMapController: BaseMapController
    /**
     * Created only when null, so the same adapter survives view re-creation and is reattached to
     * the new pager.
     */
    private var adapter: GeoFencesPageAdapter? = null
    private var currentItem: GeoFenceWithVisibleState? = null
    private var currentGroupGeofenceItem: GeoFenceWithVisibleState? = null // Элемент в группе фенсов
    private var currentGroupItem: GeoFencesGroupModel? = null
    /**
     * Index of the pager page last reported by onPageSelected; compared against TAB_GEOFENCES and
     * TAB_GEOFENCES_GROUPS to ignore loads and routes meant for the other page.
     */
    var currentTab: Int = 0
    /**
     * Last details shown; kept so showOnMap and page switches can bring the area box back for the
     * matching geofence.
     */
    var currentDetails:GeoFenceDetails? = null
    private var resourcesWithAccess: Map<Long, Boolean> = mutableMapOf()
    /**
     * When true, the next selectTab forces update(true) once and then resets it.
     */
    var isControllerRestored = false
    /**
     * Makes the global layout listener call update(true) on the first layout only.
     */
    private var needUpdate = true

    /**
     * True once the user moves the camera, or after attach, so panel movement stops re-centring on
     * the selection; showOnMap resets it to false.
     */
    private var isMapViewChanged = false
    /**
     * Starts true so the panel layout listeners leave map padding alone until update(true) clears
     * it.
     */
    private var disableUpdate = true

    override fun createPresenter(): GeoFencesContentPresenter {
        return component.getGeoFencesContentPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_geofences_content, container, false)

        initMap(view)
        initViewPager(view)
        initSlidingPanel(view)

        view.createGeofenceButton.setOnClickWithDebounceListener {
            onCreateGeoFencesButtonClick()
        }

        view.searchView.setOnSearchQueryListener(object : SearchView.OnSearchQueryListener {
            override fun onQueryTextChanged(query: String) {
                val tab = view.tabLayout.selectedTabPosition
                adapter?.search(query, tab)
            }
        })

        // This listener is never removed; the needUpdate flag is what limits it to a single
        // update.
        view.viewTreeObserver.addOnGlobalLayoutListener {
            if (needUpdate) {
                update(true)
                needUpdate = false
            }
        }

        hideDetails()

        return view
    }

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)
        presenter.getVisibleTab()
    }

    /**
     * Marking the map view as changed here keeps a stale selection from being re-centred when the
     * panel settles after reattach.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)
        presenter.getVisibleTab()
        isVisible(true)
        isMapViewChanged = true
    }

    private fun onCreateGeoFencesButtonClick() {
        // The search query is cleared before the adapter is asked to create an item on the
        // selected page.
        view!!.searchView.clear()
        val tab = view!!.tabLayout.selectedTabPosition
        adapter?.createGeoFenceCurrent(tab)
    }

    /**
     * The adapter is always forwarded the flag. With a view, active mode also forwards
     * update(true) to the top controller in the map router if it is a BaseMvpView. It also enables
     * the padding listeners, while inactive mode disables them.
     */
    override fun update(isActive: Boolean) {
        adapter?.update(isActive)

        if (view != null) {

            disableUpdate = if (isActive) {
                with(view!!.mapContainer) {
                    val childRouter = getChildRouter(this)
                    if (childRouter.backstack.isNotEmpty()) {
                        if (childRouter.backstack.last().controller is BaseMvpView) {
                            val controller = childRouter.backstack.last().controller
                            (controller as BaseMvpView).update(isActive)
                        }
                    }
                }

                false
            } else {
                true
            }
        }
    }

    override fun isVisible(isVisible: Boolean) {
        if (isVisible) {
            presenter.trackScreen()
        }
    }

    override fun selectTab(tab: Int) {
        // Inside run the receiver is the ViewPager, so this sets the pager page, not the selected
        // geofence field of the controller.
        view?.viewPager?.run {
            currentItem = tab
        }
        if (isControllerRestored) {
            update(true)
            isControllerRestored = false
        }
    }

    override fun reloadGeoFences() {
        // The map layer is refreshed first; the list page for currentTab is refreshed 100 ms
        // later.
        unitMapController.updateGeoFencesLayer()
        view?.postDelayed({
            adapter?.updateCurrent(currentTab)
        }, 100)
    }

    private fun initSlidingPanel(view: View) {
        // Any size or position change of the panel makes the bottom map padding equal to the panel
        // height, for example top 800 and bottom 1400 give 600.
        view.slidingUpPanel.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (oldLeft != left || oldRight != right || oldTop != top || oldBottom != bottom) {
                if (view.mapContainer.layoutParams != null && !disableUpdate) {
                    setMapPadding(getTopMapPadding(), bottom - top)
                }
            }
        }
        view.slidingUpLayout.setMerginChangeListener(object : MarginChangeListener{
            // While the panel slides, the bottom padding becomes panel bottom minus the new top
            // margin, and the selection is re-centred unless the user has moved the camera since
            // the last showOnMap.
            override fun onTopMarginChanged(topMargin: Int, state: SlidingUpLayout.State) {
                if (view.mapContainer.layoutParams != null && !disableUpdate) {
                    setMapPadding(getTopMapPadding(), view.slidingUpPanel.bottom - topMargin)
                    if (!isMapViewChanged) {
                        currentItem?.let { showOnMap(it) }
                        currentGroupItem?.let { showOnMap(it) }
                        currentGroupGeofenceItem?.let { showOnMap(it) }
                    }
                }
            }

        })
        view.slidingUpLayout.setOpenedStatePercent(0.5f)
        view.slidingUpLayout.addHeader(view.handle)
        view.slidingUpLayout.setUnusedState(SlidingUpLayout.State.Closed)
        view.slidingUpLayout?.setInitialState(SlidingUpLayout.State.FullyOpened)
    }

    /**
     * Reserves the area-box height at the top only when a single geofence is selected on either
     * page; a selected group or no selection gives 0, as does missing resources.
     */
    private fun getTopMapPadding(): Int {
        var padding = 0
        if (currentItem != null || currentGroupGeofenceItem != null) {
            padding = resources?.getDimension(R.dimen.geofences_area_container_height)?.toInt() ?: 0
        }
        return padding
    }

    private fun setMapPadding(top: Int, bottom: Int) {
        unitMapController.setMapPadding(0, top, 0, bottom)
    }

    private fun initViewPager(view: View) {
        // The page-state saving and restore settings are applied only when the adapter is first
        // created.
        if (adapter == null) {
            adapter = GeoFencesPageAdapter(this)
            adapter?.setMaxPagesToStateSave(0)
        }

        view.viewPager.adapter = adapter
        view.viewPager.isEnableRestoreState = false
        view.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // The groups page drops the single-geofence selection and hides details. The geofences
            // page drops both group selections and shows the area box again if details are cached.
            // The presenter is then told, the search is cleared and the page is refreshed after
            // 100 ms.
            override fun onPageSelected(position: Int) {
                currentTab = position
                if (currentTab == TAB_GEOFENCES_GROUPS) {
                    currentItem = null
                    hideDetails()
                } else {
                    currentGroupItem = null
                    currentGroupGeofenceItem = null
                    currentDetails?.let {
                        view.areaContainer?.visible()
                    }
                }

                presenter.changeVisibleTab(currentTab == TAB_GEOFENCES_GROUPS)
                view.searchView?.clear()
                view.postDelayed({
                    adapter?.updateCurrent(position)
                }, 100)

                view.viewPager?.adapter?.notifyDataSetChanged()
            }
        })
        view.tabLayout.setupWithViewPager(view.viewPager)
    }

    private fun initMap(view: View) {
        // The map lives in a child router that keeps its last view. The root map controller is
        // created once, and later views look it up by the same tag, so the restored instance is
        // reused.
        val router = getChildRouter(view.mapContainer).setPopsLastView(false)
        if (!router.hasRootController()) {
            router.setRoot(RouterTransaction.with(BaseMapController(false, true))
                    .tag("GeoFencesMapController"))
        }
        unitMapController = router.getControllerWithTag("GeoFencesMapController") as BaseMapController
        router.rebindIfNeeded()
        // The listeners are reassigned on every view creation so they point at this controller.
        unitMapController.forceShowGeoFences = true
        unitMapController.onMapReadyListener = this
        unitMapController.cameraChangeListener = (object : OnCameraChangeListener {
            override fun onCameraChangeListener(latitude: Double, longitude: Double, zoom: Float, bearing: Float) {
                isMapViewChanged = true
            }
        })
    }

    override fun accessDenied() {
        resourcesWithAccess = mapOf()
        view?.createGeofenceButton?.invisible()
    }

    /**
     * The create button is shown only while page 0 is active, and an empty map falls through to
     * accessDenied, which hides it again.
     */
    override fun hasAccess(resourcesWithAccess: Map<Long, Boolean>) {
        this.resourcesWithAccess = resourcesWithAccess
        if (currentTab == 0) {
            view?.createGeofenceButton?.visible()
        }
        if (resourcesWithAccess.isEmpty()) {
            accessDenied()
        }
    }

    /**
     * The camera fits the item's bounds only when all four are known. Cached details are re-shown
     * only if both resourceId and id match the item.
     */
    override fun showOnMap(item: GeoFenceWithVisibleState) {
        isMapViewChanged = false
        hideProgress()
        with(item) {
            if (minX != null && minY != null && maxX != null && maxY != null) {
                unitMapController
                        .centerOn(minX, minY,
                                maxX, maxY,
                                resources!!.getDimension(R.dimen.geofences_circle_padding).toInt())
            }
        }
        currentDetails?.let { details ->
            if(item.resourceId == details.resourceId && item.id == details.geoFenceId) {
                showDetails(details)
            }
        }
    }

    override fun showOnMap(item: GeoFencesGroupModel) {
        hideProgress()

        isMapViewChanged = false
        val allGeofencesList: MutableList<GeoFenceWithVisibleState> = mutableListOf()
        // Only visible children count towards the group bounds.
        for (geofence in item.child)
            if (geofence.isVisible) allGeofencesList.add(geofence)

        var minX: Double? = null
        var maxX: Double? = null
        var minY: Double? = null
        var maxY: Double? = null

        for (geofence in allGeofencesList) {
            with(geofence) {
                // Inside with(geofence) the bare names refer to the local accumulators, so the
                // geofence's own bounds are reached through this. For example, children
                // (1,2)-(3,4) and (0,3)-(2,5) give minX 0, minY 2, maxX 3, maxY 5.
                if (this.minX != null && this.minY != null && this.maxX != null && this.maxY != null) {
                    minX = minX?.let { min(it, this.minX!!) } ?: this.minX
                    minY = minY?.let { min(it, this.minY!!) } ?: this.minY
                    maxX = maxX?.let { max(it, this.maxX!!) } ?: this.maxX
                    maxY = maxY?.let { max(it, this.maxY!!) } ?: this.maxY
                }
            }
        }
        // If no visible child has full bounds, the camera is left unchanged.
        if (minX != null && minY != null && maxX != null && maxY != null) {
            unitMapController
                    .centerOn(minX!!, minY!!,
                            maxX!!, maxY!!,
                            resources!!.getDimension(R.dimen.geofences_circle_padding).toInt())
        }
    }

    override fun onMapReady() {
        unitMapController.mapEnable = true
        unitMapController.showNavButton = true
        // The load kind follows the current page, and the adapter page is refreshed 100 ms later.
        presenter.loadGeoFences(isGroup = currentTab == TAB_GEOFENCES_GROUPS)
        view?.postDelayed({
            adapter?.updateCurrent(currentTab)
        }, 100)
    }

    override fun showProgress() {
        showProgressBar(true)
    }

    override fun hideProgress() {
    }

    /**
     * The progress bar and the pager are toggled opposite to each other.
     */
    fun showProgressBar(show: Boolean) {
        setVisible(show,view!!.progressBar)
        setVisible(!show, view!!.viewPager)
    }

    override fun onFailure() {
        showProgressBar(false)
        // The failure state uses the empty-count hint and replaces the panel and the map with the
        // not-found text.
        view?.searchView?.setHint(getSearchHint(0).orEmpty())
        view?.slidingUpLayout?.gone()
        view?.mapContainer?.gone()
        view?.noGeofencesFoundTextView?.visible()
    }

    override fun onGeoFencesLoaded(geoFences: List<GeoFenceWithVisibleState>) {
        // Results for the single-geofence list are dropped while the groups page is shown.
        if (currentTab == TAB_GEOFENCES_GROUPS) return
        view?.searchView?.setHint(getSearchHint(geoFences.size).orEmpty())
        if (geoFences.isNotEmpty()) {
            getView()?.noGeofencesFoundTextView?.gone()
            getView()?.slidingUpLayout?.visible()
            getView()?.mapContainer?.visible()
        } else {
            getView()?.slidingUpLayout?.gone()
            getView()?.mapContainer?.gone()
            getView()?.noGeofencesFoundTextView?.visible()

            hideDetails()
        }
        showProgressBar(false)
    }

    override fun onGeoFencesGroupsLoaded(geoFences: List<GeoFencesGroupModel>) {
        // Group results are dropped while the single-geofence page is shown.
        if (currentTab == TAB_GEOFENCES) return
        view?.searchView?.setHint(getSearchHint(geoFences.size, true).orEmpty())
        if (geoFences.isNotEmpty()) {
            getView()?.noGeofencesFoundTextView?.gone()
            getView()?.slidingUpLayout?.visible()
            getView()?.mapContainer?.visible()
        } else {
            getView()?.slidingUpLayout?.gone()
            getView()?.mapContainer?.gone()
            getView()?.noGeofencesFoundTextView?.visible()

            hideDetails()
        }
        showProgressBar(false)
    }

    override fun onFailureLoadGeoFences() {
        showProgressBar(false)
    }

    /**
     * Returns null when the controller has no activity; callers then fall back to an empty hint.
     * The count is formatted into the string resource, and with a count of 0 every "0" character
     * is removed from the result.
     */
    private fun getSearchHint(size: Int, isGroup: Boolean = false): String? {
        val activityNotNull = activity ?: return null
        var hint = if (isGroup) {
            activityNotNull.resources.getString(R.string.search_among_number_of_groups).format(size)
        } else {
            activityNotNull.resources.getString(R.string.search_among_geo_fences).format(size)
        }
        if (size == 0) {
            hint = hint.replace("0", "")
        }
        return hint
    }

    /**
     * After the area and perimeter texts are filled, padding is recomputed. The top strip is
     * reserved only if a single geofence is selected, and the bottom matches the current panel
     * height.
     */
    override fun showDetails(geoFence: GeoFenceDetails) {
        currentDetails = geoFence
        view?.areaContainer?.visible()
        view?.areaTextView?.text = twoFontFormatted(view!!.context, 
                areaFormat(geoFence.area, geoFence.measure, activity!!),
                R.style.Subheading2OnPrimary,
                R.style.Caption2OnPrimary)
        view?.perimeterTextView?.text = twoFontFormatted(view!!.context, 
                perimeterFormat(geoFence.perimeter, geoFence.measure, activity!!),
                R.style.Subheading2OnPrimary,
                R.style.Caption2OnPrimary)

        setMapPadding(getTopMapPadding(), (view?.slidingUpPanel?.bottom ?: 0) - (view?.slidingUpPanel?.top ?: 0))
    }

    /**
     * Drops the top strip but keeps the bottom padding equal to the panel height; currentDetails
     * is left in place.
     */
    override fun hideDetails() {
        view?.areaContainer?.gone()
        setMapPadding(0, (view?.slidingUpPanel?.bottom ?: 0) - (view?.slidingUpPanel?.top ?: 0))
    }

    /**
     * Only the field for the current page is set and the other two are cleared. The panel opens,
     * and visible items are centred after 100 ms.
     */
    override fun itemSelected(item: GeoFenceWithVisibleState) {
        if (currentTab == TAB_GEOFENCES) {
            currentItem = item
            currentGroupItem = null
            currentGroupGeofenceItem = null
        } else {
            currentGroupGeofenceItem = item
            currentItem = null
            currentGroupItem = null
        }
        view?.slidingUpLayout?.setInitialState(SlidingUpLayout.State.Opened)

        if (item.isVisible) {
            view?.postDelayed({
                showOnMap(item)
            }, 100)
        }
    }

    /**
     * Selecting a group hides details, clears both single selections and opens the panel. The
     * group is centred after 100 ms if visible.
     */
    override fun itemSelected(item: GeoFencesGroupModel) {
        hideDetails()
        currentItem = null
        currentGroupGeofenceItem = null
        currentGroupItem = item
        view?.slidingUpLayout?.setInitialState(SlidingUpLayout.State.Opened)

        if (item.isVisible) {
            view?.postDelayed({
                showOnMap(item)
            }, 100)
        }
    }

    /**
     * Clears only the single-page selection and the area box.
     */
    override fun itemDeleted(item: GeoFenceWithVisibleState) {
        hideDetails()
        currentItem = null
    }

    companion object {
        /**
         * Pager page indices; hasAccess compares against the literal 0, which equals
         * TAB_GEOFENCES.
         */
        const val TAB_GEOFENCES = 0
        const val TAB_GEOFENCES_GROUPS = 1
    }

}
