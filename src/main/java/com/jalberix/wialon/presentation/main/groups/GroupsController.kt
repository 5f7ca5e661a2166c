/*
 * Shows the groups list in a RecyclerView and routes each unit-row action either to the presenter
 * or to a full-screen controller pushed on MainActivity. Group-level menu actions go the same way
 * and receive the unit ids and group id. Items are loaded through the presenter when a new view
 * state is created, when a state is restored, and on every update() that reports the screen as
 * active. Results come back through onGroupsLoaded, which fills the adapter and then reports the
 * search hint. The clickProcessing flag is shared between row taps and update().
 */
package com.jalberix.wialon.presentation.main.groups

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.FilterableController
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.SearchHintReadyListener
import com.jalberix.wialon.presentation.commands.CommandsListController
import com.jalberix.wialon.presentation.main.units.UnitController
import com.jalberix.wialon.presentation.model.GroupModel
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support.gone
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.showNavigationApps
import kotlinx.android.synthetic.main.controller_groups.view.*
import java.util.Locale

class GroupsController : BaseViewStateController<GroupsContract.ContractView, GroupsContract.Presenter, GroupsState>(), GroupsContract.ContractView, FilterableController {

    /**
     * Set by a plain row tap and cleared only in update(), so it blocks opening a second
     * UnitController until then.
     */
    var clickProcessing = false

    override fun isVisible(isVisible: Boolean) {
        super.isVisible(isVisible)
    }

    var contrlollerReadyListener: SearchHintReadyListener? = null

    override fun setSearchHintReadyListener(searchHintReadyListener: SearchHintReadyListener?) {
        contrlollerReadyListener = searchHintReadyListener
    }

    /**
     * When false, showProgressBar ignores every call, so neither the progress bar nor the
     * empty-text hiding changes.
     */
    var showProgress: Boolean = true
    /**
     * Created once per controller, so the adapter and its data outlive each onCreateView call.
     */
    private val groupsAdapter = GroupsAdapter(object : GroupsAdapter.OnClickListener {

        override fun onItemClick(item: UnitModel, actionId: Int) {
            when (actionId) {
                R.id.itemEditUnit -> presenter.showUnitEditScreen(item)
                R.id.itemSendCommand -> {
                    (activity as MainActivity).showFullScreen(CommandsListController(longArrayOf(item.id)))
                }
                R.id.itemNavigationApps -> {
                    presenter.openNavigateApp(item.position?.latitude, item.position?.longitude)
                }
                R.id.itemShareLocation -> {
                    presenter.shareLocation(longArrayOf(item.id))
                }
                R.id.itemMakeReport -> {
                    presenter.navigateToReports(ids = item.id, groupIds = null)
                }
                R.id.copyCoordinates -> {
                    // Locale.US keeps a dot as the decimal separator; for example, 55.75 and 37.6
                    // give "55.7500000, 37.6000000".
                    val coordinates = String.format(Locale.US, "%.7f, %.7f", item.position?.latitude, item.position?.longitude)
                    presenter.copyCoordinates(coordinates)
                }
                else -> {
                    // Ignore repeated taps until update() resets the flag
                    if (clickProcessing) return else clickProcessing = true
                    (activity as MainActivity).showFullScreen(UnitController(item.id, item.name, item))
                }
            }
        }

        // The three checks are independent, and any other id is ignored. Reports receive only the
        // group id, not the unit ids.
        override fun onMenuItemClick(item: MenuItem, unitsIds: List<Long>, groupId: Long?) {
            if (item.itemId == R.id.itemSendCommand) {
                (activity as MainActivity).showFullScreen(CommandsListController(unitsIds.toLongArray()))
            }
            if (item.itemId == R.id.itemShareLocation) {
                presenter.shareLocation(unitsIds.toLongArray())
            }
            if (item.itemId == R.id.itemMakeReport) {
                presenter.navigateToReports(ids = null, groupIds = groupId)
            }
        }
    }).apply {
        // Stable ids require the adapter's getItemId to be unique per row.
        setHasStableIds(true)
    }

    override fun createPresenter(): GroupsPresenter = component.groupsPresenter()

    override fun createViewState() = GroupsState()

    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {
        // Forces the true argument only when the adapter holds no items; a restored view whose
        // adapter still has data passes false.
        presenter.loadGroupsItems(groupsAdapter.itemCount == 0)
    }

    override fun onNewViewStateInstance() {
        presenter.loadGroupsItems()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_groups, container, false)

        val recyclerView = view.recyclerView
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // With no animator, changes after setData are applied without animations.
        recyclerView.itemAnimator = null
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = groupsAdapter
        // Views of type 0 are never dropped from the pool for exceeding a count limit.
        recyclerView.recycledViewPool.setMaxRecycledViews(0, Int.MAX_VALUE)

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Runs on every scroll state change, both drag start and settle.
                hideKeyboard()
            }
        })

        return view
    }

    override fun onGroupsLoaded(groupsItems: MutableList<GroupModel>) {
        val hasNoData = groupsItems.isEmpty()
        // Needs an attached view; the empty text shows exactly when the loaded list is empty.
        setVisible(hasNoData, view!!.noGroupsTextView)
        // The presenter is handed to the adapter before setData, on every load.
        groupsAdapter.groupsPresenter = presenter
        groupsAdapter.setData(groupsItems)
        view?.recyclerView?.invalidate()

        // The count argument does not affect getSearchHint, so 0 is passed.
        contrlollerReadyListener?.onSearchHintReady(getSearchHint(0))
    }

    override fun showProgressBar(show: Boolean) {
        if (showProgress) {
            setVisible(show, view!!.progressBar)
            if (show) {
                // Hides the empty text while loading so it never shows alongside the progress bar.
                view!!.noGroupsTextView.gone()
            }
        }
    }

    override fun showNavigationApps(latitude: Double, longitude: Double) {
        // The safe cast passes null when the activity is not a MainActivity.
        showNavigationApps((activity as? MainActivity), latitude, longitude, 0)
    }

    override fun update(isActive: Boolean) {
        // The flag stays set while detached, so taps stay blocked until an update arrives with an
        // activity present.
        if (activity != null) {
            clickProcessing = false
        }
        if (isActive) {
            presenter.loadGroupsItems(true)
        }
    }

    override fun filter(query: String) {
        groupsAdapter.filter.filter(query)
    }

    override fun getSearchHint(unitsCount: Int): String? {
        // Returns null when the controller has no activity.
        return activity?.getString(R.string.search_among_groups)
    }
}
