/*
 * Shows geofence groups and their geofences in a RecyclerView, turns taps from the adapter into
 * presenter calls, and reports selections, loaded lists, map requests and details to the target
 * controller. The presenter delivers data through onGeoFencesGroupsLoaded, which fills the
 * adapter, then reselects the item saved in the view state if isRestored is set, then selects a
 * pending newCurrentItem, and only after that notifies the target. Both selectItem overloads write
 * the choice into the view state so it can be reselected later. Access results from the presenter
 * are copied into the adapter and also passed with edit and copy requests.
 */
package com.jalberix.wialon.presentation.geofences.geofencesgroups

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.presentation.FilterableController
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.SearchHintReadyListener
import com.jalberix.wialon.presentation.geofences.BaseGeoFencesController
import com.jalberix.wialon.presentation.geofences.GeoFencesListener
import com.jalberix.wialon.presentation.geofences.GeoFencesPageAdapter
import com.jalberix.wialon.presentation.model.GeoFenceWithVisibleState
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.showYesNoDialog

/**
 * The bounds on T make the target both a Controller and a GeoFencesListener; every cast of
 * targetController to GeoFencesListener below relies on the target being set by the first
 * constructor.
 */
class GeoFencesGroupsController<T>  : BaseGeoFencesController<GeoFencesGroupsContract.ContractView,GeoFencesGroupsContract.Presenter,GeoFencesGroupsState>, GeoFencesGroupsContract.ContractView, GeoFencesPageAdapter.GeoFencesDependent, FilterableController
        where T : Controller, T : GeoFencesListener {

    constructor(listener: T) : super() {
        setTargetController(listener)
    }

    /** Restoring via system  */
    constructor(args: Bundle) : super(args) {}

    var controllerReadyListener: SearchHintReadyListener? = null

    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var itemsAdapter: GroupsAdapter
    // Written only by update, and only while a view exists.
    var isActive = true
    // Stays true until the first global layout, so update(true) runs exactly once per controller
    // instance.
    private var needUpdate = true
    // A pending selection set by selectNewItem; the next onGeoFencesGroupsLoaded consumes it and
    // clears it whether or not a match is found.
    var newCurrentItem: GeoFenceWithVisibleState? = null
    private var newGroupItem: GeoFencesGroupModel? = null
    private var currentItem: GeoFenceWithVisibleState? = null
    // Starts as true until the presenter reports otherwise; it is forwarded with every edit, copy
    // and group-create request.
    private var isHasAccessToRedactNotification = true
    // Maps resource id to edit permission; a resource with no entry counts as false when
    // descriptions are opened.
    private var resourcesWithAccess: Map<Long, Boolean> = mutableMapOf()
    // Set on view state restore, on activity pause and on update(false); it makes the next load
    // reselect the saved item once.
    private var isRestored: Boolean = false

    fun showProgressBar(show: Boolean) {

    }

    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {
        isRestored = true
    }

    override fun geoFenceUpdated(item: GeoFenceWithVisibleState) {
        presenter.editGeoFence(this, item, isHasAccessToRedactNotification)
    }

    override fun selectNewItem(item: GeoFenceWithVisibleState) {
        newCurrentItem = item
    }

    // Order matters: the adapter must hold the new list before selectItem highlights a position in
    // it.
    override fun onGeoFencesGroupsLoaded(geoFences: List<GeoFencesGroupModel>) {
        itemsAdapter.setData(geoFences)

        if (isRestored) {
            // A restored geofence is reselected at its saved position as stored, without looking
            // it up in the new list.
            if (viewState?.currentItem != null && viewState?.selectedPosition != null) {
                selectItem(viewState?.currentItem!!, viewState?.selectedPosition!!)
            }

            // A restored group is matched by both id and resourceId, since ids alone are compared
            // together with their resource; a match is selected at its index in the list.
            if (viewState?.currentGroupItem != null && viewState?.selectedPosition != null) {
                geoFences.forEachIndexed { index, it ->
                    if (it.id == viewState!!.currentGroupItem!!.id && it.resourceId == viewState!!.currentGroupItem!!.resourceId) {
                        selectItem(it, index)
                        // This return leaves only the lambda for the current element, so iteration
                        // continues over the remaining groups.
                        return@forEachIndexed
                    }

                    it.child.forEach { geoFence ->
                        
                    }

                }
            }
            // Cleared so later reloads keep the current selection instead of reapplying the saved
            // one.
            isRestored = false
        }

        if (newCurrentItem != null) {
            if (geoFences.isNotEmpty()) {
                var position = -1
                // The last matching index wins; for example, with groups [A, B] where B has the
                // same id and resourceId as newCurrentItem, position becomes 1, while no match
                // leaves -1 and nothing is selected.
                geoFences.forEachIndexed { index: Int, geofence: GeoFencesGroupModel ->
                    if ((geofence.id == newCurrentItem?.id && geofence.resourceId == newCurrentItem?.resourceId)) {
                        position = index
                    }

                }

                if (position >= 0)
                    selectItem(newCurrentItem!!, position)
            }

            // Cleared even when no match was found, so a pending selection is tried against one
            // load only.
            newCurrentItem = null
        }

        (targetController as GeoFencesListener).onGeoFencesGroupsLoaded(geoFences)
    }

    override fun createViewState(): GeoFencesGroupsState = GeoFencesGroupsState()

    override fun itemDeleted(item: GeoFencesGroupModel) {

    }

    override fun itemDeleted(item: GeoFenceWithVisibleState) {

    }

    override fun onNewViewStateInstance() {

    }

    override fun onRestored(position: Int) {

    }

    // Screen tracking runs on every attach, not just the first.
    override fun onAttach(view: View) {
        super.onAttach(view)
        presenter.trackScreen()
    }

    override fun createPresenter(): GeoFencesGroupsPresenter = component.getGeoFencesGroupsPresenter()

    // Ignored when no view exists; deactivating marks the state as restored so the next load
    // reselects the saved item.
    override fun update(isActive: Boolean) {
        if (view != null) {
            if (!isActive) isRestored = true
            this.isActive = isActive
        }
    }

    override fun onActivityPaused(activity: Activity) {
        super.onActivityPaused(activity)
        isRestored = true
    }

    // The layout manager and adapter are lateinit fields created here, so selectItem and
    // onGeoFencesGroupsLoaded need the view to exist first.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View
            = container._inflate(R.layout.controller_geofences_groups).apply {
        linearLayoutManager = LinearLayoutManager(context)
        itemsAdapter = GroupsAdapter()
        with(findViewById<RecyclerView>(R.id.geoFencesGroupsRecyclerView)) {
            setHasFixedSize(true)
            layoutManager = this@GeoFencesGroupsController.linearLayoutManager
            adapter = itemsAdapter
            addOnScrollListener(object : androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: androidx.recyclerview.widget.RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Any change in scroll state hides the keyboard, including the end of a
                    // scroll.
                    hideKeyboard()
                }
            })
        }

        itemsAdapter.itemClickListener = (object : GroupsAdapter.OnClickListener {
            override fun onEditGeoFence(item: GeoFenceWithVisibleState) {
                hideKeyboard()
                presenter.editGeoFence(this@GeoFencesGroupsController, item, isHasAccessToRedactNotification)
            }

            override fun onCopyGeoFence(item: GeoFenceWithVisibleState) {
                hideKeyboard()
                // The localized copy postfix is passed along so the presenter can form the copy's
                // name.
                presenter.copyGeoFence(item, isHasAccessToRedactNotification, this@GeoFencesGroupsController.resources!!.getString(R.string.copy_postfix))
            }

            override fun onChangeVisibilityGeoFence(item: GeoFenceWithVisibleState) {
                hideKeyboard()
                // Requests the opposite of the item's current visibility.
                presenter.makeGeoFenceVisible(item, false, !item.isVisible)
            }

            override fun onChangeVisibilityGeoFencesGroup(item: GeoFencesGroupModel) {
                hideKeyboard()
                presenter.makeGeoFencesGroupVisible(item, false)
            }

            override fun onCreateGeoFenceNotification(item: GeoFenceWithVisibleState) {
                hideKeyboard()
                presenter.createGeoFenceNotification(item)
            }

            override fun onDeleteGeoFence(item: GeoFenceWithVisibleState) {
                hideKeyboard()
                // The delete request is sent only if the user confirms.
                showYesNoDialog(activity, activity?.getString(R.string.really_delete_geofence), null, onPositiveButton = {
                    presenter.deleteGeoFence(item)
                })
            }

            override fun onGeoFenceClick(item: GeoFenceWithVisibleState, position: Int) {
                hideKeyboard()
                selectItem(item, position)
            }

            override fun onDetailedClick(item: GeoFenceWithVisibleState) {
                hideKeyboard()
                // A null description is sent as an empty string, and edit permission comes from
                // resourcesWithAccess, defaulting to false.
                presenter.showDescription(item.name, item.description ?: "", item.resourceId, item.id, resourcesWithAccess[item.resourceId] ?: false, false)
            }

            override fun onGeoFencesGroupClick(item: GeoFencesGroupModel, position: Int) {
                hideKeyboard()
                selectItem(item, position)
            }

            override fun onEditGeoFenceGroup(item: GeoFencesGroupModel) {
                // Unlike the other actions, this one does not hide the keyboard first.
                presenter.editGeoFencesGroup(this@GeoFencesGroupsController, item, isHasAccessToRedactNotification)
            }

            override fun onCreateGeoFencesGroupNotification(item: GeoFencesGroupModel) {
                hideKeyboard()
                presenter.createGeoFenceNotification(item)
            }

            override fun onDeleteGeoFencesGroup(item: GeoFencesGroupModel) {
                hideKeyboard()
                showYesNoDialog(activity, activity?.getString(R.string.really_delete_geofences_group), null, onPositiveButton = {
                    presenter.deleteGeoFencesGroup(item)
                })
            }

            override fun onDetailedGroupClick(item: GeoFencesGroupModel) {
                hideKeyboard()
                presenter.showDescription(item.name, item.description ?: "", item.resourceId, item.id, resourcesWithAccess[item.resourceId] ?: false, isGroup = true)
            }
        })

        // The listener stays registered for every layout pass, but needUpdate limits its effect to
        // the first one.
        viewTreeObserver.addOnGlobalLayoutListener {
            if (needUpdate) {
                update(true)
                needUpdate = false
            }
        }
    }

    override fun isEnableSubscription(isEnable: Boolean) {
        presenter.isEnableSubscription(isEnable)
    }

    override fun createGeoFence() {
        presenter.createGeoFencesGroup(this, isHasAccessToRedactNotification)
    }

    // Casting to MainActivity requires that the controller be hosted by that activity.
    override fun onFailureDelete() {
        (activity as MainActivity).showErrorFullScreenAlert(resources!!.getString(R.string.geofence_update_error), positive = {})
    }

    override fun onFailureCopy() {
        (activity as MainActivity).showErrorFullScreenAlert(resources!!.getString(R.string.geofence_copy_error), positive = {})
    }

    // Clears any group selection, saves item and position for restore, then highlights the row and
    // scrolls it to the top. A hidden geofence is made visible while the target shows progress,
    // which onFailureChangeVisibility hides again on error. Details are always requested and reach
    // the target through detailsReady.
    fun selectItem(item: GeoFenceWithVisibleState, position: Int) {
        newGroupItem = null
        currentItem = item
        (targetController as GeoFencesListener).itemSelected(item)
        viewState?.selectedPosition = position
        viewState?.currentItem = item
        viewState?.currentGroupItem = null
        itemsAdapter.selectItem(position)
        linearLayoutManager.scrollToPositionWithOffset(position, 0)
        if (!item.isVisible) {
            (targetController as GeoFencesListener).showProgress()
            presenter.makeGeoFenceVisible(item)
        }
        presenter.loadGeoFenceDetails(item)
    }

    // Same bookkeeping as the geofence overload, but no visibility change or details load is
    // requested for a group.
    fun selectItem(item: GeoFencesGroupModel, position: Int) {
        currentItem = null
        newGroupItem = item
        (targetController as GeoFencesListener).itemSelected(item)
        viewState?.selectedPosition = position
        viewState?.currentItem = null
        viewState?.currentGroupItem = item
        itemsAdapter.selectItem(position)
        linearLayoutManager.scrollToPositionWithOffset(position, 0)
    }

    override fun accessDenied() {
        // Only the local map is cleared, so descriptions then report no edit access while the
        // adapter keeps its last permissions.
        resourcesWithAccess = mapOf()
    }

    override fun hasAccess(resourcesWithAccess: Map<Long, Boolean>) {
        this.resourcesWithAccess = resourcesWithAccess
        // The adapter receives its own mutable copy, so changes there do not alter the map used
        // for descriptions.
        itemsAdapter.isHasAccessToRedactGeoFences = resourcesWithAccess.toMutableMap()
    }

    override fun hasNotificationAccess() {
        // The adapter and this controller keep separate flags; both are updated together here and
        // in notificationAccessDenied.
        itemsAdapter.isHasAccessToRedactNotification = true
        isHasAccessToRedactNotification = true
    }

    override fun notificationAccessDenied() {
        itemsAdapter.isHasAccessToRedactNotification = false
        isHasAccessToRedactNotification = false
    }

    override fun showOnMap(item: GeoFenceWithVisibleState) {
        (targetController as GeoFencesListener).showOnMap(item)
    }

    override fun showOnMap(item: GeoFencesGroupModel) {
        (targetController as GeoFencesListener).showOnMap(item)
    }

    override fun detailsReady(geoFence: GeoFenceDetails) {
        (targetController as GeoFencesListener).showDetails(geoFence)
    }

    override fun onFailureChangeVisibility() {
        (targetController as GeoFencesListener).hideProgress()
        (activity as MainActivity).showErrorFullScreenAlert(resources!!.getString(R.string.geofence_update_visibility_error), positive = {})
    }

    override fun onFailureLoadGeoFences() {
        (targetController as GeoFencesListener).onFailure()
    }

    override fun getSearchHint(unitsSize: Int): String? =
            if (activity != null) {
                // The count is inserted into a localized format string; the function returns null
                // when the controller is not attached to an activity.
                String.format(activity!!.resources.getString(R.string.search_among_geo_fences), unitsSize)
            } else null

    override fun filter(query: String) {
        // Android's Filter runs the query asynchronously and publishes the filtered rows later.
        itemsAdapter.filter.filter(query)
    }

    override fun setSearchHintReadyListener(searchHintReadyListener: SearchHintReadyListener?) {
        controllerReadyListener = searchHintReadyListener
    }
}
