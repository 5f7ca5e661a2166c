/*
 * Shows the units for one UnitStatus as a searchable list and passes every user action to the
 * presenter. The status and initial units come from the first constructor or from the saved
 * bundle. Both new and restored view states hand them to the presenter, which replies through
 * showList, showTitle, showUnitsCount and the other view methods. Row taps and long-press menu
 * picks share one listener. The clickProcessing flag, which update clears, stops a second tap from
 * opening unit info twice.
 */
package com.jalberix.wialon.presentation.dashboard.motionstate.units

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.interactor.dashboard.UnitStatus
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.commands.CommandsListController
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support.Bindable
import com.jalberix.wialon.presentation.support.FilterableRecyclerAdapter
import com.jalberix.wialon.presentation.support.OnItemClickListener
import com.jalberix.wialon.presentation.support.dpToPx
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.showNavigationApps
import com.jalberix.wialon.presentation.support.showUnitInfoActions
import com.jalberix.wialon.presentation.support.toStringWithLocale
import com.jalberix.wialon.presentation.support.views.IconImageView
import com.jalberix.wialon.presentation.support.views.SearchView
import com.jalberix.wialon.presentation.support.visible
import com.jalberix.wialon.presentation.support._inflate
import java.util.Locale

class MotionStateUnitsController : BaseViewStateController<MotionStateUnitsContract.ContractView, MotionStateUnitsContract.Presenter, MotionStateUnitsState>, MotionStateUnitsContract.ContractView {

    /**
     * Created in onCreateView, so showList called before that only stores the units.
     */
    var unitsAdapter: Adapter? = null
    /**
     * Read with !! in onNewViewStateInstance, onViewStateInstanceRestored and update, so it must
     * be set by the first constructor or by onRestoreViewState first.
     */
    var unitStatus: UnitStatus? = null
    /**
     * Cached copy of the last list, saved to the bundle and passed back to the presenter on a new
     * or restored view state.
     */
    var units: List<UnitModel>? = null
    // Blocks repeated item clicks until the controller is updated again
    var clickProcessing = false

    companion object {
        /**
         * Bundle keys shared by onSaveViewState and onRestoreViewState.
         */
        const val KEY_UNITS = "units"
        const val KEY_MOTION_TYPE = "motion_type"
    }

    constructor(type: UnitStatus?, units: List<UnitModel>?) : super() {
        unitStatus = type
        this.units = units
    }

    /**
     * Leaves unitStatus and units null; they stay null unless onRestoreViewState fills them.
     */
    constructor(args: Bundle) : super()

    override fun isVisible(show: Boolean) {
        // The explicit qualifier picks the ContractView implementation of isVisible.
        super<MotionStateUnitsContract.ContractView>.isVisible(show)
    }

    override fun showNoData(show: Boolean) {
        // view!! throws if this runs while the controller has no view.
        setVisible(show, view!!.findViewById<TextView>(R.id.noUnitsTextView))
    }

    override fun createPresenter(): MotionStateUnitsContract.Presenter = component.motionStateUnitsPresenter()

