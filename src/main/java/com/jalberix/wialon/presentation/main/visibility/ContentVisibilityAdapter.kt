/*
 * Shows a filterable list of content items with a checkbox on each row. Checked ids are kept in a
 * set apart from the item list, so check states survive reloads and filtering. setData and
 * refreshItemData put checked items first and rebind every row. selectAll and changes to
 * isCheckEnable instead run a diff that rebinds only the checkbox through a "check" payload. A row
 * click updates the set through OnItemCheckedListener, which then tells IsAllItemsCheckedListener
 * whether every shown item is checked.
 */
package com.jalberix.wialon.presentation.main.visibility

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.Filterable

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.support.Bindable
import com.jalberix.wialon.presentation.support.FilterableRecyclerAdapter
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.getDimenPx
import com.jalberix.wialon.presentation.support.views.OnCheckableClickListener

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_content_visibility.view.*

class ContentVisibilityAdapter :
    FilterableRecyclerAdapter<ContentVisibilityAdapter.ContentVisibilityViewHolder, ContentVisibilityItem>(),
    Filterable {

    // Holds ids, not items, so a check can refer to an item that is not in the current list.
    private val checkedItems: MutableSet<Long> = mutableSetOf()
    private val itemCheckedListener = OnItemCheckedListener()
    // Setting it redraws only the checkboxes, enabling or disabling each shown one, without
    // reordering.
    var isCheckEnable: Boolean = false
        set(value) {
            field = value
            updateList()
        }
    var isAllItemsCheckedListener: IsAllItemsCheckedListener? = null

    override fun publishFilteringResults() {
        // A filter can shrink shownItems, so the all-checked state is recomputed against the new
        // subset.
        updateAllItemsCheckedState()
    }

    private fun updateAllItemsCheckedState() {
        isAllItemsCheckedListener?.let {
            it.isAllItemsChecked(
                if (shownItems.isEmpty()) {
                    false
                } else {
                    checkedItems.containsAll(shownItems.map { unit -> unit.id })
                }
            )
        }
    }

    // Replaces the whole set, then reorders so the given ids come first.
    fun setCheckedIds(list: List<Long>) {
        checkedItems.clear()
        checkedItems.addAll(list)
        refreshItemData()
    }

    // Checked items are listed first, followed by the unchecked ones
    override fun setData(list: List<ContentVisibilityItem>) {
        synchronized(items) {
            items.clear()
            items.addAll(list.filter { checkedItems.contains(it.id) })
            items.addAll(list.filter { !checkedItems.contains(it.id) })
        }
        // Points shownItems at the full list, which drops any active filter result.
        shownItems = items

        notifyDataSetChanged()
    }

    fun refreshItemData() {
        synchronized(items) {
            // A copy is needed because items is cleared before it is refilled from it.
            val localItems = items.toList()

            items.clear()
            items.addAll(localItems.filter { checkedItems.contains(it.id) }.toMutableList())
            items.addAll(localItems.filter { !checkedItems.contains(it.id) }.toMutableList())
        }
        shownItems = items

        notifyDataSetChanged()
    }

    fun selectAll(select: Boolean) {
        if (select) {
            // Only shown items are affected, and checked ids of filtered-out items stay. Rows keep
            // their order here; only their checkboxes are rebound.
            checkedItems.addAll(shownItems.map { it.id })
        } else {
            checkedItems.removeAll(shownItems.map { unit -> unit.id })
        }

        updateList()
    }

    private fun updateList() {
        val diffUtilCallback = ContentVisibilityDiffUtilCallback()
        val diffResult = DiffUtil.calculateDiff(diffUtilCallback)
        diffResult.dispatchUpdatesTo(this)
    }

    // Covers all items, not only the shown ones. For example, three items with one checked give
    // one true entry and two false entries.
    fun getCheckedItems(): MutableMap<ContentVisibilityItem, Boolean> {
        val map = HashMap<ContentVisibilityItem, Boolean>()

        for (item in items) {
            map[item] = checkedItems.contains(item.id)
        }

        return map
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentVisibilityViewHolder =
        ContentVisibilityViewHolder(parent._inflate(R.layout.item_content_visibility))

    // Counts ids in the set, which can include ids with no item in the list.
    val checkedItemCount: Int
        get() = checkedItems.size

    override fun onBindViewHolder(
        holder: ContentVisibilityViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Empty payloads mean a full bind through the base class. Otherwise only the first payload
        // is read, and it is expected to be the Bundle from ContentVisibilityDiffUtilCallback.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            val bundle = payloads[0] as Bundle
            for (key in bundle.keySet()) {
                if (key == "check") {
                    holder.containerView.checkableLayout.isEnabled = isCheckEnable
                    holder.containerView.checkableLayout.isChecked =
                        checkedItems.contains(shownItems[position].id)
                }
            }
        }
    }

    inner class ContentVisibilityViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView),
        LayoutContainer, Bindable<ContentVisibilityItem> {
        init {
            containerView.checkableLayout.setOnCheckableClickListener(CheckableClickListener())
        }

        override fun bind(obj: ContentVisibilityItem, position: Int) {
            containerView.checkableLayout.isEnabled = isCheckEnable
            containerView.checkableLayout.isChecked = checkedItems.contains(obj.id)

            containerView.unitNameTextView.text = obj.name
            containerView.unitIconImageView.setUrlWithDefaultDrawable(
                obj.iconUrl, R.drawable.ic_car_default,
                getDimenPx(itemView.context, R.dimen.default_list_item_image_size)
            )
        }

        private inner class CheckableClickListener : OnCheckableClickListener {
            override fun onCheckableClick(checkable: Checkable, isChecked: Boolean) {
                // If the checkbox is disabled, the click's toggle is reversed and the set is left
                // unchanged.
                if (!containerView.checkBox.isEnabled) {
                    containerView.checkBox.isChecked = !containerView.checkBox.isChecked
                } else {
                    // adapterPosition is used as an index into shownItems, so it must match the
                    // current filtered list.
                    itemCheckedListener.onItemChecked(adapterPosition, isChecked)
                }
            }
        }
    }

    inner class OnItemCheckedListener {
        fun onItemChecked(position: Int, isChecked: Boolean) {
            val item = shownItems[position]
            if (isChecked) {
                checkedItems.add(item.id)
            } else {
                checkedItems.remove(item.id)
            }

            updateAllItemsCheckedState()
        }
    }

    interface IsAllItemsCheckedListener {
        fun isAllItemsChecked(isAllItemsChecked: Boolean)
    }

    // Reports every item as changed so that the check state is rebound through a "check" payload
    inner class ContentVisibilityDiffUtilCallback : DiffUtil.Callback() {
        override fun getOldListSize(): Int {
            return shownItems.size
        }

        override fun getNewListSize(): Int {
            return shownItems.size
        }

        /**
         * Equal list sizes with every position matching means the diff produces only change
         * events, with no moves, inserts or removals.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return true
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return false
        }

        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
            val bundle = Bundle()
            // Only the key is checked in onBindViewHolder; the value is never read.
            bundle.putString("check", "")
            return bundle
        }
    }
}
