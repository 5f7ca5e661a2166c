/*
 * Displays geofence groups as expandable parent rows with their geofences as children, and filters
 * the groups by name. setData keeps the full list in items. If a query is active, it re-runs the
 * filter, which later pushes the matching groups into the base adapter through update. Otherwise
 * it hands the whole list over directly. The view holders receive this adapter, which exposes the
 * click listener, the selected row and the access flags as public fields.
 */
package com.jalberix.wialon.presentation.geofences.geofencesgroups

import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.model.GeoFenceWithVisibleState
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.grouprecyclerview.GroupRecyclerAdapter
import com.jalberix.wialon.presentation.support.grouprecyclerview.GroupRecyclerItem

class GroupsAdapter : GroupRecyclerAdapter<GeoFencesGroupModel, GeoFenceWithVisibleState, GroupViewHolder, GeofenceViewHolder>(), Filterable {

    /**
     * Parent and root rows take the group's id and all other rows take the geofence's id. A row
     * without the object its kind needs throws on the !!.
     */
    override fun getItemId(position: Int): Long {
        return if (allItemsList[position].isParent or allItemsList[position].isRoot) {
            allItemsList[position].parent!!.id
        } else {
            allItemsList[position].child!!.id
        }
    }

    /**
     * -1 means no row is selected.
     */
    var selectedItem = -1

    /**
     * Notifies both the previously selected row and the new one, so the old highlight is redrawn
     * as well as the new one.
     */
    fun selectItem(position: Int) {
        notifyItemChanged(selectedItem)
        selectedItem = position
        notifyItemChanged(position)
    }

    private var items: List<GeoFencesGroupModel> = emptyList()
    private var filteredItems: List<GeoFencesGroupModel> = emptyList()
    private var filteringChars: CharSequence? = null

    /**
     * The full list is stored before filtering so that performFiltering reads the new groups. With
     * an active query, the base adapter is updated only when the filter publishes its result, and
     * then always with expanded states saved, whatever isSaveExpandedStates says.
     */
    override fun setData(items: List<GeoFencesGroupModel>, isSaveExpandedStates: Boolean) {
        this.items = items
        if (filteringChars != null && !filteringChars!!.isEmpty()) {
            filter.filter(filteringChars)
        } else {
            filteredItems = items
            super.setData(items, isSaveExpandedStates)
        }
    }

    private fun update(items: List<GeoFencesGroupModel>) {
        super.setData(items, true)
    }

    /**
     * Matches only group names, case-insensitively and as a substring; for example, the query
     * "zone" keeps "North Zone" but not "Yard". Geofence names inside a group are never checked.
     */
    private val filter = object : Filter() {
        override fun performFiltering(charSequence: CharSequence?): Filter.FilterResults {
            // Remembered so that a later setData re-applies the same query to new data.
            filteringChars = charSequence

            val results = Filter.FilterResults()
            if (charSequence != null && charSequence.isNotEmpty()) {
                val tempList = arrayListOf<GeoFencesGroupModel>()

                for (group in items) {
                    if (group.name.lowercase().contains(charSequence.toString().lowercase())) {
                        tempList.add(group)
                    }
                }
                results.values = tempList
                results.count = tempList.size
            } else {
                results.values = items
                results.count = items.size
            }

            return results
        }

        // Any result that is not a non-empty list of groups becomes an empty list, so no matches
        // clears the adapter rather than keeping the old rows.
        override fun publishResults(charSequence: CharSequence, filterResults: Filter.FilterResults) {
            val result = filterResults.values
            if (result is List<*>) {
                if (result.isNotEmpty() && result[0] is GeoFencesGroupModel) {
                    this@GroupsAdapter.filteredItems = result as List<GeoFencesGroupModel>
                    this@GroupsAdapter.update(filteredItems)
                } else {
                    this@GroupsAdapter.filteredItems = listOf()
                }
            } else {
                this@GroupsAdapter.filteredItems = listOf()
            }

            this@GroupsAdapter.update(filteredItems)
        }
    }

    override fun getFilter(): Filter {
        return filter
    }

    var itemClickListener: OnClickListener? = null

    var isHasAccessToRedactGeoFences = mutableMapOf<Long,Boolean>()

    var isHasAccessToRedactNotification: Boolean = false

    override fun onCreateParentViewHolder(parentViewGroup: ViewGroup, viewType: Int): GroupViewHolder {
        return GroupViewHolder(this, parentViewGroup._inflate(R.layout.item_geofences_group))
    }

    override fun onCreateChildViewHolder(childViewGroup: ViewGroup, viewType: Int): GeofenceViewHolder {
        return GeofenceViewHolder(this, childViewGroup._inflate(R.layout.item_geofence))
    }

    /**
     * View type 2 builds a group holder directly, and every other type goes through the base
     * adapter's own dispatch.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 2){
            GroupViewHolder(this, viewGroup._inflate(R.layout.item_geofences_group))
        }else{
            super.onCreateViewHolder(viewGroup, viewType)
        }
    }

    interface OnClickListener {
        fun onGeoFencesGroupClick(item: GeoFencesGroupModel, position: Int)
        fun onChangeVisibilityGeoFencesGroup(item: GeoFencesGroupModel)
        fun onDetailedGroupClick(item: GeoFencesGroupModel)
        fun onEditGeoFenceGroup(item: GeoFencesGroupModel)
        fun onDeleteGeoFencesGroup(item: GeoFencesGroupModel)
        fun onCreateGeoFencesGroupNotification(item: GeoFencesGroupModel)

        fun onGeoFenceClick(item: GeoFenceWithVisibleState, position: Int)
        fun onDetailedClick(item: GeoFenceWithVisibleState)
        fun onEditGeoFence(item: GeoFenceWithVisibleState)
        fun onCopyGeoFence(item: GeoFenceWithVisibleState)
        fun onChangeVisibilityGeoFence(item: GeoFenceWithVisibleState)
        fun onDeleteGeoFence(item: GeoFenceWithVisibleState)
        fun onCreateGeoFenceNotification(item: GeoFenceWithVisibleState)
    }
}