    override fun onSaveViewState(view: View, outState: Bundle) {
        super.onSaveViewState(view, outState)
        // A null list is stored as null, and on restore the ?.map turns it back into null.
        outState.putParcelableArray(KEY_UNITS, units?.toTypedArray())
        outState.putSerializable(KEY_MOTION_TYPE, unitStatus)
    }

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)
        // Each parcelable is cast back to UnitModel.
        units = savedViewState.getParcelableArray(KEY_UNITS)?.map { it as UnitModel }
        // A non-null cast, so a bundle missing this key throws here.
        unitStatus = savedViewState.getSerializable(KEY_MOTION_TYPE) as UnitStatus
    }

    override fun onNewViewStateInstance() {
        // The presenter gets the same status and cached units as on restore, so both paths load
        // data the same way.
        presenter.onNewViewStateInstance(unitStatus!!, units)
    }

    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {
        presenter.onNewViewStateInstance(unitStatus!!, units)
    }

    override fun showList(units: List<UnitModel>) {
        // Keeps the latest list so the next state save captures it.
        this.units = units
        unitsAdapter?.setData(units)
    }

    override fun showUnitsCount(count: Int) {
        // Does nothing when there is no view or no counter in the layout.
        view?.findViewById<TextView>(R.id.counterTextView)?.let {
            visible(it)
            it.text = count.toStringWithLocale()
        }
    }

    override fun toggleLoader(show: Boolean) {
        setVisible(show, view!!.findViewById<FrameLayout>(R.id.progressBar))
    }

    override fun update(isActive: Boolean) {
        super<MotionStateUnitsContract.ContractView>.update(isActive)
        presenter.onControllerUpdate(isActive, unitStatus!!)
        // The click lock is released only while attached to an activity; otherwise an earlier row
        // tap keeps blocking further taps.
        if (activity != null) {
            clickProcessing = false
        }
    }

    override fun showTitle() {
        view?.findViewById<Toolbar>(R.id.toolbar)?.let {
            // A null unitStatus, or any status not listed, falls through to the generic units
            // title.
            it.title = when (unitStatus) {
                UnitStatus.ONLINE -> activity?.getString(R.string.online)
                UnitStatus.OFFLINE -> activity?.getString(R.string.offline)
                UnitStatus.NO_MESSAGES -> activity?.getString(R.string.dashboard_no_messages)
                UnitStatus.NO_CURRENT_DATA -> activity?.getString(R.string.dashboard_no_actual_state)
                UnitStatus.DATA_DETERMINED_BY_LBS -> activity?.getString(R.string.dashboard_lbs_detected_data)
                UnitStatus.STATIONARY_IGNITION_ON -> activity?.getString(R.string.dashboard_stationary_ignition_on)
                UnitStatus.MOVING -> activity?.getString(R.string.dashboard_moving)
                UnitStatus.STATIONARY -> activity?.getString(R.string.dashboard_stationary)
                else -> activity?.getString(R.string.tab_units)
            }
        }
    }

    /**
     * The cast throws if the controller is not hosted by a MainActivity.
     */
    override fun showNavigationApps(latitude: Double, longitude: Double) {
        (activity as MainActivity).showNavigationApps(latitude, longitude, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_dashboard_units, container, false)
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { activity?.onBackPressed() }

        // Taps pass position 0, while long-press menu picks pass the menu item id as position, so
        // this when checks menu ids. A plain tap therefore reaches the else branch.
        unitsAdapter = Adapter(object : OnItemClickListener<UnitModel> {
            override fun onItemClick(item: UnitModel, v: View, position: Int) {
                when (position) {
                    R.id.itemSendCommand -> {
                        val activity = activity!!
                        (activity as MainActivity).showFullScreen(CommandsListController(longArrayOf(item.id)))
                    }
                    // Reports for this single unit, sent as the list [id, null].
                    R.id.itemMakeReport -> presenter.navigateToReports(listOf(item.id, null))
                    R.id.itemNavigationApps -> presenter.openNavigateApp(item.position?.latitude, item.position?.longitude)
                    R.id.itemShareLocation -> presenter.shareLocation(longArrayOf(item.id))
                    // Locale.US forces a dot decimal separator with seven digits, so 53.9 and
                    // 27.5667 become "53.9000000, 27.5667000".
                    R.id.copyCoordinates -> presenter.copyCoordinates(String.format(Locale.US, "%.7f, %.7f", item.position?.latitude, item.position?.longitude))
                    R.id.itemEditUnit -> presenter.showUnitEditScreen(item)
                    else -> {
                        // Ignores taps after the first until update clears the flag.
                        if (clickProcessing) {
                            return
                        }
                        clickProcessing = true
                        presenter.goToUnitInfo(item.id, item.name, item)
                    }
                }
            }
        })

        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            adapter = unitsAdapter
        }

        view.findViewById<SearchView>(R.id.unitsSearchView).setOnSearchQueryListener(object : SearchView.OnSearchQueryListener {
            override fun onQueryTextChanged(query: String) {
                // Each change to the search text filters the list again through the adapter's
                // filter.
                unitsAdapter?.filter?.filter(query)
            }
        })

        return view
    }

    override fun createViewState(): MotionStateUnitsState = MotionStateUnitsState()

    /**
     * Declared inner so its row code can reach the controller's presenter.
     */
    inner class Adapter(private val onItemClickListener: OnItemClickListener<UnitModel>) : FilterableRecyclerAdapter<Adapter.ViewHolder, UnitModel>() {
        inner class ViewHolder(private val v: View) : RecyclerView.ViewHolder(v), Bindable<UnitModel> {
            /**
             * Set in bind; both click listeners read it, so the row must be bound before it is
             * clicked.
             */
            lateinit var item: UnitModel

            init {
                // Position 0 marks a plain row tap for the shared listener.
                v.setOnClickListener { onItemClickListener.onItemClick(item, it, 0) }
                v.setOnLongClickListener {
                    // Enables commands when the unit has them, reports only when templates exist
                    // and no report is running, and coordinate actions only when the position is
                    // known. The chosen menu item id is forwarded as the position, and the click
                    // is reported as handled.
                    showUnitInfoActions(v,
                            item.hasCommands,
                            item.hasReportTemplates && !presenter.isReportExecuting(),
                            item.position != null,
                            { menu -> onItemClickListener.onItemClick(item, v, menu.itemId).let { true } })
                    // Returning true consumes the long click.
                    true
                }
            }

            override fun bind(item: UnitModel, position: Int) {
                this.item = item
                v.apply {
                    findViewById<TextView>(R.id.titleTextView).text = item.name
                    // Loads the unit icon from its URL, using the default car drawable and a 24dp
                    // size converted to pixels.
                    findViewById<IconImageView>(R.id.unitIconImageView).setUrlWithDefaultDrawable(
                            item.iconUrl, R.drawable.ic_car_default, 24f.dpToPx())
                }
            }
        }

        // Every row uses the same layout, so viewType is ignored.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                ViewHolder(parent._inflate(R.layout.item_dashboard_unit))
    }
}
