/*
 * Shows the units of one geofence in a searchable list, with a toolbar title and a counter, and
 * forwards every user action to the presenter. The geofence and its units come in through the
 * constructor and are written to and read back from the saved-state Bundle. They are passed to
 * presenter.onNewViewInstance both for a fresh view state and after a restore. Row taps and
 * long-press menu choices all go through one OnItemClickListener, whose position argument carries
 * either 0 or the chosen menu item id. clickProcessing blocks repeated opens of unit info until
 * update() runs with an activity attached.
 */
package com.jalberix.wialon.presentation.dashboard.geofences.units

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.commands.CommandsListController
import com.jalberix.wialon.presentation.model.GeoFenceWithVisibleState
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support.Bindable
import com.jalberix.wialon.presentation.support.FilterableRecyclerAdapter
import com.jalberix.wialon.presentation.support.OnItemClickListener
import com.jalberix.wialon.presentation.support.showUnitInfoActions
import com.jalberix.wialon.presentation.support.dpToPx
import com.jalberix.wialon.presentation.support.invisible
import com.jalberix.wialon.presentation.support.showNavigationApps
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.toStringWithLocale
import com.jalberix.wialon.presentation.support.visible
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.views.SearchView

import kotlinx.android.synthetic.main.controller_dashboard_units.view.*
import kotlinx.android.synthetic.main.item_dashboard_unit.view.*

import java.util.Locale

