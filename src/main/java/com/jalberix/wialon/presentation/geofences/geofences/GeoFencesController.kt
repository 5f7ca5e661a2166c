/*
 * Shows geofences in a RecyclerView, hands list actions from the adapter to the presenter, and
 * passes load results, selection, details and deletion on to the target controller as a
 * GeoFencesListener. The selection lives in currentItem and is copied into viewState (currentItem,
 * selectedPosition). After a pause, a view-state restore or a deactivation, the next
 * onGeoFencesLoaded selects the saved item again. A pending newCurrentItem from selectNewItem is
 * selected on the next load, matched by id and resourceId. Access data from the presenter controls
 * what the adapter offers and goes with edit, copy and create requests.
 */
package com.jalberix.wialon.presentation.geofences.geofences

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
import com.jalberix.wialon.presentation.support.showYesNoDialog
import com.jalberix.wialon.presentation.support.inflate

/**
 * Controller to show list of geofences.
 */
class GeoFencesController<in T> : BaseGeoFencesController<GeoFencesContract.ContractView,
        GeoFencesContract.Presenter, GeoFencesState>, GeoFencesContract.ContractView,
        GeoFencesPageAdapter.GeoFencesDependent, FilterableController
        where T : Controller, T : GeoFencesListener {

    // Created once per controller, not per view, so it keeps its data when the view is rebuilt;
    // onCreateView attaches it to each new RecyclerView.
    private val itemsAdapter = GeoFencesListAdapter()
    // Set only in onCreateView, so selectItem must not run before the view has been created.
    private lateinit var linearLayoutManager: LinearLayoutManager
    // Selected geofence, matched against other items by id and resourceId together rather than by
    // reference.
    private var currentItem: GeoFenceWithVisibleState? = null
    // Pending selection, used and then cleared by the next onGeoFencesLoaded whether or not a
    // match was found.
    var newCurrentItem: GeoFenceWithVisibleState? = null
    // Starts as true until notificationAccessDenied runs, and is passed to the presenter on edit,
    // copy and create.
    private var isHasAccessToRedactNotification = true

    var isActive = true

    override fun onFailureCopy() {
        (activity!! as MainActivity).showErrorFullScreenAlert(resources!!.getString(R.string.geofence_copy_error)) {}
    }

    // When true, the next onGeoFencesLoaded selects viewState.currentItem again and then resets
    // this flag.
    private var isRestored = false
    var controllerReadyListener: SearchHintReadyListener? = null
    // Keyed by resourceId; onDetailedClick treats a missing key as no access.
    private var resourcesWithAccess: Map<Long, Boolean> = mutableMapOf()

    // setTargetController used for send data in callbacks.

    constructor(args: Bundle) : super(args)

    // Every listener callback casts targetController to GeoFencesListener, so that cast depends on
    // the target set here.
    constructor(listener: T) : super() {
        targetController = listener
    }

    // Does nothing without a view. Deactivating sets isRestored so that a later load selects the
    // saved item again; activating leaves isRestored unchanged.
    override fun update(isActive: Boolean) {
        if (view != null) {
            if (!isActive) {
                isRestored = true
            }
            this.isActive = isActive
        }
    }

    // update(true) runs before super.onAttach, so isActive is set again before the base attach
    // logic.
    override fun onAttach(view: View) {
        if (isActive) {
            update(true)
        }
        super.onAttach(view)
        presenter.trackScreen()
    }

    // An empty list leaves the adapter's old data in place and skips the check for a deleted
    // selection.
    override fun onGeoFencesLoaded(geoFences: List<GeoFenceWithVisibleState>) {
        with(geoFences.isNotEmpty()) {
            if (this) {
                itemsAdapter.setData(geoFences)
                currentItem?.let { unit ->
                    if (geoFences.find { it.id == unit.id && it.resourceId == unit.resourceId } == null) {
                        itemDeleted(unit)
                    }
                }
            }
        }

        if (isRestored) {
            if (viewState?.currentItem != null) {
                viewState?.let {
                    // Assumes selectedPosition is non-null whenever currentItem is set; selectItem
                    // always writes both.
                    selectItem(it.currentItem!!, it.selectedPosition!!)
                }
            }
            isRestored = false
        }
        newCurrentItem?.let {
            if (geoFences.isNotEmpty()) {
                // findLast picks the last match. For [A(id 1, res 5), B(id 2, res 5), A(id 1, res
                // 5)], a pending id 1/res 5 gives index 2.
                val newItemPosition = geoFences.withIndex().findLast { (_, item) ->
                    item.id == it.id && item.resourceId == it.resourceId
                }?.index ?: -1
                if (newItemPosition >= 0) {
                    selectItem(it, newItemPosition)
                }
            }
            newCurrentItem = null
        }
        (targetController as GeoFencesListener).onGeoFencesLoaded(geoFences)
    }

    override fun onFailureLoadGeoFences() {
        (targetController as GeoFencesListener).onFailure()
    }

    override fun showOnMap(item: GeoFenceWithVisibleState) {
        (targetController as GeoFencesListener).showOnMap(item)
        (targetController as GeoFencesListener).hideProgress()
    }

    override fun createViewState(): GeoFencesState {
        return GeoFencesState()
    }

    override fun createPresenter(): GeoFencesPresenter {
        return component.geoFencesPresenter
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

    // Pausing marks the selection for restoring, so the next load selects the saved item again.
    override fun onActivityPaused(activity: Activity) {
        super.onActivityPaused(activity)
        isRestored = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = container.inflate(R.layout.controller_geofences)
        linearLayoutManager = LinearLayoutManager(view.context)
        with(view.findViewById<RecyclerView>(R.id.geoFencesRecyclerView)) {
            setHasFixedSize(true)
            layoutManager = linearLayoutManager
            adapter = itemsAdapter
            // Any change in scroll state, including the start of a drag, hides the keyboard.
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    hideKeyboard()
                }
            })
        }

        itemsAdapter.itemClickListener = (object : GeoFencesListAdapter.OnGeoFenceClickListener {
            override fun onEditGeoFence(item: GeoFenceWithVisibleState) {
                hideKeyboard()
                presenter.editGeoFence(this@GeoFencesController, item, isHasAccessToRedactNotification)
            }

            override fun onCopyGeoFence(item: GeoFenceWithVisibleState) {
                hideKeyboard()
                presenter.copyGeoFence(item, isHasAccessToRedactNotification, resources!!.getString(R.string.copy_postfix))
            }

            override fun onChangeVisibilityGeoFence(item: GeoFenceWithVisibleState) {
                hideKeyboard()
                // Requests the opposite of the item's current visibility.
                presenter.makeGeoFenceVisible(item, false, !item.isVisible)
            }

            override fun onCreateGeoFenceNotification(item: GeoFenceWithVisibleState) {
                hideKeyboard()
                presenter.createGeoFenceNotification(item)
            }

            override fun onDeleteGeoFence(item: GeoFenceWithVisibleState) {
                hideKeyboard()
                // The presenter is asked to delete only after the user confirms the dialog.
                showYesNoDialog(activity, activity?.getString(R.string.really_delete_geofence), null, {
                    presenter.deleteGeoFence(item)
                })
            }

            override fun onItemClick(item: GeoFenceWithVisibleState, position: Int) {
                hideKeyboard()
                selectItem(item, position)
            }

            override fun onDetailedClick(item: GeoFenceWithVisibleState) {
                hideKeyboard()
                // A null description is sent as an empty string. Edit rights come from the item's
                // resourceId entry and default to false.
                presenter.showDescription(item.name, item.description ?: "",
                        item.resourceId, item.id, resourcesWithAccess[item.resourceId] ?: false)
            }
        })
        return view
    }

    // Acts only when the deleted item is the current selection. It then clears the selection, the
    // saved state and the adapter highlight (-1).
    override fun itemDeleted(item: GeoFenceWithVisibleState) {
        with(currentItem) {
            if (this != null && this.id == item.id && this.resourceId == item.resourceId) {
                currentItem = null
                (targetController as GeoFencesListener).itemDeleted(item)
                viewState?.selectedPosition = -1
                viewState?.currentItem = null
                itemsAdapter.selectItem(-1)
            }
        }
    }

    override fun onFailureDelete() {
        (activity!! as MainActivity).showErrorFullScreenAlert(resources!!.getString(R.string.geofence_update_error)) {}
    }

    // Records the selection, tells the target, highlights the row and scrolls it to the top. It
    // then shows the geofence on the map, or makes it visible first, loads its details and saves
    // position and item to viewState.
    fun selectItem(item: GeoFenceWithVisibleState, position: Int) {
        currentItem = item
        (targetController as GeoFencesListener).itemSelected(item)
        itemsAdapter.selectItem(position)
        linearLayoutManager.scrollToPositionWithOffset(position, 0)
        when (item.isVisible) {
            // A visible geofence is shown on the map after 300 ms. Nothing is posted if the view
            // is gone.
            true -> view?.postDelayed({
                showOnMap(item)
            }, 300)
            else -> {
                (targetController as GeoFencesListener).showProgress()
                presenter.makeGeoFenceVisible(item)
            }
        }

        presenter.loadGeoFenceDetails(item)
        viewState?.selectedPosition = position
        viewState?.apply {
            // Marks the item visible in place, so selecting it again after a restore goes through
            // the delayed showOnMap branch.
            item.isVisible = true
            currentItem = item
        }
    }

    override fun detailsReady(geoFence: GeoFenceDetails) {
        (targetController as GeoFencesListener).showDetails(geoFence)
    }

    override fun onFailureChangeVisibility() {
        (targetController as GeoFencesListener).hideProgress()
        (activity!! as MainActivity).showErrorFullScreenAlert(resources!!.getString(R.string.geofence_update_visibility_error)) {}
    }

    override fun accessDenied() {
        // Clears the map, so onDetailedClick lookups fall back to false.
        resourcesWithAccess = mapOf()
    }

    override fun hasAccess(resourcesWithAccess: Map<Long, Boolean>) {
        this.resourcesWithAccess = resourcesWithAccess
        // The adapter gets its own mutable copy of the map.
        itemsAdapter.isHasAccessToRedactGeoFences = resourcesWithAccess.toMutableMap()
    }

    override fun hasNotificationAccess() {
        itemsAdapter.isHasAccessToRedactNotification = true
        isHasAccessToRedactNotification = true
    }

    override fun notificationAccessDenied() {
        itemsAdapter.isHasAccessToRedactNotification = false
        isHasAccessToRedactNotification = false
    }

    override fun isEnableSubscription(isEnable: Boolean) {
        presenter.isEnableSubscription(isEnable)
    }

    override fun createGeoFence() {
        presenter.createGeoFence(this, isHasAccessToRedactNotification)
    }

    override fun getSearchHint(unitsSize: Int): String? {
        return if (activity != null) {
            // The format string receives the count. For example, 12 becomes part of the hint; null
            // is returned when no activity is attached.
            String.format(activity!!.resources.getString(R.string.search_among_geo_fences), unitsSize)
        } else {
            null
        }
    }

    override fun filter(query: String) {
        // Passes the query to the adapter's Filter, which applies it through the standard Android
        // filtering process.
        itemsAdapter.filter.filter(query)
    }

    override fun onNewViewStateInstance() {}

    override fun onRestored(position: Int) {}

    override fun setSearchHintReadyListener(searchHintReadyListener: SearchHintReadyListener?) {
        controllerReadyListener = searchHintReadyListener
    }
}
