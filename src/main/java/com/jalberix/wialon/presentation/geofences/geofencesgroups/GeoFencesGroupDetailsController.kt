/*
 * Shows a screen for creating or editing a group of geofences, with a map in a child router above
 * a sliding panel that holds the name, description, geofence-membership and notification rows. The
 * presenter loads the resource's geofences into showGeoFences, which fills the adapter and resets
 * checkedItems to the group's current members. The adapter's tick callbacks and the select-mode
 * toggle both read and write the shared checkedItems list. Name and description editors report
 * back through nameChanged and descriptionChanged. Saving sends the presenter the edited fields
 * and the id list built by prepareGeoFencesToUpdate, and the created, updated or failure callbacks
 * then close the screen.
 */
package com.jalberix.wialon.presentation.geofences.geofencesgroups

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.BaseController
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.geofences.BaseGeoFencesController
import com.jalberix.wialon.presentation.geofences.geofencedetails.EditDescriptionController
import com.jalberix.wialon.presentation.geofences.geofencenotification.GeoFenceNotificationController
import com.jalberix.wialon.presentation.map.base.BaseMapController
import com.jalberix.wialon.presentation.map.base.OnMapClickListener
import com.jalberix.wialon.presentation.map.base.OnMapReadyListener
import com.jalberix.wialon.presentation.map.base.entities.MapCameraPosition
import com.jalberix.wialon.presentation.model.GeoFenceWithVisibleState
import com.jalberix.wialon.presentation.support.EditNameController
import com.jalberix.wialon.presentation.support.MarginChangeListener
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.dpToPx
import com.jalberix.wialon.presentation.support.gone
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.views.CheckableConstraintLayout
import com.jalberix.wialon.presentation.support.views.OnCheckableClickListener
import com.jalberix.wialon.presentation.support.views.SlidingUpLayout
import com.jalberix.wialon.presentation.support.views.TitleSubtitleView

