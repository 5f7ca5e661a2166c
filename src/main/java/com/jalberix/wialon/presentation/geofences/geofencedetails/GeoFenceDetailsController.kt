/*
 * Shows, edits or creates a single geofence. It handles the name, description, zoom visibility
 * range, color and group membership, plus a circle overlay on an embedded map when the geofence is
 * new or has type 3. Pending edits live in controller fields (currentName, currentDescription,
 * minVisibility/maxVisibility, checkedItems) and are sent to the presenter only on save. The
 * presenter answers through detailsReady, showGroups, updateDescription, geoFenceCreated,
 * geoFenceUpdated and onFailure. A child router hosts a BaseMapController whose camera and click
 * callbacks mark the screen edited and can fill the description with a resolved address. The inner
 * GeofenceGroupAdapter shares checkedItems with the controller; toggleGroupSelectMode swaps the
 * screen into and out of group picking, and prepareGroupsToUpdate compares the ticks against each
 * group's stored ids.
 */
package com.jalberix.wialon.presentation.geofences.geofencedetails

import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.domain.entities.geofences.GeoFencePoint
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.geofences.BaseGeoFencesController
import com.jalberix.wialon.presentation.geofences.geofencenotification.GeoFenceNotificationController
import com.jalberix.wialon.presentation.map.base.BaseMapController
import com.jalberix.wialon.presentation.map.base.OnCameraChangeListener
import com.jalberix.wialon.presentation.map.base.OnMapClickListener
import com.jalberix.wialon.presentation.map.base.OnMapReadyListener
import com.jalberix.wialon.presentation.map.base.entities.MapCameraPosition
import com.jalberix.wialon.presentation.model.GeoFenceWithVisibleState
import com.jalberix.wialon.presentation.support.EditNameController
import com.jalberix.wialon.presentation.support.MarginChangeListener
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.dpToPx
import com.jalberix.wialon.presentation.support.getColor
import com.jalberix.wialon.presentation.support.gone
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.views.OnCheckableClickListener
import com.jalberix.wialon.presentation.support.views.SlidingUpLayout
import com.jalberix.wialon.presentation.support.views.TitleSubtitleView
import kotlinx.android.synthetic.main.controller_geofence_details.view.*
import kotlinx.android.synthetic.main.item_with_checkbox_smaller.view.*
import kotlin.math.roundToLong

/**
 * Implements the listener interfaces of the name, visibility, description and notification screens
 * so that those screens can report their results back here.
 */
