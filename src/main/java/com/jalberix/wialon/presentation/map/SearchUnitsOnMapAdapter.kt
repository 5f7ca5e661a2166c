/*
 * Lists units in the map search and shows only the units whose names match the current query.
 * setUnitData replaces the full source list and clears the shown list, so rows appear only after a
 * filter has run. The filter matches names case-insensitively on a snapshot of the source taken
 * under a lock, and publishing swaps in the shown list. Item count, binding and clicks all read
 * that shown list.
 */
package com.jalberix.wialon.presentation.map

import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.main.visibility.ContentVisibilityItem
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support.OnItemClickListener
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.getDimenPx
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_search_on_map.view.*

class SearchUnitsOnMapAdapter(
    private val onItemClickListener: OnItemClickListener<in ContentVisibilityItem>?
) : RecyclerView.Adapter<SearchUnitsOnMapAdapter.SearchUnitsOnMapViewHolder>(), Filterable {

    // Holds the full source list. Its own monitor guards it because the filter reads it while
    // setUnitData may rewrite it.
    private val items: MutableList<ContentVisibilityItem> = mutableListOf()
    // Holds the rows that are shown. Only publishResults replaces it and only setUnitData clears
    // it.
    private var mUnits: MutableList<ContentVisibilityItem> = mutableListOf()

    private val filter: Filter = object : Filter() {
        override fun performFiltering(charSequence: CharSequence?): Filter.FilterResults {
            val filterResults = Filter.FilterResults()
            // A null or empty query leaves values null and count 0, so publishResults shows an
            // empty list and clearing the search hides every row.
            if (charSequence != null) {
                if (charSequence.isNotEmpty()) {
                    val result: MutableList<ContentVisibilityItem> = mutableListOf()
                    // Iterates over a copy made under the lock, so a concurrent setUnitData cannot
                    // change the list during the loop.
                    for (place in synchronized(items) { items.toList() }) {
                        // Both sides are lowercased, so for example the query "tR" matches "Truck
                        // 7".
                        if (place.name.toLowerCase().contains(
                                charSequence.toString().toLowerCase()
                            )
                        ) {
                            result.add(place)
                        }
                    }
                    filterResults.values = result
                    filterResults.count = result.size
                }
            }
            return filterResults
        }

        override fun publishResults(
            charSequence: CharSequence,
            filterResults: Filter.FilterResults
        ) {
            // Null values, as returned for an empty query, become a new empty list.
            mUnits = filterResults.values as MutableList<ContentVisibilityItem>?
                ?: mutableListOf()
            notifyDataSetChanged()
        }
    }

    override fun getFilter(): Filter {
        return filter
    }

    inner class SearchUnitsOnMapViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView),
        LayoutContainer {

        fun bind(item: ContentVisibilityItem) {
            with(containerView) {
                unitNameTextView.text = item.name
                unitIconImageView.setUrlWithDefaultDrawable(
                    item.iconUrl,
                    R.drawable.ic_car_default,
                    context.getDimenPx(R.dimen.default_list_item_image_size)
                )
            }
        }

    }

    fun setUnitData(list: List<UnitModel>) {
        synchronized(items) {
            items.clear()
            // Earlier search results are dropped along with the old data, so matches from the new
            // list appear only after the next filter run.
            mUnits.clear()
            for (name in list) {
                items.add(ContentVisibilityItem(name))
            }
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchUnitsOnMapViewHolder {
        return SearchUnitsOnMapViewHolder(parent._inflate(R.layout.item_search_on_map))
    }

    override fun getItemCount(): Int {
        return mUnits.size
    }

    override fun onBindViewHolder(holder: SearchUnitsOnMapViewHolder, position: Int) {
        holder.bind(mUnits[position])
        // The click reports the item at the bound position together with the row view.
        holder.itemView.setOnClickListener {
            onItemClickListener?.onItemClick(
                mUnits[position],
                holder.itemView,
                position
            )
        }
    }
}
