/*
 * Shows a list of geofences, each paired with the units inside it, as a RecyclerView screen driven
 * by a presenter. The pairs reach the controller through its constructor or through the restored
 * view state. Both view-state callbacks hand them to the presenter, which sorts them and calls
 * back onZonesLoaded and showNoData. onZonesLoaded feeds the inner Adapter, whose ViewHolder draws
 * each row and reports clicks back to the presenter. update forwards the screen's active flag so
 * the presenter can start or stop listening for unit updates.
 */
package com.jalberix.wialon.presentation.dashboard.geofences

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
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.model.GeoFenceWithVisibleState
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support.getDimenPx
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.toStringWithLocale
import com.jalberix.wialon.presentation.support.views.IconImageView

class DashboardGeoFencesController : BaseViewStateController<DashboardGeoFencesContract.ContractView, DashboardGeoFencesContract.Presenter, DashboardGeoFencesState>, DashboardGeoFencesContract.ContractView {

    /**
     * Initial geofence-unit pairs. They stay null when the controller is built from a Bundle,
     * until onRestoreViewState reads them from KEY_GEO_FENCES, and the presenter treats null like
     * an empty list.
     */
    var items: List<Pair<GeoFenceWithVisibleState, List<UnitModel>>>? = null

    /**
     * args is not read, so items stay null after this constructor.
     */
    constructor(args: Bundle) : super()
    constructor(items: List<Pair<GeoFenceWithVisibleState, List<UnitModel>>>) : super() {
        this.items = items
    }

    companion object {
        const val KEY_GEO_FENCES = "geoFences"
    }

    var geoFencesAdapter: Adapter? = null

    /**
     * Both view toggles assume the view exists; view!! throws if called before onCreateView or
     * after the view is destroyed.
     */
    override fun showNoData(show: Boolean) {
        setVisible(show, view!!.findViewById<TextView>(R.id.noUnitsTextView))
    }

    override fun toggleLoader(show: Boolean) {
        setVisible(show, view!!.findViewById<FrameLayout>(R.id.progressBar))
    }

    override fun onSaveViewState(view: View, outState: Bundle) {
        super.onSaveViewState(view, outState)
    }

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)
        // Unchecked cast: the value stored under KEY_GEO_FENCES must be a serializable list of
        // these pairs, and a missing key yields null.
        items = savedViewState.getSerializable(KEY_GEO_FENCES) as List<Pair<GeoFenceWithVisibleState, MutableList<UnitModel>>>?
    }

    override fun onZonesLoaded(zones: List<Pair<GeoFenceWithVisibleState, List<UnitModel>>>) {
        // The zones are dropped when the adapter is still null, that is before onCreateView has
        // run.
        geoFencesAdapter?.setData(zones)
    }

    @Suppress("UNCHECKED_CAST")
    override fun createPresenter(): DashboardGeoFencesContract.Presenter = component.dashboardGeoFencesPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_dashboard_geofences, container, false)

        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { activity?.onBackPressed() }

        // A fresh, empty adapter is made each time the view is created, so rows appear only after
        // the presenter sends zones again.
        geoFencesAdapter = Adapter()

        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        recyclerView.adapter = geoFencesAdapter

        return view
    }

    override fun createViewState(): DashboardGeoFencesState {
        return DashboardGeoFencesState()
    }

    override fun update(isActive: Boolean) {
        presenter.onControllerUpdate(isActive)
    }

    /**
     * Hands the current items to the presenter, which shows them and starts listening for unit
     * updates.
     */
    override fun onNewViewStateInstance() {
        presenter.onNewViewStateCreated(items)
    }

    /**
     * Takes the same path as a new instance: the items, possibly null, go to the presenter
     * whatever instanceStateRetained is.
     */
    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {
        presenter.onNewViewStateCreated(items)
    }

    inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val items: MutableList<Pair<GeoFenceWithVisibleState, List<UnitModel>>> = mutableListOf()

        /**
         * Replaces the whole list with the given entries and redraws every row, with no per-item
         * diff.
         */
        fun setData(items: List<Pair<GeoFenceWithVisibleState, List<UnitModel>>>) {
            this.items.clear()
            this.items.addAll(items)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ViewHolder(parent._inflate(R.layout.item_dashboard_geofence))
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Only this adapter's ViewHolder type is bound; any other holder is left untouched.
            if (holder is ViewHolder) {
                holder.bind(items[position])
            }
        }

        inner class ViewHolder(private val v: View) : RecyclerView.ViewHolder(v) {
            /**
             * Set by bind before the row is shown. The click listener reads it at click time, so a
             * recycled holder reports the pair it currently displays.
             */
            lateinit var item: Pair<GeoFenceWithVisibleState, List<UnitModel>>

            init {
                v.setOnClickListener { presenter.onItemClicked(this.item) }
            }

            fun bind(item: Pair<GeoFenceWithVisibleState, List<UnitModel>>) {
                this.item = item

                // With an icon URL, the view also gets the type-based drawable and the list item
                // image size in pixels. Without a URL, only that drawable is shown.
                if (item.first.icon != null) {
                    v.findViewById<IconImageView>(R.id.unitIconImageView)
                        .setUrlWithDefaultDrawable(
                            item.first.icon, item.first.drawableResByType,
                            getDimenPx(v.context, R.dimen.default_list_item_image_size)
                        )
                } else {
                    v.findViewById<IconImageView>(R.id.unitIconImageView).setImageDrawable(
                        v.context.getDrawable(item.first.drawableResByType)
                    )
                }

                v.findViewById<TextView>(R.id.titleTextView).text = item.first.name
                // Shows how many units the geofence holds, formatted for the locale; a pair with
                // three units shows 3.
                v.findViewById<TextView>(R.id.unitsCountTextView).text = item.second.size.toStringWithLocale()
            }
        }
    }
}
