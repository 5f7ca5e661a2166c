/*
 * Runs a dashboard screen with two lists: up to three geofence rows, each showing how many units
 * it holds, and a two-column grid of cards that count units per status. When the view is created,
 * both adapters are filled with placeholder items, so skeleton rows show until the presenter
 * pushes real data through showZonesWithUnits and showUnitsStatuses. The presenter also ends the
 * shimmer effects through hideZonesShimmer and hideStatusShimmer. The adapters are inner classes,
 * so their view holders can send clicks straight to the controller's presenter. A restored view
 * state rewires the recyclers and then asks the presenter for data, just as a new view state does.
 */
package com.jalberix.wialon.presentation.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.interactor.dashboard.UnitStatus
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.model.GeoFenceWithVisibleState
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.dpToPx
import com.jalberix.wialon.presentation.support.gone
import com.jalberix.wialon.presentation.support.getDimenPx
import com.jalberix.wialon.presentation.support.toStringWithLocale
import com.jalberix.wialon.presentation.support.visible
import com.jalberix.wialon.presentation.support.views.IconImageView

class DashboardController : BaseViewStateController<DashboardContract.ContractView, DashboardContract.Presenter, DashboardState>(),
        DashboardContract.ContractView {

    private var geoFencesAdapter: GeoFencesAdapter? = null
    private var statesAdapter: StatesAdapter? = null
    /**
     * Built once per controller with the grid's column count of 2 and 12dp spacing. The same
     * instance outlives view recreation, which is why the recyclers remove it before adding it.
     */
    private var itemDecoration = GridSpacingItemDecoration(2, dpToPx(12f), false)

    override fun createPresenter(): DashboardContract.Presenter = component.dashboardPresenter()

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Each attach counts as the screen becoming visible, so the presenter tracks the screen on
        // every attach.
        isVisible(true)
    }

    /**
     * Only a true value reaches the presenter; false is ignored.
     */
    override fun isVisible(isVisible: Boolean) {
        if (isVisible) {
            presenter.trackScreen()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_dashboard_new, container, false)
        // The skeletons run before the recyclers are wired because they create the adapters.
        // Otherwise the recyclers would get null adapters. Each new view also gets fresh adapters,
        // dropping any data bound before.
        initGeoFencesSkeleton()
        initStatesSkeleton()

        view.findViewById<RecyclerView>(R.id.geofencesRecycler).apply {
            layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            adapter = geoFencesAdapter
            ViewCompat.setNestedScrollingEnabled(this, false)
        }

        view.findViewById<RecyclerView>(R.id.dashboardItemsRecycler).apply {
            layoutManager = GridLayoutManager(activity, 2)
            adapter = statesAdapter
            ViewCompat.setNestedScrollingEnabled(this, false)
            // Removing first keeps exactly one copy of the decoration, even when the same recycler
            // is set up again through initRecyclers.
            removeItemDecoration(itemDecoration)
            addItemDecoration(itemDecoration)
        }

        return view
    }

    override fun hideZonesShimmer() {
        // With no view attached, the call chain stops and nothing happens.
        view?.findViewById<ShimmerFrameLayout>(R.id.shimmerViewContainerFences)?.hideShimmer()
    }

    override fun hideStatusShimmer() {
        view?.findViewById<ShimmerFrameLayout>(R.id.shimmerViewContainer)?.hideShimmer()
    }

    /**
     * Six placeholder pairs are passed, but the adapter keeps only the first three, so three
     * skeleton rows show. Their id of 0 makes bind keep the placeholder look.
     */
    private fun initGeoFencesSkeleton() {
        geoFencesAdapter = GeoFencesAdapter()
        val emptyInstance = GeoFenceWithVisibleState.getEmptyInstance()
        geoFencesAdapter?.setData(listOf(
                Pair(emptyInstance, arrayListOf()),
                Pair(emptyInstance, arrayListOf()),
                Pair(emptyInstance, arrayListOf()),
                Pair(emptyInstance, arrayListOf()),
                Pair(emptyInstance, arrayListOf()),
                Pair(emptyInstance, arrayListOf())
        ))
    }

    /**
     * Eight entries with a null status make eight skeleton cards. StatesAdapter's bind returns
     * early for null, so each card keeps its inflated stub look.
     */
    private fun initStatesSkeleton() {
        statesAdapter = StatesAdapter()
        val items: MutableList<Pair<UnitStatus?, List<UnitModel>>> = ArrayList()
        items.add(Pair(null, emptyList()))
        items.add(Pair(null, emptyList()))
        items.add(Pair(null, emptyList()))
        items.add(Pair(null, emptyList()))
        items.add(Pair(null, emptyList()))
        items.add(Pair(null, emptyList()))
        items.add(Pair(null, emptyList()))
        items.add(Pair(null, emptyList()))
        statesAdapter?.setData(items)
    }

    override fun showZonesWithUnits(zones: List<Pair<GeoFenceWithVisibleState, List<UnitModel>>>) {

        // The listener is replaced on every call and captures the latest list. It passes the whole
        // zone list to the presenter, not just the three rows shown.
        view?.findViewById<FrameLayout>(R.id.geofencesButton)?.setOnClickListener { v ->
            presenter.onGeoFenceSeeAllClicked(zones)
        }
        geoFencesAdapter?.setData(zones)
    }

    override fun showUnitsStatuses(states: List<Pair<UnitStatus?, List<UnitModel>>>) {
        statesAdapter?.setData(states)
    }

    override fun showNoZones() {
        // Clearing the adapter also removes any skeleton rows that are still showing.
        geoFencesAdapter?.setData(emptyList())
    }

    override fun onNewViewStateInstance() {
        presenter.onNewViewStateCreated()
    }

    /**
     * Intentionally empty: loading is shown through the shimmer skeletons instead.
     */
    override fun toggleLoader(show: Boolean) {
    }

    override fun createViewState(): DashboardState {
        return DashboardState()
    }

    override fun update(isActive: Boolean) {
        presenter.onControllerUpdate(isActive)
    }

    /**
     * Repeats the recycler setup from onCreateView on the existing view, reusing the current
     * adapters and their data. Without a view it does nothing.
     */
    private fun initRecyclers() {
        view?.let { view ->
            view.findViewById<RecyclerView>(R.id.geofencesRecycler).apply {
                layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
                adapter = geoFencesAdapter
                ViewCompat.setNestedScrollingEnabled(this, false)
            }

            view.findViewById<RecyclerView>(R.id.dashboardItemsRecycler).apply {
                layoutManager = GridLayoutManager(activity, 2)
                adapter = statesAdapter
                ViewCompat.setNestedScrollingEnabled(this, false)
                removeItemDecoration(itemDecoration)
                addItemDecoration(itemDecoration)
            }
        }
    }

    /**
     * A restored state has no fresh data, so the adapters are reattached and the presenter is
     * asked to load again.
     */
    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {
        initRecyclers()
        presenter.onNewViewStateCreated()
    }

    inner class GeoFencesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private var items: MutableList<Pair<GeoFenceWithVisibleState, List<UnitModel>>> = ArrayList()

        /**
         * Copies at most the first three pairs into the adapter's own list, then redraws every
         * row. For example, five zones show as three rows and an empty list shows none.
         */
        fun setData(items: List<Pair<GeoFenceWithVisibleState, List<UnitModel>>>) {
            this.items.clear()
            this.items.addAll(items.take(3))

            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val v = parent._inflate(R.layout.item_dashboard_geofence)

            return ViewHolder(v)
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as? ViewHolder)?.bind(items[position])
        }

        inner class ViewHolder(private val v: View) : RecyclerView.ViewHolder(v) {
            lateinit var item: Pair<GeoFenceWithVisibleState, List<UnitModel>>
            /**
             * Holders are recycled, so bind first resets every row to the placeholder look. Real
             * data then overrides it.
             */
            fun bind(item: Pair<GeoFenceWithVisibleState, List<UnitModel>>) {
                with(itemView) {

                    visible(findViewById<View>(R.id.titleStub))
                    visible(findViewById<View>(R.id.unitsInGeoFenceCountStub))
                    findViewById<IconImageView>(R.id.unitIconImageView).background = context.getDrawable(R.drawable.gray_circle)
                    gone(findViewById<ImageButton>(R.id.geoFenceMoreButton))

                    // Only real geofences, those with a nonzero id, get a click handler.
                    if (item.first.id != 0L) {
                        setOnClickListener { presenter.onGeoFenceClicked(item) }
                    }
                    // The skeleton's empty instance keeps the placeholder look set above: stubs visible, gray
                    // circle and no more-button.
                    if (item.first.id == 0L) return@with

                    this@ViewHolder.item = item
                    // With an icon URL, the image loads from it and falls back to the type's
                    // drawable at the default list-item size. Without a URL, the type's drawable
                    // is set directly.
                    if (item.first.icon != null) {
                        findViewById<IconImageView>(R.id.unitIconImageView).setUrlWithDefaultDrawable(item.first.icon, item.first.drawableResByType,
                                context.getDimenPx(R.dimen.default_list_item_image_size))
                    } else {
                        findViewById<IconImageView>(R.id.unitIconImageView).apply {
                            setImageDrawable(context.getDrawable(item.first.drawableResByType))
                        }
                    }
                    findViewById<TextView>(R.id.titleTextView).text = item.first.name
                    findViewById<TextView>(R.id.unitsCountTextView).text = item.second.size.toStringWithLocale()
                    gone(findViewById<View>(R.id.titleStub))
                    gone(findViewById<View>(R.id.unitsInGeoFenceCountStub))
                    findViewById<IconImageView>(R.id.unitIconImageView).background = context.getDrawable(R.drawable.unit_icon_circle_background)
                    visible(findViewById<ImageButton>(R.id.geoFenceMoreButton))

                    // The divider is hidden only on the row whose pair equals the last item, so no
                    // line shows under the final row. The match uses equals, not position.
                    if (item == items.last()) gone(findViewById<View>(R.id.geofenceDivider)) else visible(findViewById<View>(R.id.geofenceDivider))
                }
            }

        }
    }

    inner class StatesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Unlike the geofence adapter, this one keeps every pair it is given.
         */
        private var items: MutableList<Pair<UnitStatus?, List<UnitModel>>> = ArrayList()

        fun setData(items: List<Pair<UnitStatus?, List<UnitModel>>>) {
            this.items.clear()
            this.items.addAll(items)

            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val v = parent._inflate(R.layout.item_dashboard_card)

            return ViewHolder(v)
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as? ViewHolder)?.bind(items[position])
        }

        inner class ViewHolder(private val v: View) : RecyclerView.ViewHolder(v) {

            lateinit var item: Pair<UnitStatus?, List<UnitModel>>

            fun bind(item: Pair<UnitStatus?, List<UnitModel>>) {

                // Skeleton entries have a null status and stop here, so the card keeps whatever
                // the layout or an earlier bind put in it.
                if (item.first == null) return

                this@ViewHolder.item = item

                // Both key icons are hidden first because holders are reused. Only
                // STATIONARY_IGNITION_ON shows them again below.
                gone(itemView.findViewById<ImageView>(R.id.keyIcon))
                gone(itemView.findViewById<ImageView>(R.id.keyIconWhiteCircle))

                // Each status sets the icon, the title text and the text color together. The title
                // starts empty so that statuses not listed still leave a value to split.
                var titleForSplit: String? = ""
                val icon: Int
                val textColor: Int
                when {
                    item.first == UnitStatus.ONLINE -> {
                        icon = R.drawable.ic_online
                        titleForSplit = itemView.context?.getString(R.string.online)
                        textColor = R.color.text_success
                    }
                    item.first == UnitStatus.OFFLINE -> {
                        icon = R.drawable.ic_offline
                        titleForSplit = itemView.context?.getString(R.string.offline)
                        textColor = R.color.text_secondary
                    }
                    item.first == UnitStatus.NO_MESSAGES -> {
                        icon = R.drawable.ic_no_message
                        titleForSplit = itemView.context?.getString(R.string.dashboard_no_messages)
                        textColor = R.color.text_secondary
                    }
                    item.first == UnitStatus.NO_CURRENT_DATA -> {
                        icon = R.drawable.ic_no_actual
                        titleForSplit = itemView.context?.getString(R.string.dashboard_no_actual_state)
                        textColor = R.color.text_secondary
                    }
                    item.first == UnitStatus.DATA_DETERMINED_BY_LBS -> {
                        icon = R.drawable.ic_lbs
                        titleForSplit = itemView.context?.getString(R.string.dashboard_lbs_detected_data)
                        textColor = R.color.text_warning
                    }
                    item.first == UnitStatus.STATIONARY_IGNITION_ON -> {
                        icon = R.drawable.ic_stationary
                        titleForSplit = itemView.context?.getString(R.string.dashboard_stationary_ignition_on)
                        textColor = R.color.text_critical
                        visible(itemView.findViewById<ImageView>(R.id.keyIcon))
                        visible(itemView.findViewById<ImageView>(R.id.keyIconWhiteCircle))
                    }
                    item.first == UnitStatus.MOVING -> {
                        icon = R.drawable.ic_moving
                        titleForSplit = itemView.context?.getString(R.string.dashboard_moving)
                        textColor = R.color.text_success
                    }
                    item.first == UnitStatus.STATIONARY -> {
                        icon = R.drawable.ic_stationary
                        textColor = R.color.text_critical
                        titleForSplit = itemView.context?.getString(R.string.dashboard_stationary)
                    }
                    else -> {
                        icon = 0
                        textColor = 0
                    }
                }

                // Splits the title on single spaces, which drives the line-break choice below.
                val titleSplit = titleForSplit?.split(" ")!!
                var title = ""

                titleSplit.take(2).forEach { title += " $it" }

                // Long titles are broken onto two lines after the first two words
                val formatedTitle = when {
                    // A two-word title always breaks between its words. For example, "Alpha Beta"
                    // becomes "Alpha" on the first line and "Beta" on the second.
                    titleSplit.size == 2 -> {
                        "${titleSplit[0]}\n${titleSplit[1]}"
                    }
                    // With more words, the break comes after the second word only when that word
                    // is longer than two characters. For example, "Alpha Beta Gamma" becomes
                    // "Alpha Beta" then "Gamma" on the next line. "Alpha of Gamma" stays on one
                    // line because "of" has two characters.
                    titleSplit.size > 2 -> {
                        val secondWord = titleSplit[1]
                        if (secondWord.length > 2) {
                            "${titleSplit[0]} ${titleSplit[1]}\n${titleSplit.drop(2).joinToString(" ")}"
                        } else {
                            titleForSplit
                        }
                    }
                    else -> {
                        // A one-word title is shown unchanged.
                        titleForSplit
                    }
                }

                itemView.findViewById<TextView>(R.id.cardTitle).apply {
                    text = formatedTitle
                    // textColor holds a color resource id, so it is resolved through the context
                    // before being applied.
                    setTextColor(ContextCompat.getColor(context, textColor))
                }
                // The title stub is hidden once real text is set, and the count stub is handled
                // the same way below.
                gone(itemView.findViewById<View>(R.id.cardTitleStub))

                // The count is the number of units in the pair, formatted with the locale helper.
                itemView.findViewById<TextView>(R.id.unitsCount).text = item.second.size.toStringWithLocale()
                gone(itemView.findViewById<View>(R.id.unitsCountStub))

                itemView.findViewById<ImageView>(R.id.cardIcon).setImageDrawable(ContextCompat.getDrawable(itemView.context, icon))

                // The click passes the whole pair, both the status and its units, to the
                // presenter.
                itemView.setOnClickListener { presenter.onStateItemClicked(item) }
            }
        }
    }


}
