/*
 * Feeds groups and their units to a two-level recycler list and filters the groups by name.
 * setData keeps the full list in items. When a query is stored, it re-runs the filter, whose
 * results reach the list through publishResults and update; otherwise the full list is shown at
 * once. Holders are created with the presenter and the click listener, so groupsPresenter must be
 * set before the first holder is built.
 */
package com.jalberix.wialon.presentation.main.groups

import android.view.MenuItem
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.main.units.UnitView
import com.jalberix.wialon.presentation.model.GroupModel
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.grouprecyclerview.GroupRecyclerAdapter
import com.jalberix.wialon.presentation.support.grouprecyclerview.GroupRecyclerItem

class GroupsAdapter(private val onClickListener: OnClickListener) :
    GroupRecyclerAdapter<GroupModel, UnitModel, GroupViewHolder, ItemViewHolder>(), Filterable {
    interface OnClickListener {
        fun onItemClick(item: UnitModel, id: Int)
        fun onMenuItemClick(item: MenuItem, unitsIds: List<Long>, groupId: Long?)
    }

    /**
     * The list last shown; items keeps the unfiltered source, so clearing the query can bring
     * every group back.
     */
    private var filteredItems: List<GroupModel> = listOf()
    private var items: List<GroupModel> = listOf()
    /**
     * The last query seen by performFiltering, kept so setData can re-apply it to fresh data.
     */
    private var filteringChars: CharSequence? = null

    lateinit var groupsPresenter: GroupsContract.Presenter

    private val filter = object : Filter() {

        // Runs on Filter's worker thread. Matching is a case-insensitive substring test on the
        // group name, so the query "tr" keeps "Trucks" and drops "Cars". A null or empty query
        // returns all items.
        override fun performFiltering(charSequence: CharSequence?): FilterResults {
            filteringChars = charSequence
            val results = FilterResults()
            if (charSequence != null && charSequence.isNotEmpty()) {
                val filteredList = mutableListOf<GroupModel>()
                items.forEach {
                    if (it.name.toLowerCase().contains(charSequence.toString().toLowerCase())) {
                        filteredList.add(it)
                    }
                }
                results.values = filteredList
                results.count = filteredList.size
            } else {
                results.values = items
                results.count = items.size
            }
            return results
        }

        // Runs on the UI thread. Anything other than a non-empty list whose first element is a
        // GroupModel leaves the shown list empty.
        override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
            if (filterResults.values is List<*>) {
                if ((filterResults.values as List<*>).isNotEmpty()) {
                    if ((filterResults.values as List<*>)[0] is GroupModel) {
                        filteredItems = filterResults.values as List<GroupModel>
                        update(filteredItems)
                    } else {
                        filteredItems = listOf()
                    }
                } else {
                    filteredItems = listOf()
                }
            } else {
                filteredItems = listOf()
            }
            this@GroupsAdapter.update(filteredItems)
        }
    }

    override fun getFilter(): Filter {
        return filter
    }

    override fun getItemId(position: Int): Long {
        // Group and root rows report the group's id; unit rows report the unit's id.
        return if (allItemsList[position].isParent || allItemsList[position].isRoot) {
            allItemsList[position].parent!!.id
        } else {
            allItemsList[position].child!!.id
        }
    }

    override fun setData(items: List<GroupModel>, isSaveExpandedStates: Boolean) {
        this.items = items
        // With a query active, fresh data is shown only after the asynchronous filter publishes.
        // isSaveExpandedStates is not used on that path, because update always passes true.
        if (filteringChars != null && filteringChars!!.isNotEmpty()) {
            filter.filter(filteringChars)
        } else {
            filteredItems = items
            super.setData(items, isSaveExpandedStates)
        }
    }

    private fun update(items: List<GroupModel>) {
        super.setData(items, true)

    }

    override fun onCreateParentViewHolder(parentViewGroup: ViewGroup, viewType: Int): GroupViewHolder {
        val view = parentViewGroup._inflate(R.layout.item_group)
        return GroupViewHolder(
            view,
            groupsPresenter,
            onClickListener
        )
    }

    override fun onCreateChildViewHolder(childViewGroup: ViewGroup, viewType: Int): ItemViewHolder {
        val unitView = UnitView(childViewGroup.context)
        // Unit rows reuse UnitView but get the app background on their unitRootView.
        unitView.findViewById<ConstraintLayout>(R.id.unitRootView).setBackgroundResource(R.color.background_app)

        return ItemViewHolder(unitView, groupsPresenter, onClickListener)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View type 2 gets a GroupViewHolder built the same way as parent holders; every other
        // type goes to the base adapter.
        return if (viewType == 2) {
            GroupViewHolder(viewGroup._inflate(R.layout.item_group),
                groupsPresenter,
                onClickListener
            )
        } else {
            super.onCreateViewHolder(viewGroup, viewType)
        }
    }
}
