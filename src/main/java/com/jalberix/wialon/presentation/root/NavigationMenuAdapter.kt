/*
 * Backs a horizontal bottom navigation strip in which each item shows a name, an icon and an
 * optional badge, and is highlighted when its id matches the selected id. Selection changes in two
 * ways: select() finds the item's index, rebinds all rows and scrolls to it, while a tap rebinds
 * only the old and new positions and reports to the listener. The badge set is shared by bind and
 * checkBadges. addBadge and removeBadge update it, rebind, and report whether badged items lie
 * off-screen on either side. selectedItem (an id) and selectedItemPosition (an index) are updated
 * together on both paths.
 */
package com.jalberix.wialon.presentation.root

import android.content.res.Resources
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.model.NavigationMenuItemModel
import com.jalberix.wialon.presentation.support.Bindable
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.isLeftToRightDirection
import com.jalberix.wialon.presentation.support.setVisible
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_bottom_navigation.*

class NavigationMenuAdapter(
    val recyclerView: RecyclerView,
    val onClickListener: OnBottomNavigationItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var itemModels: List<NavigationMenuItemModel> = listOf()
    private var badges: MutableSet<Int> = mutableSetOf()
    private var selectedItem = -1
    private var selectedItemPosition = 0
    private var lastClickAtMs: Long = 0
    private var debounceTime = 300L

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = NavigationBarViewHolder(parent._inflate(R.layout.item_bottom_navigation))
        // Width comes from the whole screen, not the parent, so ITEM_IN_VIEW items fill it: on a
        // 1080 px screen each item is 1080 / 4 = 270 px wide.
        holder.itemView.layoutParams.width = Resources.getSystem().displayMetrics.widthPixels / ITEM_IN_VIEW
        return holder
    }

    override fun getItemCount(): Int {
        return itemModels.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is Bindable<*>) {
            (holder as? Bindable<NavigationMenuItemModel>)?.bind(itemModels[position], position)
            // Highlight is matched by id, not by position, so it follows the item if the list
            // changes.
            holder.itemView.isSelected = selectedItem == itemModels[position].id
        }
    }

    fun setData(dates: List<NavigationMenuItemModel>) {
        itemModels = dates
        notifyDataSetChanged()
    }

    // If no item has itemId, itemPosition stays 0, so the first item is scrolled to; with
    // duplicate ids the last match wins.
    fun select(itemId: Int) {
        var itemPosition = 0
        itemModels.forEachIndexed { index, navigationMenuItemModel ->
            if (navigationMenuItemModel.id == itemId) {
                itemPosition = index
            }
        }
        selectedItem = itemId
        selectedItemPosition = itemPosition
        notifyDataSetChanged()

        // Requires a LinearLayoutManager, such as NavigationMenuLayoutManager; any other type
        // makes this cast throw.
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        layoutManager.scrollToPosition(itemPosition)
    }

    fun addBadge(tabId: Int): HiddenBadge {
        badges.add(tabId)
        notifyDataSetChanged()
        return checkBadges()
    }

    fun removeBadge(tabId: Int): HiddenBadge {
        badges.remove(tabId)
        notifyDataSetChanged()
        return checkBadges()
    }

    // Reports the edges beyond which badged items are hidden, comparing each badge's index to the
    // visible range. For example, with items 2..5 visible, a badge at 7 sets isRight in
    // left-to-right and isLeft in right-to-left, since the reversed layout puts higher indices on
    // the left.
    fun checkBadges(): HiddenBadge {
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
        var isLeft = false
        var isRight = false
        val start = layoutManager?.findFirstVisibleItemPosition() ?: -1
        val end = layoutManager?.findLastVisibleItemPosition() ?: 255
        badges.forEach { tabId ->
            val position = findPosition(tabId)
            // A badge on the selected item is not reported.
            if (position != selectedItemPosition) {
                if (isLeftToRightDirection()) {
                    if (position < start) {
                        isLeft = true
                    }
                    if (position > end) {
                        isRight = true
                    }
                } else {
                    if (position < start) {
                        isRight = true
                    }
                    if (position > end) {
                        isLeft = true
                    }
                }
            }
        }

        return HiddenBadge(isLeft, isRight)
    }

    // Returns -1 when no item has tabId; with duplicate ids the last index wins.
    private fun findPosition(tabId: Int): Int {
        var itemPosition = -1
        itemModels.forEachIndexed { index, navigationMenuItemModel ->
            if (navigationMenuItemModel.id == tabId) {
                itemPosition = index
            }
        }
        return itemPosition
    }

    inner class NavigationBarViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), Bindable<NavigationMenuItemModel>, View.OnClickListener,
        LayoutContainer {

        private lateinit var menuItem: NavigationMenuItemModel

        init {
            itemView.setOnClickListener(this)
        }

        override fun bind(obj: NavigationMenuItemModel, position: Int) {
            textView.text = obj.getName(containerView.context)
            imageView.setImageDrawable(obj.getIcon(containerView.context))
            val showBadge = badges.contains(obj.id)
            setVisible(showBadge, badgeImageView)
            // Kept so that onClick knows which model this row shows.
            menuItem = obj
        }

        override fun onClick(v: View) {
            // Taps within 300 ms of the last handled tap are ignored.
            if (SystemClock.elapsedRealtime() - lastClickAtMs < debounceTime) return
            // For this id, when isExternalLink is set, the listener is called with the current
            // selection index and the selection stays unchanged.
            if (menuItem.id == 7 && NavigationMenuItemModel.isExternalLink) {
                onClickListener.onItemClick(selectedItemPosition, menuItem)
                return
            }
            // adapterPosition is -1 while the holder has no position in the adapter, such as
            // during a data refresh, so there is nothing to select.
            if (adapterPosition == -1) return

            // The old position is rebound before the fields change, so it redraws as unselected.
            notifyItemChanged(selectedItemPosition)
            selectedItem = menuItem.id
            selectedItemPosition = adapterPosition
            notifyItemChanged(selectedItemPosition)

            onClickListener.onItemClick(selectedItemPosition, menuItem)

            lastClickAtMs = SystemClock.elapsedRealtime()
        }
    }

    companion object {
        const val ITEM_IN_VIEW = 4
    }
}
