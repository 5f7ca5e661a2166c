/*
 * Shows video file items in a RecyclerView and narrows them by a case-insensitive substring match
 * on each item's type through the Filterable interface. update stores the full list in items, then
 * either shows it as is or, if a non-empty filter text was last applied, reruns the filter so
 * shownItems keeps matching that text. The filter records each text it receives and publishes its
 * result into shownItems, scrolling to the top only when the text differs from the previous one.
 * In delete mode each row shows a checkbox, and the selection lives in each item's isSelected
 * flag, not in the adapter.
 */
package com.jalberix.wialon.presentation.video.unitvideo.files

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Filter
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.NotificationType
import com.jalberix.wialon.presentation.model.VideoFilesItem
import com.jalberix.wialon.presentation.notifications.getNameForType
import com.jalberix.wialon.presentation.support.OnItemClickListener
import com.jalberix.wialon.presentation.support._inflate
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class VideoItemsAdapter(
    private val recyclerView: RecyclerView,
    onItemClickListener: OnItemClickListener<in VideoFilesItem>
) : androidx.recyclerview.widget.RecyclerView.Adapter<VideoItemsAdapter.ViewHolder>(), android.widget.Filterable {

    private val onItemClickListener = onItemClickListener as OnItemClickListener<VideoFilesItem>
    /**
     * Set when performFiltering gets a text different from the last one and cleared by
     * publishResults after it scrolls to the top, so rerunning the same text from update keeps the
     * scroll position.
     */
    private var isFilterChanged = false
    /**
     * Last text the filter received; stays null until the filter first runs.
     */
    private var filteringChars: CharSequence? = null

    /**
     * Read on every bind, so a change shows only on rows bound after it.
     */
    var isDeleteMode = false

    /**
     * Full unfiltered list; filtering always starts from this list, never from shownItems.
     */
    var items: List<VideoFilesItem> = emptyList()
    /**
     * The list actually displayed; positions in onBindViewHolder and getItemCount index into it.
     */
    var shownItems: List<VideoFilesItem> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = parent._inflate(R.layout.item_video_file)
        return ViewHolder(view, onItemClickListener)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(shownItems[position])
    }

    override fun getItemCount(): Int = shownItems.size

    fun update(items: List<VideoFilesItem>) {
        this.items = items
        // Null means no filter has run yet; null and empty text both show the whole list
        // unfiltered.
        val charsExist = filteringChars?.isEmpty()
        if (charsExist == null || charsExist) {
            this.shownItems = items
            notifyDataSetChanged()
        } else {
            // Filter runs performFiltering on a worker thread, so shownItems keeps the old subset
            // until publishResults replaces it.
            filter.filter(filteringChars)
        }
    }

    private val filter: Filter = object : Filter() {
        override fun performFiltering(charSequence: CharSequence?): Filter.FilterResults {
            val filteringChars = charSequence
            if (this@VideoItemsAdapter.filteringChars != filteringChars) {
                isFilterChanged = true
            }
            this@VideoItemsAdapter.filteringChars = filteringChars

            val filterResults = Filter.FilterResults()
            if (filteringChars.isNullOrEmpty()) {
                filterResults.values = items
                filterResults.count = items.size
            } else {
                val filteredList = mutableListOf<VideoFilesItem>()
                for (c in items) {
                    // Example: the text "SOS" matches an item whose type is "sos_button", since
                    // both sides are lowercased before the contains check.
                    if (c.type.lowercase().contains(filteringChars.toString().lowercase())) {
                        filteredList.add(c)
                    }
                }
                filterResults.values = filteredList
                filterResults.count = filteredList.size
            }
            return filterResults
        }

        override fun publishResults(filteringChars: CharSequence, filterResults: Filter.FilterResults) {
            // Replaces the displayed list and redraws all rows.
            shownItems = filterResults.values as List<VideoFilesItem>
            notifyDataSetChanged()
            if (isFilterChanged) {
                isFilterChanged = false
                recyclerView.scrollToPosition(0)
            }
        }
    }

    override fun getFilter(): Filter = filter

    /**
     * Inner class so bind can read the adapter's isDeleteMode.
     */
    inner class ViewHolder(
        private val view: View,
        onItemClickListener: OnItemClickListener<in VideoFilesItem>
    ) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {

        private val onItemClickListener = onItemClickListener as OnItemClickListener<VideoFilesItem>

        fun bind(item: VideoFilesItem) {
            val selectVideoFile: CheckBox = view.findViewById(R.id.selectVideoFile)
            // The listener is replaced before isChecked is set, so rebinding a recycled row does
            // not change the selection of the item it showed before.
            selectVideoFile.setOnCheckedChangeListener { _, isChecked ->
                item.isSelected = isChecked
            }
            selectVideoFile.isChecked = item.isSelected
            selectVideoFile.visibility = if (isDeleteMode) View.VISIBLE else View.GONE
            view.setOnClickListener {
                // The listener always gets 0 as the position, whatever row was clicked.
                onItemClickListener.onItemClick(item, it, 0)
                if (isDeleteMode) {
                    item.isSelected = !item.isSelected
                    // Setting isChecked fires the checkbox listener, which writes the same value
                    // to item.isSelected.
                    it.findViewById<CheckBox>(R.id.selectVideoFile).isChecked = item.isSelected
                }
            }

            view.findViewById<TextView>(R.id.videoFileName).text =
                item.name ?: view.context.getString(R.string.saved_manually)
            // A new formatter on each bind; it uses the item's time zone if set, otherwise the
            // device default.
            val df = SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.getDefault())
            item.timeZone?.let {
                df.timeZone = it
            }
            // eventTime is in seconds and Date takes milliseconds, so 1,500 seconds becomes
            // 1,500,000 ms.
            view.findViewById<TextView>(R.id.videoFileDataAndTime).text = df.format(Date(item.eventTime * 1000L))
            val videoFileTag: TextView = view.findViewById(R.id.videoFileTag)
            // The tag shows only when the type is non-blank and is neither "unknown" nor "none".
            videoFileTag.visibility = when (!item.type.isBlank() && item.type != "unknown" && item.type != "none") {
                true -> View.VISIBLE
                false -> View.GONE
            }
            // A visible tag gets empty text when no NotificationType has a type string equal to
            // the item's type.
            videoFileTag.text =
                NotificationType.values().firstOrNull { it.type == item.type }?.let {
                    getNameForType(view.context, it)
                } ?: ""
        }
    }
}