class GeoFencesGroupDetailsController : BaseController<GeoFencesGroupDetailsContract.ContractView, GeoFencesGroupDetailsContract.Presenter>,
        GeoFencesGroupDetailsContract.ContractView,
        EditNameController.EditNameListener,
        OnMapReadyListener,
        GeoFenceNotificationController.NotificationListener,
        EditDescriptionController.EditDescriptionListener {

    /**
     * Assigned in onCreateView from the child router, so every use, including the layout listener
     * below, must run after the view is built.
     */
    private lateinit var unitMapController: BaseMapController
    private var currentMeasure = 0

    private var currentName: String = ""
    private var currentDescription: String = ""
    private var descriptionEdited = false

    /**
     * A null group means the screen is creating a new group; a non-null one means it is editing
     * that group.
     */
    val geoFencesGroup: GeoFencesGroupModel?

    private var isEdited = false
        set(value) {
            field = value
            view?.findViewById<Toolbar>(R.id.toolbar)?.findViewById<ImageView>(R.id.saveButton)?.let {
                setVisible(value || geoFencesGroup == null, it)
            }
        }

    /**
     * Makes the first-attach setup in onAttach run only once for each controller instance.
     */
    var isFirstStart = true

    /**
     * Set true whenever the sliding panel reaches Closed and false for any other state.
     */
    var isBlockedScrollView = true

    /**
     * Set by the map click listener installed in onCreateView.
     */
    var mapIsTouched = false

    /**
     * The last geofence list from the presenter; it stays null until the first load and is used to
     * reset the adapter and to build the save list.
     */
    var geoFences: List<GeoFenceWithVisibleState>? = null

    /**
     * Used when the controller is rebuilt from its Bundle, so only the group and the notification
     * flag are restored; mapPosition and the edited texts start empty.
     */
    constructor(args: Bundle ) : super(args) {
        geoFencesGroup = args.getParcelable(ARG_GEO_FENCES_GROUP)
        canCrudNotification = args.getBoolean(ARG_CAN_CRUD_NOTIFICATION)
        geoFencesGroup?.let {
            currentName = it.name
            currentDescription = it.description ?: ""
        }
    }

    /**
     * Writes the same two argument keys the Bundle constructor reads, so a later rebuild gets back
     * the same group and flag.
     */
    constructor(listener: BaseGeoFencesController<*, *, *>,
                geoFencesGroup: GeoFencesGroupModel?,
                canCrudNotification: Boolean = false,
                mapCameraPosition: MapCameraPosition? = null
    ) {
        this.geoFencesGroup = geoFencesGroup
        this.canCrudNotification = canCrudNotification
        mapPosition = mapCameraPosition
        targetController = listener
        geoFencesGroup?.let {
            currentName = it.name
            currentDescription = it.description ?: ""
        }
        args.putParcelable(ARG_GEO_FENCES_GROUP,geoFencesGroup)
        args.putBoolean(ARG_CAN_CRUD_NOTIFICATION, canCrudNotification)
    }

    override fun createPresenter(): GeoFencesGroupDetailsPresenter = component.geoFencesGroupDetailsPresenter

    override fun onAttach(view: View) {
        // On the first attach, a new group with no name opens the name editor straight away; any
        // other case marks the screen as edited, which shows the save button.
        if (isFirstStart) {
            if (geoFencesGroup == null && currentName.isEmpty()) {
                editName()
            } else {
                isEdited = true
            }
            isFirstStart = false
            update(true)
        }
        // Measure and geofences are requested on every attach, not only the first one.
        presenter.getResourceMeasure(geoFencesGroup?.resourceId)
        // super.onAttach is reached only when an existing group is open and currentName is empty.
        if (geoFencesGroup != null && currentName.isEmpty()) {
            super.onAttach(view)
        }
        presenter.getGeoFences(geoFencesGroup?.resourceId)
    }

    /**
     * After a state restore the geofence list is fetched again and the map is set active again.
     */
    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)
        presenter.getGeoFences(geoFencesGroup?.resourceId)
        update(true)
    }

    /**
     * Called from the notification screen. If an existing group is unchanged it closes without
     * saving; otherwise it saves with isFromNotification = true, so the result callbacks skip the
     * alert and notify the notification screen.
     */
    override fun onNotificationNeedSave() {
        if (!isEdited && geoFencesGroup != null) {
            router.popController(this)
        } else {
            saveGeoFence(true)
        }
    }

    override fun geoFencesGroupUpdated(geoFencesGroupModel: GeoFencesGroupModel, isFromNotification: Boolean) {
        // A normal save shows a success alert and selects the group in the target list when the
        // alert finishes; a save from the notification flow passes the result on to the
        // notification screen and closes at once.
        if (!isFromNotification) {
            (activity as MainActivity).showSuccessFullScreenAlert(resources!!.getString(R.string.successfully_updated)) {
                (targetController as BaseGeoFencesController<*,*,*>).selectNewGroupItem(geoFencesGroupModel)
                router.popController(this)
            }
        } else {
            geoFenceNotificationController?.geoFencesGroupUpdated(geoFencesGroupModel)
            (targetController as BaseGeoFencesController<*,*,*>).selectNewGroupItem(geoFencesGroupModel)
            router.popController(this)
        }
    }

    /**
     * Passes the active flag to the top controller in the map's child router, if that controller
     * is a BaseMvpView.
     */
    override fun update(isActive: Boolean) {
        view?.let {
            val childRouter = getChildRouter(it.findViewById<FrameLayout>(R.id.mapContainer)!!)
            if (childRouter.backstack.isNotEmpty()) {
                if (childRouter.backstack.last().controller is BaseMvpView) {
                    (childRouter.backstack.last().controller as BaseMvpView).update(isActive)
                }
            }
        }
    }
    /**
     * The adapter is an inner class, so it shares checkedItems and geoFencesGroup with this
     * controller.
     */
    private val geofenceGroupsAdapter =  GeofenceGroupAdapter()
    /**
     * Ids of the currently ticked geofences. The adapter's setData replaces this list, and the
     * tick callbacks and the select-mode back handlers change it.
     */
    private var checkedItems = mutableListOf<Long>()

    /**
     * The toolbar title saved on entering select mode, so it can be put back on leaving.
     */
    var previousTitle = ""

    /**
     * Switches between the geofence checklist and the details scroll view. While the checklist
     * shows, the toolbar's back and save actions are rebound; leaving the mode binds them again to
     * leaving the screen and saving.
     */
    private fun toggleGeoFencesSelectMode(show: Boolean) {
        view?.findViewById<RecyclerView>(R.id.groupsRecycler)?.isVisible = show
        view?.findViewById<ScrollView>(R.id.scroll)?.isVisible = !show
        if (show) {
            if (checkedItems.isNotEmpty()) {
                // Takes a copy of the ticks as they were on entry. Navigating back then restores
                // this copy, which undoes ticks made in this mode, after the list is rebound.
                val tmpList = checkedItems.toList()
                view?.findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener {
                    // setData rebuilds checkedItems from the group's saved members, so the copy
                    // is restored after it.
                    geofenceGroupsAdapter.setData(geoFences ?: listOf())
                    checkedItems = tmpList.toMutableList()
                    geofenceGroupsAdapter.notifyDataSetChanged()
                    toggleGeoFencesSelectMode(false)
                }
            } else {
                // With no ticks on entry, back reloads the list and then clears the ticks. The
                // reload has set checkedItems to the group's saved members, so this clear empties
                // it again.
                view?.findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener {
                    geofenceGroupsAdapter.setData(geoFences ?: listOf())
                    checkedItems.clear()
                    toggleGeoFencesSelectMode(false)
                }
            }
            view?.findViewById<TextView>(R.id.counterTextView)?.isVisible = checkedItems.isNotEmpty()
            view?.findViewById<TextView>(R.id.counterTextView)?.text = checkedItems.size.toString()
            // In select mode, the save button confirms the ticks instead of saving the group.
            view?.findViewById<ImageView>(R.id.saveButton)?.setOnClickListener {
                endGroupsSelection()
            }
            previousTitle = view?.findViewById<Toolbar>(R.id.toolbar)?.title?.toString() ?: ""
            view?.findViewById<Toolbar>(R.id.toolbar)?.title = activity!!.getString(R.string.select_geofences)
        } else {
            // Leaving the mode also refreshes the counter on the geofences row from the kept
            // ticks.
            view?.findViewById<Toolbar>(R.id.toolbar)?.title = previousTitle
            view?.findViewById<TextView>(R.id.counterTextView)?.isVisible = false
            view?.findViewById<TitleSubtitleView>(R.id.geoFencesTextView)
                    ?.findViewById<TextView>(R.id.selectedGeoGroupsCounterTextView)
                    ?.text = checkedItems.size.toString()
            view?.findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener {
                activity?.onBackPressed()
            }
            view?.findViewById<ImageView>(R.id.saveButton)?.setOnClickListener {
                saveGeoFence()
            }
        }
    }

    /**
     * Keeps the ticks made in select mode, refreshes the geofences row, and then leaves the mode.
     */
    private fun endGroupsSelection() {
        updateGroupsItemView()
        toggleGeoFencesSelectMode(false)
    }

    /**
     * Refreshes the geofences row from checkedItems. The subtitle lists the ticked geofences'
     * names sorted and joined by ", ", so ticks on "North" and "Depot" show "Depot, North". The
     * counter, however, shows the size of checkedItems, which can include ids missing from
     * geoFences.
     */
    private fun updateGroupsItemView() {
        view?.let {
            it.findViewById<TitleSubtitleView>(R.id.geoFencesTextView).isVisible = !geoFences.isNullOrEmpty()
            it.findViewById<TitleSubtitleView>(R.id.geoFencesTextView)
                    .findViewById<TextView>(R.id.selectedGeoGroupsCounterTextView)
                    .text = checkedItems.size.toString()

            val counterTextView = it.findViewById<TextView>(R.id.counterTextView)
            if (counterTextView.isVisible) {
                counterTextView.text = checkedItems.size.toString()
            }
            if (checkedItems.isNotEmpty()) {
                val selectedGroups = geoFences?.filter { checkedItems.contains(it.id) }
                        ?.sortedWith( compareBy { it.name })
                        ?.joinToString(", ") { it.name }
                it.findViewById<TitleSubtitleView>(R.id.geoFencesTextView)
                        .setSubtitle(selectedGroups ?: "")

            } else {
                it.findViewById<TitleSubtitleView>(R.id.geoFencesTextView)
                        .setSubtitle(activity!!.getString(R.string.not_selected))
            }

            // With no geofences loaded the row is hidden, and the screen also drops out of select
            // mode.
            if (geoFences.isNullOrEmpty()) {
                toggleGeoFencesSelectMode(false)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val rootView = container._inflate(R.layout.controller_geofences_group_details)

        rootView.findViewById<RecyclerView>(R.id.groupsRecycler).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(rootView.context)
            adapter = geofenceGroupsAdapter
            // Any change in the checklist's scroll state hides the keyboard.
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    hideKeyboard()
                }
            })
        }

        rootView.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        rootView.findViewById<Toolbar>(R.id.toolbar).findViewById<ImageView>(R.id.saveButton).setOnClickListener {
            saveGeoFence()
        }
        setVisible(isEdited, rootView.findViewById<Toolbar>(R.id.toolbar).findViewById<ImageView>(R.id.saveButton))

        // Keeps the map's bottom padding equal to the panel's height. For example, a panel
        // spanning top 800 to bottom 1400 pads the map by 600 px. Layout passes that leave the
        // bounds unchanged are skipped.
        rootView.findViewById<ConstraintLayout>(R.id.slidingUpPanel).addOnLayoutChangeListener { v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int ->
            if (oldLeft != left || oldRight != right || oldTop != top || oldBottom != bottom) {
                unitMapController.setMapPadding(0, 0, 0, bottom - top, true)
            }
        }

        rootView.findViewById<SlidingUpLayout>(R.id.slidingUpLayout).apply {
            setMerginChangeListener(object : MarginChangeListener {
                override fun onTopMarginChanged(topMargin: Int, state: SlidingUpLayout.State) {
                    // When the panel closes, the details list scrolls back to the top and is
                    // marked blocked; any other state unblocks it.
                    if (state == SlidingUpLayout.State.Closed) {
                        isBlockedScrollView = true
                        rootView.findViewById<ScrollView>(R.id.scroll).fullScroll(View.FOCUS_UP)
                    } else {
                        isBlockedScrollView = false
                    }
                }
            })
            addHeader(rootView.findViewById<ImageView>(R.id.header))
            // The smallest closed height is two title-subtitle row heights minus 20 dp. With 60 px
            // rows and 20 dp equal to 30 px, that gives 90 px.
            setMinClosedHeight(activity!!.resources.getDimension(R.dimen.title_subtitle_view_height).toInt() * 2 - dpToPx(20f))
            setOpenedStatePercent(0.5f)
            setUnusedState(SlidingUpLayout.State.FullyOpened)
        }

        // The initial state is set in a posted call, so it runs after the first layout pass has
        // sized the panel.
        rootView.post {
            (rootView.findViewById<SlidingUpLayout>(R.id.slidingUpLayout)).setInitialState(SlidingUpLayout.State.Opened)
        }

        geoFencesGroup?.run {
            rootView.findViewById<Toolbar>(R.id.toolbar).title = this.name
            rootView.findViewById<TitleSubtitleView>(R.id.nameTextView).setSubtitle(this.name)
            // A blank or missing description is shown as the "none" string.
            val description = if (this.description.isNullOrBlank()) {
                resources?.getString(R.string.none)?:""
            } else {
                this.description ?: ""
            }
            rootView.findViewById<TitleSubtitleView>(R.id.descriptionTextView).setSubtitle(description)
        }

        rootView.findViewById<TitleSubtitleView>(R.id.geoFencesTextView)?.setOnClickListener {
            toggleGeoFencesSelectMode(true)
        }

        rootView.findViewById<TitleSubtitleView>(R.id.nameTextView).setOnClickListener {
            editName()
        }

        rootView.findViewById<TitleSubtitleView>(R.id.descriptionTextView).setOnClickListener {
            editDescription()
        }

        // The notification row is hidden when notifications may not be changed, and its click
        // handler checks the same flag again.
        if (!canCrudNotification) {
            gone(rootView.findViewById<TitleSubtitleView>(R.id.notificationTextView))
        }
        rootView.findViewById<TitleSubtitleView>(R.id.notificationTextView).setOnClickListener {
            if (canCrudNotification) {
                // This needs an existing group, because it unwraps geoFencesGroup.
                geoFenceNotificationController = GeoFenceNotificationController(geoFencesGroup!!, this)
                router.pushController(RouterTransaction.with(geoFenceNotificationController!!)
                        .pushChangeHandler(FadeChangeHandler(false))
                        .popChangeHandler(FadeChangeHandler(true)))
            }
        }
        // setPopsLastView(false) keeps the map as the child router's root. The root is only
        // created when none exists, so a rebuilt view reuses the existing map controller, found by
        // its tag.
        val childRouter = getChildRouter(rootView.findViewById<FrameLayout>(R.id.mapContainer)!!)
                .setPopsLastView(false)
        if (!childRouter.hasRootController()) {
            childRouter.setRoot(RouterTransaction.with(BaseMapController(false, true))
                    .tag(UNIT_MAP_TAG))
        }
        unitMapController = (childRouter.getControllerWithTag(UNIT_MAP_TAG) as BaseMapController)
        childRouter.rebindIfNeeded()
        unitMapController.onMapReadyListener = this
        unitMapController.forceShowGeoFences = true
        unitMapController.onMapClickListener = (object : OnMapClickListener {
            override fun onMapClick() {
                mapIsTouched = true
            }
        })

        rootView.findViewById<TitleSubtitleView>(R.id.geoFencesTextView)
                .findViewById<TextView>(R.id.selectedGeoGroupsCounterTextView)
                .isVisible = true
        return rootView
    }

    /**
     * Changes the description text and currentDescription without marking the screen as edited.
     */
    override fun updateDescription(address: String) {
        view?.findViewById<TitleSubtitleView>(R.id.descriptionTextView)?.setSubtitle(address)
        currentDescription = address
    }

    override fun onResourceMeasureLoaded(measure: Int) {
        currentMeasure = measure
    }

    private fun createGeoFencesGroup(isFromNotification: Boolean = false) {
        presenter.createGeoFencesGroup(currentName,
                currentDescription,
                isFromNotification,
                prepareGeoFencesToUpdate())
    }

    override fun geoFencesGroupCreated(geoFence: GeoFencesGroupModel, isFromNotification: Boolean) {
        if (!isFromNotification) {
            (activity as MainActivity).showSuccessFullScreenAlert(resources!!.getString(R.string.successfully_created)) {
                (targetController as BaseGeoFencesController<*,*,*>).selectNewGroupItem(geoFence)
                router.popController(this)
            }
        } else {
            geoFenceNotificationController?.geoFencesGroupUpdated(geoFence)
            (targetController as BaseGeoFencesController<*,*,*>).selectNewGroupItem(geoFence)
            router.popController(this)
        }
    }

    private var mapPosition: MapCameraPosition? = null

    private var canCrudNotification: Boolean = false

    private var geoFenceNotificationController : GeoFenceNotificationController<GeoFencesGroupDetailsController>? = null

    /**
     * An existing group is updated and a new one is created, and each path posts its own analytics
     * event. Both paths send the membership list from prepareGeoFencesToUpdate.
     */
    private fun saveGeoFence(isFromNotification: Boolean = false) {
        if (geoFencesGroup != null) {
            presenter.updateGeoFencesGroup(geoFencesGroup,
                    currentName,
                    currentDescription,
                    isFromNotification,
                    prepareGeoFencesToUpdate())
            presenter.postAnalyticsEvent("path_geofences_group_edit")
        } else {
            createGeoFencesGroup(isFromNotification)
            presenter.postAnalyticsEvent("path_geofences_group_new")
        }
    }

    /**
     * Starts from the group's stored ids, removes members that are no longer ticked, and adds
     * ticked ids that are not members. Only ids present in geoFences are checked, so other stored
     * ids stay as they are. For example, members [1, 2], loaded {1, 2, 3} and ticks {2, 3} give
     * [2, 3]. For a new group it returns the ticked loaded ids.
     */
    private fun prepareGeoFencesToUpdate(): List<Long> {
        val geoFenceIds = geoFencesGroup?.geoFencesIds ?: arrayListOf()
        geoFences?.forEach {
            if (geoFencesGroup?.geoFencesIds?.any { item -> item == it.id } == true &&
                    !checkedItems.contains(it.id)) {
                geoFenceIds.remove(it.id)
            }
            if (geoFencesGroup?.geoFencesIds?.any { item -> item == it.id } != true &&
                    checkedItems.contains(it.id)) {
                geoFenceIds.add(it.id)
            }
        }
        return geoFenceIds
    }

    /**
     * A normal failure shows an error alert and keeps the screen open. A failure in the
     * notification flow reports null to the notification screen and closes.
     */
    override fun onFailure(isFromNotification: Boolean) {
        if (!isFromNotification) {
            (activity as MainActivity).showErrorFullScreenAlert(resources!!.getString(R.string.geofence_update_error)) {}
        } else {
            geoFenceNotificationController?.geoFenceUpdated(null)
            router.popController(this)
        }
    }

    override fun showGeoFences(fences: List<GeoFenceWithVisibleState>) {
        this.geoFences = fences
        geofenceGroupsAdapter.setData(fences)
        updateGroupsItemView()
    }

    /**
     * Enables the map and pads its bottom by the panel's current height, or by 0 before the view
     * exists. It moves the camera only when a position was passed to the constructor.
     */
    override fun onMapReady() {
        unitMapController.mapEnable = true
        unitMapController.showNavButton = true
        unitMapController.isShowCurrentUnitAddress = false
        unitMapController.setMapPadding(0, 0, 0, (view?.findViewById<ConstraintLayout>(R.id.slidingUpPanel)?.bottom
                ?: 0) - (view?.findViewById<ConstraintLayout>(R.id.slidingUpPanel)?.top ?: 0))

        mapPosition?.run {
            unitMapController.setCameraPosition(this)
        }
    }

    override fun nameChanged(currentName: String) {
        // isEdited stays true once set; a name equal to the current one does not clear it.
        isEdited = isEdited || this.currentName != currentName
        this.currentName = currentName
        view?.findViewById<TitleSubtitleView>(R.id.nameTextView)?.setSubtitle(currentName)
    }

    /**
     * Closing the name editor without a name closes this screen too, so a new group is never left
     * without a name.
     */
    override fun cancel() {
        if (currentName.isEmpty()) {
            router.popController(this)
        }
    }

    override fun descriptionChanged(currentDescription: String) {
        isEdited = isEdited || this.currentDescription != currentDescription
        this.currentDescription = currentDescription
        // A blank description is stored as blank but shown as the "none" string.
        val description = currentDescription.ifBlank {
            resources?.getString(R.string.none) ?: ""
        }
        view?.findViewById<TitleSubtitleView>(R.id.descriptionTextView)?.setSubtitle(description)
        descriptionEdited = true
    }

    private fun editDescription() {
        router.pushController(RouterTransaction.with(EditDescriptionController(currentName, currentDescription, this, true))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true)))
    }

    private fun editName() {
        router.pushController(RouterTransaction.with(EditNameController(currentName, 4, this))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true)))
    }

    inner class GeofenceGroupAdapter : RecyclerView.Adapter<GeofenceGroupAdapter.ViewHolder>() {
        private val items: MutableList<GeoFenceWithVisibleState> = arrayListOf()
        private var shownItems: List<GeoFenceWithVisibleState> = listOf()

        /**
         * Sorts the fences by name and resets checkedItems to those the group already contains.
         * Any ticks not yet saved are dropped, and for a new group no fences are ticked.
         */
        fun setData(groups: List<GeoFenceWithVisibleState>) {
            val newItems = groups.sortedBy { it.name }
            checkedItems = newItems.filter { geoFencesGroup?.geoFencesIds?.contains(it.id) == true }
                    .map { it.id }
                    .toMutableList()
            this.items.clear()
            this.items.addAll(newItems)
            this.shownItems = newItems
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
                ViewHolder(parent._inflate(R.layout.item_with_checkbox_smaller))

        override fun getItemCount(): Int = shownItems.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(shownItems[position])
        }

        inner class ViewHolder(private val v: View) : RecyclerView.ViewHolder(v) {
            lateinit var item: GeoFenceWithVisibleState

            init {
                v.findViewById<CheckableConstraintLayout>(R.id.checkableLayout).setOnCheckableClickListener(CheckableClickListener())
            }

            fun bind(item: GeoFenceWithVisibleState) {
                this.item = item
                v.findViewById<TextView>(R.id.unitNameTextView).text = item.name
                // The tick state comes from checkedItems, so recycled rows never keep another
                // row's tick.
                v.findViewById<CheckableConstraintLayout>(R.id.checkableLayout).isChecked = checkedItems.contains(item.id)
            }

            private inner class CheckableClickListener : OnCheckableClickListener {
                override fun onCheckableClick(checkable: Checkable, isChecked: Boolean) {
                    // Uses the holder's current adapter position to look up which item was ticked.
                    itemCheckedListener.onItemChecked(adapterPosition, isChecked)
                }
            }

        }

        private val itemCheckedListener = OnItemCheckedListener()

        inner class OnItemCheckedListener {
            // Updates checkedItems and the toolbar counter; the counter is hidden when nothing is
            // ticked.
            fun onItemChecked(position: Int, isChecked: Boolean) {
                val item = shownItems[position]
                if (isChecked) {
                    checkedItems.add(item.id)
                } else {
                    checkedItems.remove(item.id)
                }
                view?.findViewById<TextView>(R.id.counterTextView)?.let {
                    it.isVisible = checkedItems.isNotEmpty()
                    it.text = checkedItems.size.toString()
                }
            }
        }
    }

    companion object {
        /**
         * Keys for the constructor arguments read back by the Bundle constructor.
         */
        private const val ARG_GEO_FENCES_GROUP = ".geo_fences_group"
        private const val ARG_CAN_CRUD_NOTIFICATION = ".can_crud_notification"
        /**
         * The tag that finds the map controller in the child router, including after the view is
         * rebuilt.
         */
        private const val UNIT_MAP_TAG = "UnitMapController"
    }
}
