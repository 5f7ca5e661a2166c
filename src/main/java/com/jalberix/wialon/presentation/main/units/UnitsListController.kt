/*
 * Shows the account's units in a RecyclerView list and hands each row action to the presenter,
 * which calls back here with loaded units, progress changes and dialogs. When a view state is new,
 * restored or the controller becomes active again, it asks the presenter to load units and sends a
 * search hint to the registered listener. After each load the hint is sent again with the unit
 * count, and up to 15 units are saved into the view state. Search queries go to the adapter's
 * filter.
 */
package com.jalberix.wialon.presentation.main.units

import android.os.Bundle
import android.view.LayoutInflater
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
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support.OnItemClickListener
import com.jalberix.wialon.presentation.support.gone
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.showNavigationApps
import com.jalberix.wialon.presentation.support.showYesNoDialog
import kotlinx.android.synthetic.main.controller_units.view.*
import java.util.Locale

class UnitsListController :
    BaseViewStateController<UnitsListContract.ContractView, UnitsListContract.Presenter, UnitsListState>(),
    UnitsListContract.ContractView, FilterableController {

    /**
     * Built in onCreateView, so it must exist before onViewStateInstanceRestored reads its
     * itemCount.
     */
    lateinit var unitsAdapter: UnitsListAdapter

    /**
     * Gates showProgressBar. Nothing here sets it to false, so it stays true unless changed from
     * outside.
     */
    var showProgress = true
    /**
     * Blocks a second unit-info navigation from repeated row taps until update runs again.
     */
    var clickProcessing = false
    var controllerReadyListener: SearchHintReadyListener? = null

    override fun createPresenter() = component.unitsListPresenter() as UnitsListContract.Presenter

    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {
        // Passes true only when the adapter holds no rows yet. A restored list that already has
        // items passes false.
        presenter.loadUnits(unitsAdapter.itemCount == 0)
        controllerReadyListener?.run { onSearchHintReady(getSearchHint(0)) }
    }

    override fun createViewState(): UnitsListState = UnitsListState()

    override fun update(isActive: Boolean) {
        // The flag is reset only while the controller is attached to an activity.
        activity?.run { clickProcessing = false }
        if (isActive) {
            controllerReadyListener?.run { onSearchHintReady(getSearchHint(0)) }
            presenter.loadUnits(true)
        }
    }

    override fun newUnitsAvailable() {
        // Yes adds the pending units and no discards them. Either way the presenter decides what
        // happens next.
        showYesNoDialog(activity, "Add new units?", null, { presenter.addNewUnits() }, { presenter.clearNewUnits() })
    }

    override fun showNavigationApps(latitude: Double, longitude: Double) {
        val activity = activity as? MainActivity
        showNavigationApps(activity, latitude, longitude, 0)
    }

    override fun onNewViewStateInstance() {
        presenter.loadUnits()
        controllerReadyListener?.run { onSearchHintReady(getSearchHint(0)) }
    }

    override fun onUnitsLoaded(units: List<UnitModel>) {
        // The empty-list message is visible only when the loaded list has no units.
        setVisible(units.isEmpty(), view!!.noUnitsTextView)
        // The presenter is handed to the adapter again on every load, so rows always call the
        // current presenter.
        unitsAdapter.unitListPresenter = presenter
        unitsAdapter.update(units)

        view?.unitsRecyclerView?.invalidate()
        // Only the first 15 units are kept in the saved view state
        viewState?.setUnits(ArrayList(units.subList(0, if (units.size > 15) 15 else units.size)))
        // The hint uses the full loaded count, not the filtered count.
        controllerReadyListener?.run { onSearchHintReady(getSearchHint(units.size)) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_units, container, false)

        with(view) {
            unitsAdapter = UnitsListAdapter(unitsRecyclerView, object : OnItemClickListener<UnitModel> {
                override fun onItemClick(item: UnitModel, v: View, position: Int) {
                    // The position argument is matched against view ids of the row's actions, not
                    // list indexes. Any id that is not listed opens the unit info screen.
                    when (position) {
                        R.id.itemNavigationApps -> {
                            presenter.openNavigateApp(item.position?.latitude, item.position?.longitude)
                        }
                        R.id.itemMakeReport -> presenter.navigateToReports(listOf(item.id, null))
                        R.id.itemEditUnit -> presenter.showUnitEditScreen(item)
                        R.id.itemSendCommand -> (activity!! as MainActivity).showFullScreen(CommandsListController(longArrayOf(item.id)))
                        R.id.itemShareLocation -> presenter.shareLocation(longArrayOf(item.id))
                        // Locale.US keeps a dot as the decimal separator. For example, latitude
                        // 51.5 and longitude -0.12 give "51.5000000, -0.1200000".
                        R.id.copyCoordinates -> presenter.copyCoordinates(String.format(Locale.US, "%.7f, %.7f", item.position?.latitude, item.position?.longitude))
                        else -> {
                            if (!clickProcessing) {
                                clickProcessing = true
                                presenter.goToUnitInfo(item.id, item.name, item)
                            }
                        }
                    }
                }
            })
            unitsAdapter.setHasStableIds(true)
            with(unitsRecyclerView) {
                // Change animations are turned off first, and then the item animator is removed
                // entirely.
                val itemAnimator: SimpleItemAnimator? = itemAnimator as SimpleItemAnimator
                itemAnimator?.run { supportsChangeAnimations = false }
                setItemAnimator(null)
                layoutManager = LinearLayoutManager(view.context)
                adapter = unitsAdapter
                setHasFixedSize(true)
                // Allows an unlimited number of recycled views of view type 0.
                recycledViewPool.setMaxRecycledViews(0, Integer.MAX_VALUE)
                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        // Any change in scroll state, including the start of a drag, hides the
                        // soft keyboard.
                        hideKeyboard()
                    }
                })
            }
        }
        return view
    }

    override fun showProgressBar(show: Boolean) {
        if (showProgress) {
            setVisible(show, view!!.progressBar)
            // Showing the progress bar also hides the empty-list message.
            if (show) gone(view!!.noUnitsTextView)
        }
    }

    override fun filter(query: String) {
        // Hands the query to the adapter's Filter, which publishes its results to the adapter.
        unitsAdapter.filter.filter(query)
    }

    override fun getSearchHint(unitsSize: Int): String? {
        var text: String? = if (activity != null) String.format(activity!!.resources.getString(R.string.search_among_units), unitsSize) else null
        // Without units the count is removed from the hint
        if (text != null && unitsSize == 0) {
            // The replacement removes each '0' character in the formatted text, wherever it
            // appears.
            text = text.replace("0", "")
        }
        return text
    }

    override fun setSearchHintReadyListener(searchHintReadyListener: SearchHintReadyListener?) {
        // The listener stored here is notified on restore, on a new view state, on activation and
        // after every load.
        controllerReadyListener = searchHintReadyListener
    }
}
