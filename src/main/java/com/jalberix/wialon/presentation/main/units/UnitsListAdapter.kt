/*
 * Shows a list of units in a RecyclerView and narrows it to names that contain the typed text,
 * ignoring case. `update` keeps the full list and either re-runs the active query or shows
 * everything. The filter builds matches from the full list, and `publishResults` swaps the visible
 * list and scrolls to the top only when the query itself changed. Each view holder passes plain
 * clicks and long-click menu choices to the listener. `unitListPresenter` must be set before any
 * long click.
 */
package com.jalberix.wialon.presentation.main.units

import android.text.SpannableStringBuilder
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support.OnItemClickListener
import com.jalberix.wialon.presentation.support.showUnitInfoActions

class UnitsListAdapter(private val view: RecyclerView,
                       private val onItemClickListener: OnItemClickListener<in UnitModel>) :
        RecyclerView.Adapter<UnitsListAdapter.ViewHolder>(), Filterable {

    /**
     * Full list from the last `update`; the filter always searches this, never `shownUnits`.
     */
    private var units: List<UnitModel> = listOf()

    /**
     * What is on screen; item count, ids and binding all read this list.
     */
    private var shownUnits: List<UnitModel> = listOf()

    var isReportExecuting = false

    private var filteringChars: CharSequence? = null
    /**
     * Set in `performFiltering` and cleared in `publishResults`, so scrolling to the top happens
     * once per new query.
     */
    private var isFilterChanged: Boolean = false

    lateinit var unitListPresenter: UnitsListContract.Presenter

    override fun getFilter() = filter

    private val filter = object : Filter() {
        override fun performFiltering(charSequence: CharSequence?): FilterResults? {

            // Typing "ab" after "a" sets the flag, but `update` re-running "ab" does not, so a
            // data refresh keeps the scroll position.
            if (filteringChars != charSequence ) {
                isFilterChanged = true
            }

            filteringChars = charSequence


            val filterResults = FilterResults()

            // A null or empty query shows every unit.
            if (charSequence.isNullOrEmpty()) {
                filterResults.values = units
                filterResults.count = units.size
            } else {

                val founds = arrayListOf<UnitModel>()

                units.filterTo(founds) {
                    // Matches a substring without regard to case: "tr" matches "Truck 7".
                    it.name.toLowerCase().contains(charSequence.toString().toLowerCase())
                }

                filterResults.values = founds
                filterResults.count = founds.size
            }

            return filterResults
        }

        override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
            // The values here are always the list built in `performFiltering`.
            shownUnits = filterResults.values as List<UnitModel>
            notifyDataSetChanged()

            if (isFilterChanged) {
                isFilterChanged = false
                view.scrollToPosition(0)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(UnitView(parent.context), onItemClickListener)
    }

    override fun getItemId(position: Int): Long {
        return shownUnits[position].id
    }

    override fun getItemCount(): Int = shownUnits.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(shownUnits[position])
    }

    fun update(units: List<UnitModel>) {
        this.units = units

        // if filter is working then update list after filter
        if (filteringChars != null && filteringChars?.isNotEmpty() == true) {
            filter.filter(filteringChars)
        } else {
            shownUnits = units
            notifyDataSetChanged()
        }
    }

    inner class ViewHolder(
            private val v: UnitView,
            onItemClickListener: OnItemClickListener<in UnitModel>?
    ) : RecyclerView.ViewHolder(v) {

        var unit: UnitModel? = null // item currently bound to this view holder
        private var isClickable = true

        /**
         * The listeners are set once per holder and read `unit` when clicked, so rebinding needs
         * no new listeners.
         */
        init {

            v.setOnClickListener {
                if (isClickable) {
                    // Plain clicks send action id 0; long-click menu choices send the menu item's
                    // id.
                    onItemClickListener?.onItemClick(unit!!, it, 0)
                }
            }

            v.setOnLongClickListener {
                // Reports are offered only if the unit has templates and no report is running; the
                // location action needs a non-null position.
                showUnitInfoActions(v, unit!!.hasCommands, unit!!.hasReportTemplates &&
                        !unitListPresenter.isReportExecuting(), unit?.position != null) { item ->
                    onItemClickListener?.onItemClick(unit!!, v, item.itemId)
                    true
                }
                true
            }
        }

        fun bind(unit: UnitModel) {
            // The address is cleared only when the holder gets a different unit or has none yet,
            // so refreshing the same unit keeps its address.
            if (this.unit?.let { it.id == unit.id } != true) {
                v.updateAddress(SpannableStringBuilder().append(""))
            }
            this.unit = unit
            v.setUnitModel(unit)
            isClickable = true
        }
    }
}