class GeoFenceDetailsController :
    BaseViewStateController<GeoFenceDetailsContract.ContractView,
        GeoFenceDetailsContract.Presenter, GeoFenceDetailsState>,
    GeoFenceDetailsContract.ContractView,
    EditNameController.EditNameListener,
    EditVisibilityController.VisibilityListener,
    OnMapReadyListener,
    GeoFenceNotificationController.NotificationListener,
    EditDescriptionController.EditDescriptionListener {

    companion object {
        /**
         * Bundle keys that let the Bundle constructor rebuild the controller after recreation.
         */
        private const val ARG_GEO_FENCE = ".geo_fence"
        private const val ARG_CAN_CRUD_NOTIFICATION = ".can_crud_notification"
    }

    /**
     * Stays 0 until onResourceMeasureLoaded runs; getCircleGeoFencePoint scales the radius only
     * when this is neither 0 nor 3.
     */
    private var currentMeasure = 0
    /**
     * Read through setEdited for the save button, and by onNotificationNeedSave to decide whether
     * to save before leaving.
     */
    private var isEdited = false
    /**
     * While false, every camera move asks the presenter to resolve an address into the
     * description; it is set by descriptionChanged and when an existing geofence is shown.
     */
    private var descriptionEdited = false
    private lateinit var unitMapController: BaseMapController
    private var currentName = ""
    private var currentDescription = ""
    /**
     * 1 and 19 are also the fallbacks that detailsReady uses when the details carry no zoom
     * limits.
     */
    private var minVisibility = 1
    private var maxVisibility = 19
    /**
     * Written by the sliding layout's margin listener: true when the panel is closed, false in any
     * other state.
     */
    var isBlockedScrollView = true
    private val geofenceGroupsAdapter = GeofenceGroupAdapter()
    /**
     * Ids of the groups currently ticked; GeofenceGroupAdapter.setData replaces it with the ids of
     * the groups that already contain this geofence.
     */
    private var checkedItems = mutableListOf<Long>()
    /**
     * Toolbar title saved on entering group selection and restored on leaving it.
     */
    private var previousTitle = ""
    /**
     * Null means a new geofence is being created; several branches below pick the create path on
     * this.
     */
    val geoFence: GeoFenceWithVisibleState?
    private var geoFenceDetails: GeoFenceDetails? = null
    private var canCrudNotification = false
    private var isFromLongTapMenu = false
    /**
     * Applied in onMapReady after showOnMap, so it overrides the fitted bounds.
     */
    private var mapPosition: MapCameraPosition? = null
    var groups: List<GeoFencesGroup>? = null
    /**
     * Set only when the notification screen is pushed; it is then told the result of a save or
     * failure.
     */
    private var geoFenceNotificationController: GeoFenceNotificationController<GeoFenceDetailsController>? =
        null
    /**
     * True after a map click, or after the camera moves more than 100 m from the geofence center;
     * false once the camera is back within 100 m.
     */
    var mapIsTouched = false

    /**
     * Restore path: only the geofence and the notification flag are in args, so isFromLongTapMenu
     * and mapPosition keep their defaults here.
     */
    constructor(
        args: Bundle
    ) : super(args) {
        geoFence = args.getParcelable(ARG_GEO_FENCE)
        canCrudNotification = args.getBoolean(ARG_CAN_CRUD_NOTIFICATION)
        geoFence?.run {
            currentName = name
            currentDescription = description ?: ""
        }
    }

    /**
     * The listener becomes targetController so that create or update results can call
     * selectNewItem on it. The geofence and the notification flag are written into args for the
     * Bundle constructor.
     */
    constructor(
        listener: BaseGeoFencesController<*, *, *>?,
        geoFence: GeoFenceWithVisibleState?,
        canCrudNotification: Boolean = false,
        isFromLongTapMenu: Boolean = false,
        mapCameraPosition: MapCameraPosition? = null
    ) :
        super() {
        this.geoFence = geoFence
        this.isFromLongTapMenu = isFromLongTapMenu
        this.canCrudNotification = canCrudNotification
        this.mapPosition = mapCameraPosition
        targetController = listener
        geoFence?.run {
            currentName = name
            currentDescription = description ?: ""
        }
        args.putParcelable(ARG_GEO_FENCE, geoFence)
        args.putBoolean(ARG_CAN_CRUD_NOTIFICATION, canCrudNotification)
    }

    /**
     * The save button shows when edited, or always for a new geofence, even if value is false.
     */
    internal fun setEdited(value: Boolean) {
        isEdited = value
        view?.run {
            toolbar?.findViewById<ImageView>(R.id.saveButton)?.let {
                setVisible(value || geoFence == null, it)
            }
        }
    }

    /**
     * With show true, the recycler replaces the scroll view, and the toolbar title, back and save
     * actions switch to group picking; with show false they revert to normal editing. The ticks
     * present on entry are snapshotted in the back handlers, so back undoes ticks made while
     * picking and save keeps them.
     */
    private fun toggleGroupSelectMode(show: Boolean) {
        view?.groupsRecycler?.isVisible = show
        view?.scroll?.isVisible = !show
        if (show) {
            if (checkedItems.isNotEmpty()) {
                val temp = checkedItems.toList()
                // Back first calls setData, which resets checkedItems to the stored membership,
                // then restores the entry snapshot. For example, entering with [4] and ticking 9
                // returns [4] on back.
                view?.toolbar?.setNavigationOnClickListener {
                    geofenceGroupsAdapter.setData(groups ?: emptyList())
                    checkedItems = temp.toMutableList()
                    toggleGroupSelectMode(false)
                }
            } else {
                // Nothing was ticked on entry, so back resets through setData and then clears,
                // leaving no selection.
                view?.toolbar?.setNavigationOnClickListener {
                    geofenceGroupsAdapter.setData(groups ?: emptyList())
                    checkedItems.clear()
                    toggleGroupSelectMode(false)
                }
            }
            view?.counterTextView?.isVisible = !checkedItems.isNullOrEmpty()
            view?.counterTextView?.text = checkedItems?.size.toString()

            view?.saveButton?.setOnClickListener {
                endGroupsSelection()
            }

            // Captured before the title is replaced, so leaving the mode can restore it.
            previousTitle = view?.toolbar?.title?.toString() ?: ""
            view?.toolbar?.title = activity!!.getString(R.string.select_groups)
        } else {
            // Leaving the mode points back and save at their normal screen actions again.
            view?.toolbar?.title = previousTitle
            view?.counterTextView?.isVisible = false
            view?.groupTextView?.selectedGeoGroupsCounterTextView?.text =
                checkedItems.size.toString()
            view?.toolbar?.setNavigationOnClickListener {
                activity?.onBackPressed()
            }
            view?.saveButton?.setOnClickListener {
                saveGeoFence()
            }
        }
    }

    /**
     * Refreshes the groups summary before leaving the mode, so the row shows the kept selection.
     */
    private fun endGroupsSelection() {
        updateGroupsItemView()
        toggleGroupSelectMode(false)
    }

    /**
     * Rebuilds the groups row from groups and checkedItems. The subtitle lists the checked group
     * names sorted and joined with ", ". For example, checked groups "North" and "Depot" give
     * "Depot, North"; with none checked it shows the not_selected text.
     */
    private fun updateGroupsItemView() {
        view?.run {
            groupTextView.isVisible = !groups.isNullOrEmpty()
            groupTextView?.selectedGeoGroupsCounterTextView?.text =
                checkedItems.size.toString()

            counterTextView.run {
                if (isVisible) {
                    text = checkedItems.size.toString()
                }
            }

            if (checkedItems.isNotEmpty()) {
                groupTextView?.setSubtitle(groups?.filter { group ->
                    checkedItems.any { it == group.geoFencesGroupId }
                }?.sortedBy { it.name }?.joinToString(", ") { it.name } ?: "")
            } else {
                groupTextView?.setSubtitle(activity!!.getString(R.string.not_selected))
            }

            // With no groups there is nothing to pick, so selection mode is forced off.
            if (groups.isNullOrEmpty()) {
                toggleGroupSelectMode(false)
            }
        }
    }

    override fun createViewState() = GeoFenceDetailsState()

    override fun createPresenter() = component.geoFenceDetailsPresenter

    /**
     * First creation loads the details of an existing geofence. A new, unnamed geofence opens the
     * name editor at once, and cancel pops this screen if the name is still empty.
     */
    override fun onNewViewStateInstance() {
        geoFence?.run {
            presenter.loadGeoFenceDetails(this)
        }
        if (geoFence == null && currentName.isEmpty()) {
            editName()
        }
        update(true)
    }

    /**
     * Unlike first creation, a restore reloads the details but does not reopen the name editor.
     */
    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {
        geoFence?.run {
            presenter.loadGeoFenceDetails(this)
        }
        update(true)
    }

    /**
     * With unsaved edits, or for a new geofence, it saves with isFromNotification true, so the
     * result goes to the notification branches of geoFenceCreated/geoFenceUpdated. Otherwise the
     * current geofence is reported straight away, selected in the target and this screen popped.
     */
    override fun onNotificationNeedSave() {
        if (isEdited || geoFence == null) {
            saveGeoFence(true)
        } else {
            geoFence?.let {
                geoFenceNotificationController?.geoFenceUpdated(it)
                (targetController as BaseGeoFencesController<*, *, *>).selectNewItem(it)
                router.popController(this)
            }
        }
    }

    /**
     * Outside the notification flow, selecting and popping wait for the success alert callback;
     * the notification flow skips the alert and does both at once.
     */
    override fun geoFenceUpdated(geoFence: GeoFenceWithVisibleState, isFromNotification: Boolean) {
        if (!isFromNotification) {
            (activity!! as MainActivity).apply {
                showSuccessFullScreenAlert(resources!!.getString(R.string.successfully_updated)) {
                    (targetController as BaseGeoFencesController<*, *, *>).selectNewItem(geoFence)
                    router.popController(this@GeoFenceDetailsController)
                }
            }
        } else {
            geoFenceNotificationController?.geoFenceUpdated(geoFence)
            (targetController as BaseGeoFencesController<*, *, *>).selectNewItem(geoFence)
            router.popController(this)
        }
    }

    /**
     * Forwards the active flag to the top controller of the map child router, if it is a
     * BaseMvpView.
     */
    override fun update(isActive: Boolean) {
        view?.mapContainer?.let { frame ->
            val router = getChildRouter(frame)
            if (router.backstack.isNotEmpty()) {
                (router.backstack.last().controller as? BaseMvpView)?.update(isActive)
            }
        }
    }

    @Suppress("LongMethod", "ComplexMethod")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        val view = container._inflate(R.layout.controller_geofence_details)

        view.groupsRecycler.setHasFixedSize(true)
        view.groupsRecycler.layoutManager = LinearLayoutManager(view.context)
        view.groupsRecycler.adapter = geofenceGroupsAdapter
        // Any change of scroll state in the group list hides the keyboard.
        view.groupsRecycler.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    hideKeyboard()
                }
            }
        )

        view.toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        view.toolbar?.saveButton?.setOnClickListener {
            saveGeoFence()
        }
        // Initial visibility follows isEdited only; later changes go through setEdited.
        setVisible(isEdited, view.toolbar.saveButton)

        view.slidingUpPanel.addOnLayoutChangeListener(
            View.OnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                // react only when the panel bounds actually change
                if (oldLeft != left ||
                    oldRight != right ||
                    oldTop != top ||
                    oldBottom != bottom
                ) {
                    // The panel height becomes bottom map padding so map content centers above the
                    // panel. For example, top 1200 and bottom 1800 give 600 px; the circle overlay
                    // gets the same padding when it is in use.
                    val maxHeight = bottom - top
                    unitMapController.setMapPadding(0, 0, 0, maxHeight, true)
                    if (geoFence == null || geoFence?.type == 3) {
                        view.circleGeofence.setPadding(0, 0, 0, maxHeight)
                    }
                }
            }
        )

        // Closing the panel scrolls the details back to the top and sets isBlockedScrollView.
        view.slidingUpLayout.setMerginChangeListener(
            object : MarginChangeListener {
                override fun onTopMarginChanged(topMargin: Int, state: SlidingUpLayout.State) {
                    if (state == SlidingUpLayout.State.Closed) {
                        isBlockedScrollView = true
                        view.scroll.fullScroll(View.FOCUS_UP)
                    } else {
                        isBlockedScrollView = false
                    }
                }
            }
        )
        view.colorSelector.onColorChangedListener = (
            object : OnColorChangedListener {
                // The edited flag is set only when the selector's current color differs from the
                // incoming one; the circle overlay is recolored every time.
                override fun colorChanged(color: Int) {
                    if (view.colorSelector?.currentColor != color) {
                        setEdited(true)
                    }

                    view.circleGeofence.setColor(color)
                }
            }
        )
        // A new geofence starts with the blue selector color and the 1-19 visibility range.
        if (geoFence == null) {
            view.colorSelector.selectColor(getColor(view.context, R.color.color_selector_blue))
            setMinMaxVisibility(1, 19, view.visibilityTextView)
        }
        view.slidingUpLayout.addHeader(view.header)
        // Twice the title_subtitle_view_height dimension minus 20 dp in pixels. For example, 168
        // px with 60 px for 20 dp gives 276.
        view.slidingUpLayout.minClosedHeight =
            activity!!.resources.getDimension(R.dimen.title_subtitle_view_height).toInt() * 2 -
                dpToPx(20f)

        view.slidingUpLayout.openedStatePercent = 0.4f
        view.slidingUpLayout.unusedState = SlidingUpLayout.State.FullyOpened
        // Posted so the initial Closed state is applied after inflation, once the layout has been
        // laid out.
        view.post {
            view.slidingUpLayout.setInitialState(SlidingUpLayout.State.Closed)
        }

        geoFence?.let {
            view.toolbar.title = it.name
            view.nameTextView.setSubtitle(it.name)
            // A blank or null description is shown as the none string, while currentDescription
            // keeps the raw value set in the constructor.
            val description = if (it.description.isNullOrBlank()) {
                resources?.getString(R.string.none) ?: ""
            } else {
                it.description
            }
            view.descriptionTextView.setSubtitle(description)
            setVisible(it.type == 3, view.circleGeofence)
            descriptionEdited = true // skip update address when description restored
        }

        view.visibilityTextView?.setSubtitleImage(R.drawable.ic_edit_gray_12dp)
        view.visibilityTextView?.setOnClickListener {
            editVisibility()
        }

        view.groupTextView?.setOnClickListener {
            toggleGroupSelectMode(true)
        }
        view.nameTextView.setOnClickListener {
            editName()
        }
        view.descriptionTextView.setOnClickListener {
            editDescription()
        }

        // Hidden when notifications cannot be managed; the click handler checks the same flag
        // again. The handler expects geoFence to be set.
        if (!canCrudNotification) {
            view.notificationTextView.gone()
        }

        view.notificationTextView.setOnClickListener {
            if (canCrudNotification) {
                geoFenceNotificationController = GeoFenceNotificationController(geoFence!!, this@GeoFenceDetailsController)
                router.pushController(
                    RouterTransaction.with(geoFenceNotificationController!!)
                        .pushChangeHandler(FadeChangeHandler(false))
                        .popChangeHandler(FadeChangeHandler(true))
                )
            }
        }

        // setPopsLastView(false) keeps the map root in place. The root is created only when
        // absent, so a recreated view reuses the existing map controller, which is found by its
        // tag and rebound to the new container.
        val topRouter =
            getChildRouter(view.mapContainer!!)
                .setPopsLastView(false)

        if (!topRouter.hasRootController()) {
            topRouter.setRoot(
                RouterTransaction.with(BaseMapController(false, true))
                    .tag("UnitMapController")
            )
        }
        unitMapController =
            (
                topRouter.getControllerWithTag("UnitMapController")
                    as BaseMapController
                )
        topRouter.rebindIfNeeded()

        // This controller receives map-ready, camera and click events; forceShowGeoFences is set
        // before any of them arrive.
        unitMapController.onMapReadyListener = this
        unitMapController.forceShowGeoFences = true
        unitMapController.cameraChangeListener = (
            object : OnCameraChangeListener {
                override fun onCameraChangeListener(
                    latitude: Double,
                    longitude: Double,
                    zoom: Float,
                    bearing: Float
                ) {
                    // Address lookup runs on each camera move until the description has been
                    // edited or restored.
                    if (!descriptionEdited) {
                        presenter.resolveAddress(latitude, longitude)
                    }
                    // centerY is used as latitude and centerX as longitude. A move of 150 m marks
                    // the screen edited and sets mapIsTouched; a move of 80 m clears mapIsTouched
                    // but leaves isEdited as it was.
                    val centerY = geoFence?.centerY
                    val centerX = geoFence?.centerX
                    if (centerY != null && centerX != null) {
                        val location = Location("")
                        location.latitude = latitude
                        location.longitude = longitude
                        val geoFenceCenter = Location("")
                        geoFenceCenter.latitude = centerY
                        geoFenceCenter.longitude = centerX
                        if (location.distanceTo(geoFenceCenter).roundToLong() > 100) {
                            setEdited(true)
                            mapIsTouched = true
                        } else {
                            mapIsTouched = false
                        }
                    }
                }
            }
        )
        unitMapController.onMapClickListener = (object : OnMapClickListener {
            override fun onMapClick() {
                mapIsTouched = true
            }
        })

        view.groupTextView.selectedGeoGroupsCounterTextView.isVisible = true
        return view
    }

    /**
     * A resolved address overwrites both the shown description and the value that will be saved.
     */
    override fun updateDescription(address: String) {
        view?.descriptionTextView?.setSubtitle(address)
        this.currentDescription = address
    }

    /**
     * Measure and groups are requested on every attach, with a null resourceId for a new geofence;
     * super.onAttach is called only for an existing geofence whose currentName is empty.
     */
    override fun onAttach(view: View) {
        presenter.getResourceMeasure(geoFence?.resourceId)
        if (geoFence != null && currentName.isEmpty()) {
            super.onAttach(view)
        }
        presenter.getGroups(geoFence?.resourceId)
    }

    override fun onResourceMeasureLoaded(measure: Int) {
        currentMeasure = measure
    }

    /**
     * Sends nothing when getCircleGeoFencePoint returns null, for example before the view exists
     * or while the map cannot project points.
     */
    private fun createGeoFence(isFromNotification: Boolean = false) {
        getCircleGeoFencePoint()?.let { circleGeoFencePoint ->
            val currentColor = view?.colorSelector?.currentColor
            presenter.createGeoFence(
                currentName,
                currentDescription,
                minVisibility,
                maxVisibility,
                currentColor,
                circleGeoFencePoint,
                isFromNotification,
                prepareGroupsToUpdate()
            )
        }
    }

    /**
     * The target list is not asked to select the new geofence when the screen was opened from the
     * long-tap menu; popping happens in both branches.
     */
    override fun geoFenceCreated(geoFence: GeoFenceWithVisibleState, isFromNotification: Boolean) {
        if (!isFromNotification) {
            (activity!! as MainActivity).apply {
                showSuccessFullScreenAlert(resources!!.getString(R.string.successfully_created)) {
                    if (!isFromLongTapMenu) {
                        (targetController as BaseGeoFencesController<*, *, *>).selectNewItem(
                            geoFence
                        )
                    }
                    router.popController(this@GeoFenceDetailsController)
                }
            }
        } else {
            geoFenceNotificationController?.geoFenceUpdated(geoFence)
            if (!isFromLongTapMenu) {
                (targetController as BaseGeoFencesController<*, *, *>).selectNewItem(geoFence)
            }
            router.popController(this)
        }
    }

    /**
     * With details loaded it updates, and for type 3 it first writes the current circle radius
     * into the details through setWParam. Without details it creates only when there is no
     * geofence, so an existing geofence whose details have not arrived yet sends nothing.
     */
    private fun saveGeoFence(isFromNotification: Boolean = false) {
        geoFenceDetails?.run {
            val circleGeoFencePoint = getCircleGeoFencePoint()
            if (type == 3 && circleGeoFencePoint != null) {
                setWParam(circleGeoFencePoint.radius)
            }
            val geoFence = checkNotNull(geoFence)
            val geofenceType = checkNotNull(geoFence.type)
            val currentColor = view?.colorSelector?.currentColor

            presenter.updateGeoFence(
                this,
                currentName,
                currentDescription,
                minVisibility,
                maxVisibility,
                geofenceType,
                geoFence.icon,
                currentColor,
                circleGeoFencePoint,
                isFromNotification,
                prepareGroupsToUpdate()
            )

            // The analytics event is posted right after the update request, before its result is
            // known.
            presenter.postAnalyticsEvent("path_geofences_edit")
        } ?: run {
            if (geoFence == null) {
                createGeoFence(isFromNotification)
                presenter.postAnalyticsEvent("path_geofences_new")
            }
        }
    }

    /**
     * Returns only the groups whose membership changed, editing their geoFencesIds in place. For
     * example, fence 5 with G1 [5,7] and G2 [7], and only G2 checked: G1 becomes [7] and G2
     * becomes [7,5], and both are returned.
     */
    @Suppress("ComplexMethod")
    private fun prepareGroupsToUpdate(): List<GeoFencesGroup> {
        val updatedGroups = mutableListOf<GeoFencesGroup>()

        groups?.forEach { group ->
            val currentFenceId = geoFence?.id
            val groupIds = group.geoFencesIds
            // Holds the matching id or null, and is reused as the element to remove.
            val isSavedInGroup =
                groupIds?.firstOrNull { it == currentFenceId }
            val isNeedRemoveFromGroup =
                isSavedInGroup != null && checkedItems.none { it == group.geoFencesGroupId }

            if (isNeedRemoveFromGroup) {
                val mutableGroupIds = groupIds?.toMutableList()
                mutableGroupIds?.remove(isSavedInGroup)
                group.geoFencesIds = mutableGroupIds
                updatedGroups.add(group)
            }

            val isNeedAddInGroup =
                groupIds?.firstOrNull { it == currentFenceId } == null &&
                    checkedItems.any { it == group.geoFencesGroupId }

            if (isNeedAddInGroup) {
                // A new geofence has a null id, so -1 is added for it.
                val mutableGroupIds =
                    group.geoFencesIds?.toMutableList()?.apply { add(geoFence?.id ?: -1) }
                group.geoFencesIds =
                    mutableGroupIds
                updatedGroups.add(group)
            }
        }

        return updatedGroups
    }

    /**
     * Returns null for an existing geofence of any type other than 3. The overlay's center and
     * edge screen points are projected to coordinates, and their distance from Location.distanceTo
     * in meters becomes the radius.
     */
    private fun getCircleGeoFencePoint(): GeoFencePoint? {
        if (geoFence != null && geoFence?.type != 3) {
            return null
        }

        val center = view?.circleGeofence?.getCenterPoint()
        val circle = view?.circleGeofence?.getCirclePoint()
        if (center != null && circle != null) {
            val posCenter = unitMapController.fromScreenLocation(center.x, center.y)
            val posCircle = unitMapController.fromScreenLocation(circle.x, circle.y)
            if (posCenter != null && posCircle != null) {
                val centerLocation = Location("")
                centerLocation.latitude = posCenter.latitude
                centerLocation.longitude = posCenter.longitude
                val circleLocation = Location("")
                circleLocation.latitude = posCircle.latitude
                circleLocation.longitude = posCircle.longitude
                var distance = centerLocation.distanceTo(circleLocation)
                // For example, 250.4 m stays 250 when currentMeasure is 0 or 3, and becomes 821.5,
                // rounded to 822, for any other value.
                if (currentMeasure != 0 && currentMeasure != 3) {
                    distance *= 3.28084F
                }
                // Longitude is passed first, then latitude, then the rounded radius.
                return GeoFencePoint(posCenter.longitude, posCenter.latitude, distance.roundToLong())
            }
        }
        return null
    }

    @Suppress("LongMethod", "ComplexMethod")
    private fun showOnMap(item: GeoFenceWithVisibleState) {
        // The overlay gets the panel height as bottom padding before the camera is fitted, so both
        // use the same visible area.
        if (geoFence == null || geoFence?.type == 3) {
            view?.circleGeofence?.run {
                setPadding(
                    0,
                    0,
                    0,
                    checkNotNull(view).slidingUpPanel.bottom - checkNotNull(view).slidingUpPanel.top
                )
            }
        }
        // minX/maxX are the horizontal bounds and minY/maxY the vertical ones; nothing is fitted
        // unless all four are present.
        val left = item.minX
        val bottom = item.minY
        val right = item.maxX
        val top = item.maxY
        if (left != null && bottom != null && right != null && top != null) {
            if (item.type == 3) {
                // Type 3 uses the overlay's minimum padding so the fitted bounds land inside the
                // drawn circle; other types use a fixed 36 dp.
                val padding = checkNotNull(view).circleGeofence.getMinPadding()
                unitMapController.centerOn(left, bottom, right, top, padding)
            } else {
                unitMapController.centerOn(left, bottom, right, top, dpToPx(36f))
            }
        }
    }

    /**
     * Outside the notification flow the error alert leaves the screen open for retry; in the
     * notification flow null is reported and the screen is popped.
     */
    override fun onFailure(isFromNotification: Boolean) {
        if (!isFromNotification) {
            (activity!! as MainActivity).showErrorFullScreenAlert(
                resources!!.getString(
                    R.string.geofence_update_error
                )
            ) {}
        } else {
            geoFenceNotificationController?.geoFenceUpdated(null)
            router.popController(this@GeoFenceDetailsController)
        }
    }

    /**
     * Missing zoom limits fall back to 1 and 19. A missing color throws from checkNotNull.
     */
    override fun detailsReady(geoFence: GeoFenceDetails) {
        this.geoFenceDetails = geoFence
        setMinMaxVisibility(
            geoFence.minVisibleZoom ?: 1,
            geoFence.maxVisibleZoom ?: 19,
            view?.visibilityTextView
        )
        // Or-ing 0xFF000000 sets the alpha byte so the selector always gets an opaque color; the
        // overlay receives the color unchanged.
        view?.colorSelector?.selectColor(checkNotNull(geoFence.color) or 0xFF000000.toInt())
        if (this.geoFence?.type == 3) {
            view?.circleGeofence?.setColor(checkNotNull(geoFence.color))
        }
        // Groups are shown only when the details carry them; otherwise they come from
        // presenter.getGroups via showGroups.
        geoFence.groupsForThisGeofence?.let { showGroups(it) }
    }

    /**
     * setData recomputes checkedItems from stored membership, so any ticks made before this call
     * are discarded.
     */
    override fun showGroups(grps: List<GeoFencesGroup>) {
        this.groups = grps
        geofenceGroupsAdapter.setData(grps)
        updateGroupsItemView()
    }

    /**
     * Order matters: padding first, then fitting the geofence, then mapPosition, which overrides
     * the fitted view.
     */
    override fun onMapReady() {
        unitMapController.mapEnable = true
        unitMapController.showNavButton = true
        unitMapController.isShowCurrentUnitAddress = false
        unitMapController.setMapPadding(
            0,
            0,
            0,
            (view?.slidingUpPanel?.bottom ?: 0) - (view?.slidingUpPanel?.top ?: 0)
        )
        geoFence?.run {
            showOnMap(this)
        }
        mapPosition?.run {
            unitMapController.setCameraPosition(this)
        }
    }

    /**
     * Once isEdited is true it stays true, even if the name is changed back.
     */
    override fun nameChanged(currentName: String) {
        setEdited(isEdited || this.currentName != currentName)
        this.currentName = currentName
        view?.nameTextView?.setSubtitle(currentName)
    }

    override fun visibilityChanged(minVisibility: Int, maxVisibility: Int) {
        // A changed visibility range sets the edited flag; once set, it stays set.
        setEdited(
            isEdited || this.minVisibility != minVisibility || this.maxVisibility != maxVisibility
        )
        setMinMaxVisibility(minVisibility, maxVisibility, view?.visibilityTextView)
    }

    /**
     * Stores the range and shows it as "min-max", for example "3-17".
     */
    private fun setMinMaxVisibility(min: Int, max: Int, visibilityTextView: TitleSubtitleView?) {
        this.minVisibility = min
        this.maxVisibility = max
        visibilityTextView?.setSubtitle("$min-$max")
    }

    /**
     * Pops only while the name is empty, so cancelling the first name prompt of a new geofence
     * leaves the screen.
     */
    override fun cancel() {
        if (currentName.isEmpty()) {
            router.popController(this@GeoFenceDetailsController)
        }
    }

    /**
     * Marking the description edited stops camera moves from overwriting it with resolved
     * addresses.
     */
    override fun descriptionChanged(currentDescription: String) {
        this.currentDescription = currentDescription
        val desc = if (currentDescription.isBlank()) {
            resources?.getString(R.string.none) ?: ""
        } else {
            currentDescription
        }
        view?.descriptionTextView?.setSubtitle(desc)
        descriptionEdited = true
    }

    /**
     * The presenter opens the editor; its result returns through visibilityChanged.
     */
    private fun editVisibility() {
        presenter.editVisibility(minVisibility, maxVisibility, this)
    }

    private fun editDescription() {
        router.pushController(
            RouterTransaction.with(EditDescriptionController(currentName, currentDescription, this, true))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true))
        )
    }

    private fun editName() {
        router.pushController(
            RouterTransaction.with(EditNameController(currentName, this))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true))
        )
    }

    /**
     * An inner class, so it reads geoFence and the view and replaces the controller's
     * checkedItems. Binding and clicks use only shownItems.
     */
    open inner class GeofenceGroupAdapter : RecyclerView.Adapter<GeofenceGroupAdapter.ViewHolder>() {
        private val items = mutableListOf<GeoFencesGroup>()
        private val itemCheckedListener = OnItemCheckedListener()
        private var shownItems = listOf<GeoFencesGroup>()

        /**
         * Sorts by name, resets checkedItems to the ids of the groups whose geoFencesIds contain
         * this geofence's id (a null list counts as not containing it), then redraws the whole
         * list.
         */
        fun setData(groups: List<GeoFencesGroup>) {
            groups
                .sortedBy { it.name }
                .also { sortedGroups ->

                    val groupsIsGeofenceSaved = sortedGroups
                        .filter {
                            val currentFenceId = geoFence?.id
                            val isSavedInGroup = it.geoFencesIds?.any { i -> i == currentFenceId } ?: false
                            isSavedInGroup
                        }.map { it.geoFencesGroupId }
                        .toMutableList()
                    checkedItems = groupsIsGeofenceSaved

                    items.clear()
                    items.addAll(sortedGroups)

                    shownItems = sortedGroups
                    notifyDataSetChanged()
                }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = parent._inflate(R.layout.item_with_checkbox_smaller)
            return ViewHolder(v)
        }

        override fun getItemCount() = shownItems.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(shownItems[position])
        }

        inner class ViewHolder(private val v: View) : RecyclerView.ViewHolder(v) {
            lateinit var item: GeoFencesGroup

            /**
             * The click listener is attached once per holder and reads adapterPosition at click
             * time, so recycled holders report their current row.
             */
            init {
                v.checkableLayout.setOnCheckableClickListener(CheckableClickListener())
            }

            fun bind(item: GeoFencesGroup) {
                this.item = item
                v.unitNameTextView.text = item.name
                // The checked state is taken from checkedItems on every bind, so it survives
                // recycling.
                v.checkableLayout.isChecked = checkedItems.contains(item.geoFencesGroupId)
            }

            private inner class CheckableClickListener : OnCheckableClickListener {
                override fun onCheckableClick(checkable: Checkable, isChecked: Boolean) {
                    itemCheckedListener.onItemChecked(adapterPosition, isChecked)
                }
            }
        }

        inner class OnItemCheckedListener {
            /**
             * Adds or removes the group id and refreshes the toolbar counter, which is hidden when
             * nothing is ticked.
             */
            fun onItemChecked(position: Int, isChecked: Boolean) {
                val item = shownItems[position]
                if (isChecked) {
                    checkedItems.add(item.geoFencesGroupId)
                } else {
                    checkedItems.remove(item.geoFencesGroupId)
                }
                (view?.counterTextView)?.run {
                    isVisible = checkedItems.isNotEmpty()
                    text = checkedItems.size.toString()
                }
            }
        }
    }
}