class GeoFencesUnitsController :
        BaseViewStateController<GeoFencesUnitsContract.ContractView, GeoFencesUnitsContract.Presenter, GeoFencesUnitsState>,
        GeoFencesUnitsContract.ContractView {

    /**
     * Created in onCreateView, so it is null before the view exists and every use goes through ?.
     */
    var unitsAdapter: Adapter? = null
    var address: GeoFenceWithVisibleState? = null
    /**
     * Replaced by each showList call, so a later state save stores the latest list from the
     * presenter rather than the constructor's list.
     */
    var units: List<UnitModel>? = null

    /**
     * Set by the first plain tap on a row and cleared in update(), so a second fast tap cannot
     * open unit info twice.
     */
    var clickProcessing = false

    constructor(geoFence: GeoFenceWithVisibleState, units: List<UnitModel>) : super() {
        address = geoFence
        this.units = units
    }

    override fun onNewViewStateInstance() {
        // Relies on address being set, which the geofence constructor guarantees.
        presenter.onNewViewInstance(address!!, units)
    }

    override fun onSaveViewState(view: View, outState: Bundle) {
        super.onSaveViewState(view, outState)
        // Stored as a Parcelable array; if units is null, null is stored and a restore yields null
        // too.
        outState.putParcelableArray(KEY_UNITS, units?.toTypedArray())
        outState.putParcelable(KEY_GEO_FENCE, address)
    }

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)
        // Each restored element is cast back to UnitModel; the result is null when the key holds
        // nothing.
        units = savedViewState.getParcelableArray(KEY_UNITS)?.map { it as UnitModel }
        address = savedViewState.getParcelable(KEY_GEO_FENCE)
    }

    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {
        // Reuses the fields filled by onRestoreViewState to rebuild the presenter's data.
        presenter.onNewViewInstance(address!!, units)
    }

    /**
     * Leaves address and units null until a state restore fills them.
     */
    constructor(args: Bundle) : super()


    override fun isVisible(visible: Boolean) {
        super<GeoFencesUnitsContract.ContractView>.isVisible(visible)
    }

    override fun createPresenter(): GeoFencesUnitsContract.Presenter {
        return component.geoFencesUnitsPresenter()
    }

    override fun createViewState(): GeoFencesUnitsState = GeoFencesUnitsState()

    override fun showList(units: List<UnitModel>) {
        this.units = units
        unitsAdapter?.setData(units)
    }

    override fun showTitle() {
        view?.toolbar?.let {
            // Falls back to "Units" when there is no geofence or it has no name.
            it.title = address?.name ?: "Units"
        }
    }

    override fun showNoData(show: Boolean) {
        setVisible(show, view!!.noUnitsTextView)
    }

    override fun showNavigationApps(latitude: Double, longitude: Double) {
        (activity as? MainActivity).showNavigationApps(latitude, longitude, 0)
    }

    override fun showUnitsCount(count: Int) {
        view?.counterTextView?.let {
            it.visible()
            // The count is formatted for the current locale rather than with plain toString.
            it.text = count.toStringWithLocale()
        }

    }

    override fun hideUnitsCount() {
        view?.counterTextView?.let {
            it.invisible()
        }
    }

    override fun update(isActive: Boolean) {
        super<GeoFencesUnitsContract.ContractView>.update(isActive)
        // Each update reports the active flag together with the geofence to the presenter.
        presenter.onControllerUpdate(isActive, address!!)
        // Unblocks the tap guard only while attached to an activity, so rows accept taps again
        // once the screen is active.
        if (activity != null) clickProcessing = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val v = inflater.inflate(R.layout.controller_dashboard_units, container, false)

        with(v) {
            toolbar.setNavigationOnClickListener { activity?.onBackPressed() }

            unitsSearchView.setOnSearchQueryListener(object : SearchView.OnSearchQueryListener {
                override fun onQueryTextChanged(query: String) {
                    // Each query change is handed to the adapter's filter, which narrows the shown
                    // units.
                    unitsAdapter?.filter?.filter(query)
                }
            })
        }
        unitsAdapter = Adapter(object : OnItemClickListener<UnitModel> {
            override fun onItemClick(item: UnitModel, v: View, position: Int) {
                with(item) {
                    // Plain taps pass 0, which matches no menu id and so falls to else; long-press
                    // menu choices pass their item id here.
                    when (position) {
                        R.id.itemSendCommand -> (activity!! as MainActivity).showFullScreen(CommandsListController(longArrayOf(id)))

                        R.id.itemNavigationApps -> presenter.openNavigateApp(item.position?.latitude, item.position?.longitude)

                        R.id.itemMakeReport -> presenter.navigateToReports(listOf(id, null))

                        R.id.itemEditUnit -> presenter.showUnitEditScreen(item)

                        R.id.copyCoordinates -> {
                            // Locale.US keeps a dot as the decimal separator with seven decimals,
                            // e.g. 53.9 and 27.56 become "53.9000000, 27.5600000"; a missing
                            // position prints each value as null.
                            val coords = String.format(Locale.US, "%.7f, %.7f", item.position?.latitude, item.position?.longitude)
                            presenter.copyCoordinates(coords)
                        }

                        R.id.itemShareLocation -> presenter.shareLocation(longArrayOf(id))

                        else -> {
                            // Ignores taps while an earlier unit-info request is still pending.
                            if (clickProcessing) return@onItemClick
                            clickProcessing = true
                            presenter.goToUnitInfo(id, name, item)
                        }
                    }
                }
            }
        })
        v.recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        v.recyclerView.adapter = unitsAdapter
        return v
    }

    override fun toggleLoader(show: Boolean) {
        setVisible(show, view!!.progressBar)
    }

    /**
     * Filtering and data storage come from FilterableRecyclerAdapter; this class only creates rows
     * and binds units to them.
     */
    inner class Adapter(private val onItemClickListener: OnItemClickListener<in UnitModel>)
        : FilterableRecyclerAdapter<Adapter.ViewHolder, UnitModel>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(parent._inflate(R.layout.item_dashboard_unit))
        }

        inner class ViewHolder(private val v: View) : RecyclerView.ViewHolder(v), Bindable<UnitModel> {

            lateinit var item: UnitModel

            init {
                // 0 marks a plain tap, so the listener routes it to the unit-info branch.
                v.setOnClickListener { onItemClickListener.onItemClick(item, it, 0) }
                v.setOnLongClickListener {
                    var commands = item.hasCommands
                    var reports = item.hasReportTemplates
                    // Reports are offered only when the unit has templates and the presenter
                    // reports no report running.
                    reports = reports && !presenter.isReportExecuting()
                    val position = item.position != null
                    // The chosen menu item's id is sent back as the position argument, so the when
                    // in onCreateView can pick the action.
                    showUnitInfoActions(v, commands, reports, position, { menuItem ->
                        onItemClickListener.onItemClick(item, v, menuItem.itemId)
                        true
                    })
                    // Returning true consumes the long-press, so no plain click follows it.
                    true
                }
            }

            override fun bind(item: UnitModel, position: Int) {
                // Kept so the listeners attached once in init always act on the unit currently
                // bound to this row.
                this.item = item

                with(v) {
                    titleTextView.text = item.name

                    // Uses the default car drawable when the icon cannot be used, sized at 24dp
                    // converted to pixels.
                    unitIconImageView.setUrlWithDefaultDrawable(
                            item.iconUrl,
                            R.drawable.ic_car_default,
                            24f.dpToPx())
                }

            }
        }

    }

    companion object {
        /**
         * Bundle keys shared by onSaveViewState and onRestoreViewState; changing one breaks
         * restoring earlier saved state.
         */
        const val KEY_UNITS = "units"
        const val KEY_GEO_FENCE = "geoFence"
    }
}
