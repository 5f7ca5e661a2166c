/*
 * Lets the user reorder navigation menu entries by dragging and hide them by swiping or by
 * dragging them below a header row. The controller asks the presenter for items and hands them to
 * the adapter. The adapter lists visible items, then a header marker whose id is -1, then hidden
 * items. The ItemTouchHelper callback sends drag and swipe events to the adapter through
 * ItemTouchHelperAdapter. When a gesture ends, calcNewPositions rewrites each item's visibility
 * and position into menuItems, which handleBack sends to the presenter; hiddenPosition holds the
 * header's index and is shared by the adapter and the callback.
 */
package com.jalberix.wialon.presentation.settings.navigationmenu

import android.graphics.Canvas
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.BaseController
import com.jalberix.wialon.presentation.model.NavigationMenuItemModel
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.dpToPx
import com.jalberix.wialon.presentation.support.gone
import com.jalberix.wialon.presentation.support.visible
import kotlinx.android.synthetic.main.controller_navigation_menu_sort.view.*
import kotlinx.android.synthetic.main.item_navigation_menu.view.*

class NavigationMenuSortController : BaseController<NavigationMenuSortContract.ContractView,
        NavigationMenuSortContract.Presenter>, NavigationMenuSortContract.ContractView, OnDragStartListener {

    // Created in onCreateView; while it is null, onDragStarted does nothing.
    var itemTouchHelper: ItemTouchHelper? = null
    // Controller's copy of the menu without the header row, refilled by setMenu and by
    // calcNewPositions, and saved on back.
    private val menuItems = mutableListOf<NavigationMenuItemModel>()
    // Adapter index of the header row, written when the header is bound and by calcNewPositions;
    // onMove compares drag targets against it.
    var hiddenPosition = -1

    // The controller is passed as the drag listener so that touching a row's handle starts a drag
    // at once.
    private val navigationMenuSortAdapter = NavigationMenuSortAdapter(this)

    constructor(args: Bundle) : super(args)

    constructor() : super()

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Items are fetched only while the local copy is empty, so reattaching keeps the order the
        // user has changed but not yet saved.
        if (menuItems.isEmpty()) {
            presenter.getNavigationMenuItems()
        }
    }

    // Reached from the handle's ACTION_DOWN listener in onBindViewHolder, which starts a drag
    // without waiting for a long press.
    override fun onDragStarted(viewHolder: RecyclerView.ViewHolder?) {
        itemTouchHelper?.startDrag(viewHolder!!)
    }

    override fun createPresenter(): NavigationMenuSortPresenter {
        return component.navigationMenuSortPresenter
    }

    // The full list, hidden items included, goes to the adapter, which splits it by isVisible.
    override fun setMenu(items: List<NavigationMenuItemModel>) {
        menuItems.clear()
        menuItems.addAll(items)
        navigationMenuSortAdapter.setItems(items)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_navigation_menu_sort, container, false)
        view.toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        view.recyclerView.apply {
            setHasFixedSize(true)
            recycledViewPool.apply {
                // View type 0 is TYPE_ITEM, so the pool may keep any number of item holders for
                // reuse.
                setMaxRecycledViews(0, Int.MAX_VALUE)
            }
            layoutManager = LinearLayoutManager(view.context)
            adapter = navigationMenuSortAdapter
        }
        // Built after the adapter is set; a new helper is made and attached for each created view.
        var callback = SimpleItemTouchHelperCallback(navigationMenuSortAdapter)
        itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper?.attachToRecyclerView(view.recyclerView)
        return view
    }

    override fun handleBack(): Boolean {
        // menuItems holds the order from the last finished gesture, and it is passed on before the
        // default back handling runs.
        presenter.setNavigationMenuItems(menuItems)
        return super.handleBack()
    }

    inner class SimpleItemTouchHelperCallback(private val itemTouchHelperAdapter: ItemTouchHelperAdapter) :
            ItemTouchHelper.Callback() {
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            // Rows that are neither the header nor ItemViewHolder, such as DisabledViewHolder,
            // fall to the last branch and may be both dragged and swiped.
            return if (viewHolder is NavigationMenuSortAdapter.HiddenHeaderViewHolder ) {
                //  Disable movements for hidden items header
                makeMovementFlags(0, 0)
            } else if (viewHolder is NavigationMenuSortAdapter.ItemViewHolder && !viewHolder.isCanHide) {
                //  Disable swipe for items that can't be hidden
                makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
            }
            else {
                makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN,
                    ItemTouchHelper.START or ItemTouchHelper.END)
            }
        }

        /**
         * The move is applied unless the source is an item that can't hide and the target is at or
         * below the header. For example, with hiddenPosition 5, such an item may move to 3 but not
         * to 6. Returning true in every case tells the helper the step was handled.
         */
        override fun onMove(recyclerView: RecyclerView, source: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder): Boolean {
            // Disable moving items that can't be hidden into the hidden items zone
            if (source !is NavigationMenuSortAdapter.ItemViewHolder || source.isCanHide ||
                    target.adapterPosition < hiddenPosition) {
                itemTouchHelperAdapter.onItemMove(source.adapterPosition, target.adapterPosition)
            }
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            // Either swipe direction hides the item by moving it to the end of the list.
            itemTouchHelperAdapter.onItemDismiss(viewHolder.adapterPosition)
        }

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                // A drag or swipe has started, so the row is highlighted through its
                // ItemTouchHelperViewHolder callbacks.
                val itemViewHolder = viewHolder as ItemTouchHelperViewHolder
                itemViewHolder.onItemSelected()
            }

            super.onSelectedChanged(viewHolder, actionState)
        }

        override fun isLongPressDragEnabled(): Boolean = true

        override fun isItemViewSwipeEnabled(): Boolean = true

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            val itemViewHolder = viewHolder as ItemTouchHelperViewHolder
            itemViewHolder.onItemClear()
            // Positions are recomputed once per finished gesture, not on every move step.
            itemTouchHelperAdapter.calcNewPositions()
        }

        override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float,
                                 dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                // Fade out the view as it is swiped out of the parent's bounds
                val alpha = 1.0f - Math.abs(dX) / viewHolder.itemView.width.toFloat()
                viewHolder.itemView.alpha = alpha
                // The default drawing is skipped for swipes, so the translation is set here by
                // hand.
                viewHolder.itemView.translationX = dX
            } else {
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            }
        }
    }

    // Row callbacks for highlighting a row while it is being dragged or swiped and clearing it
    // afterwards.
    interface ItemTouchHelperViewHolder {
        fun onItemSelected()
        fun onItemClear()
    }

    // Adapter operations that the touch callback calls for moves, swipes and the end of a gesture.
    interface ItemTouchHelperAdapter {
        fun onItemMove(fromPosition: Int, toPosition: Int)
        fun onItemDismiss(position: Int)
        fun calcNewPositions()
    }

    inner class NavigationMenuSortAdapter(private var dragStartListener: OnDragStartListener?) :
            RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemTouchHelperAdapter {

        /**
         * Ordered as visible items, header marker, hidden items, which matches the positions the
         * callback receives.
         */
        val items = mutableListOf<NavigationMenuItemModel>()

        fun setItems(menuItems: List<NavigationMenuItemModel>) {
            items.clear()

            items.addAll(menuItems.filter {it.isVisible } )

            // The marker is built from -1; getItemViewType and calcNewPositions treat id -1 as the
            // header.
            items.add(NavigationMenuItemModel(-1))

            val hiddenItems = menuItems.filter { !it.isVisible }
            // If nothing is hidden, hiddenLayout is shown and the list gets 112dp of bottom
            // padding; otherwise it is hidden and the padding is 52dp.
            if (hiddenItems.isEmpty()) {
                view?.hiddenLayout?.visible()
                view?.recyclerView?.setPadding(0, 0, 0, 112f.dpToPx())
            } else {
                view?.hiddenLayout?.gone()
                view?.recyclerView?.setPadding(0, 0, 0, 52f.dpToPx())
                items.addAll(hiddenItems)
            }

            notifyDataSetChanged()
        }

        override fun getItemViewType(position: Int): Int {
            return when {
                // The header is checked first, then disabled items.
                items[position].id == -1 -> TYPE_HIDDEN_HEADER
                items[position].isDisabledByFeatures -> TYPE_DISABLED_ITEM
                else -> TYPE_ITEM
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                TYPE_ITEM -> {
                    val v = parent._inflate(R.layout.item_navigation_menu)
                    ItemViewHolder(v)
                }
                TYPE_DISABLED_ITEM -> {
                    // Disabled items and the header share one layout; disabled rows are collapsed
                    // when bound.
                    val v = parent._inflate(R.layout.item_navigation_menu_hidden)
                    DisabledViewHolder(v)
                }
                else -> {
                    val v = parent._inflate(R.layout.item_navigation_menu_hidden)
                    HiddenHeaderViewHolder(v)
                }
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ItemViewHolder) {
                holder.textView.text = items[position].getName(activity!!.applicationContext)
                // The listener returns false, so the touch event is not consumed here.
                holder.handleView.setOnTouchListener { _, event ->
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        dragStartListener!!.onDragStarted(holder)
                    }
                    false
                }
                holder.isCanHide = items[position].isCanHide
                // Alpha and translation are reset because swiping changes them on the view, and
                // holders are reused.
                holder.itemView.alpha = 1f
                holder.itemView.translationX = 0f
            } else if (holder is DisabledViewHolder) {
                holder.rootView?.layoutParams = holder.params
            } else {
                // Binding the header records where the hidden section begins.
                hiddenPosition = position
            }
        }

        override fun calcNewPositions() {
            menuItems.clear()
            // Items placed after the hidden header become invisible
            var isAfterHeader = false
            // Positions are adapter indices, header included. For example, [A, B, header, C] gives
            // A 0 and B 1, both visible, hiddenPosition 2, and C 3, hidden.
            navigationMenuSortAdapter.items.forEachIndexed { index, item ->
                if (item.id == -1) {
                    hiddenPosition = index
                    isAfterHeader = true
                } else {
                    item.isVisible = !isAfterHeader
                    item.position = index
                    menuItems.add(item)
                }
            }

            // Unlike setItems, this check leaves out items disabled by features.
            val hiddenItems = menuItems.filter { !it.isVisible && !it.isDisabledByFeatures }
            if (hiddenItems.isEmpty()) {
                view?.hiddenLayout?.visible()
                view?.recyclerView?.setPadding(0, 0, 0, 112f.dpToPx())
            } else {
                view?.hiddenLayout?.gone()
                view?.recyclerView?.setPadding(0, 0, 0, 52f.dpToPx())
            }
        }

        override fun onItemDismiss(position: Int) {
            // The item is appended after the header and marked hidden: swiping A in [A, B, header,
            // C] gives [B, header, C, A]. hiddenPosition is updated later in clearView.
            val item = items.removeAt(position)
            notifyDataSetChanged()
            item.isVisible = false
            items.add(item)
            notifyDataSetChanged()
        }

        override fun onItemMove(fromPosition: Int, toPosition: Int) {
            // The helper calls this for each step of a drag, so the item is removed and then
            // reinserted at the target index.
            val item = items.removeAt(fromPosition)
            items.add(toPosition, item)
            notifyItemMoved(fromPosition, toPosition)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        inner class ItemViewHolder(val v: View) : RecyclerView.ViewHolder(v), ItemTouchHelperViewHolder {

            val textView: TextView = v.templateTextView
            val handleView: ImageView = v.checkImageView

            var isCanHide = true

            override fun onItemSelected() {
                v.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.overlay_on_surface))
            }

            override fun onItemClear() {
                v.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.white))
            }

        }

        inner class HiddenHeaderViewHolder(val v: View) : RecyclerView.ViewHolder(v)

        inner class DisabledViewHolder(val v: View) : RecyclerView.ViewHolder(v) {
            /**
             * Zero width and height collapse a disabled row so it takes no space.
             */
            var params = LinearLayout.LayoutParams(0, 0)
            var rootView: ConstraintLayout? = v.findViewById(R.id.handleView)
        }

    }

    // View type ids returned by getItemViewType; type 0 is the one given an unlimited recycled
    // pool.
    companion object {
        const val TYPE_ITEM = 0
        const val TYPE_HIDDEN_HEADER = 1
        const val TYPE_DISABLED_ITEM = 2
    }

}
