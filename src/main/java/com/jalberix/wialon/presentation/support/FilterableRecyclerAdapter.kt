/*
 * Holds a full item list plus a displayed subset that matches a case-insensitive substring search
 * on item names. Filter runs performFiltering on a worker thread and publishResults on the main
 * thread, which is why mutableItems is guarded by synchronized. setData replaces the full list and
 * reapplies the last query, and subclasses can hook publishFilteringResults after each filter
 * pass.
 */
package com.jalberix.wialon.presentation.support

import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.domain.core.NamedItem
import java.util.Locale

abstract class FilterableRecyclerAdapter<VH, T:NamedItem> : RecyclerView.Adapter<VH>(), Filterable where VH : RecyclerView.ViewHolder, VH : Bindable<in T> {

    val items
        get() = mutableItems
    private val mutableItems = mutableListOf<T>()

    var shownItems = listOf<T>()
    /**
     * This keeps the last query, so setData can filter fresh data the same way.
     */
    private var filteringChars: CharSequence? = null

    private val filter = object : Filter() {
        override fun performFiltering(charSequence: CharSequence?): FilterResults {
            filteringChars = charSequence
            val results = FilterResults()
            if (charSequence == null || charSequence.isEmpty()) {
                // With no query, the results carry the backing list itself rather than a copy.
                results.values = items
                results.count = items.size
            }
            else {
                val filterString = charSequence.toString().lowercase(Locale.getDefault())
                // For example, the query "Car" matches both "my car" and "CARGO".
                val filteredList = synchronized(mutableItems) { items.filter { it.name.lowercase(Locale.getDefault()).contains(filterString) } }
                results.values = filteredList
                results.count = filteredList.size
            }
            return results
        }

        override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
            @Suppress("UNCHECKED_CAST")
            shownItems = filterResults.values as List<T>
            notifyDataSetChanged()
            publishFilteringResults()
        }
    }

    override fun getItemCount(): Int {
        return shownItems.size
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(shownItems[position], position)
    }

    override fun getFilter(): Filter {
        return filter
    }


    open fun setData(items: List<T>) {
        synchronized(mutableItems) {
            mutableItems.clear()
            mutableItems.addAll(items)
        }
        // With no active query, the new list is shown at once. Otherwise the filter is re-run, and
        // shownItems updates later in publishResults.
        if (filteringChars == null || filteringChars!!.isEmpty()) {
            shownItems = items
            notifyDataSetChanged()
        }
        else
            filter.filter(filteringChars)
    }

    // return value is ignored by the filter
    open fun publishFilteringResults(): Any = {}
}
