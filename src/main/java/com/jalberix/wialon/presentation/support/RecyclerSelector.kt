/*
 * Shows a horizontal strip of selectable chips, each with an optional badge, backed by one
 * in-memory list that the outer view owns and the inner adapter reads on every bind. Callers add
 * chips by id and name, then change the selection through selectItem or user taps. Both paths go
 * through the selectedItem setter, which clears that chip's badge, rebinds every row and notifies
 * the listener. When spreadChips is set and all names together fit the screen width, binding
 * widens narrow chips to an equal share of the screen. updateBadges and removeBadgeFromChip set
 * badges by chip name.
 */
package com.jalberix.wialon.presentation.support

import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.R
import kotlinx.android.synthetic.main.item_recycler_selector.view.*

class RecyclerSelector(context: Context, attributeSet: AttributeSet?) : RecyclerView(context, attributeSet) {

    // The adapter reads this list for both count and binding, so list order is display order.
    private val items = mutableListOf<RecyclerSelectorItem>()

    var onItemSelectedListener: OnItemSelectedListener? = null

    // When false, chips keep their natural width even when they would all fit.
    var spreadChips = true

    companion object {
        /**
         * Fraction of screenWidth used as each chip button's maxWidth when its view is created.
         */
        const val NOTIFICATION_NAME_BUTTON_WIDTH_PERCENT = 0.8
        const val ANIMATION_DELAY_MILLIS = 500L
    }

    // The id doubles as a list index here: the badge cleared is the one at position value, and
    // selectItem snaps to that position too, so ids must equal positions. A negative id, such as
    // -1, clears no badge.
    var selectedItem: Long = -1
        set(value) {
            field = value
            if (field >= 0 && items.size > field) {
                items[field.toInt()].hasBadge = false
            }
            // Rebinds every row so each one recomputes isSelected against the new value.
            this.adapter?.notifyDataSetChanged()
            // Fires on every assignment, including a repeat of the same id and calls made through
            // selectItem.
            onItemSelectedListener?.onItemSelected(value)
        }

    init {
        adapter = RecyclerSelectorAdapter()
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }

    fun addItem(itemId: Long, itemName: String) {
        // Duplicate ids or names are kept as separate chips.
        items.add(RecyclerSelectorItem(itemId, itemName))
        adapter?.notifyDataSetChanged()
    }

    fun clearItems() {
        items.clear()
    }

    fun makeItemsClickable(clickable: Boolean) {
        // Alpha only dims the strip; taps are blocked by the adapter flag checked in the click
        // listener.
        this.alpha = if (clickable) {
            1.0f
        } else {
            0.3f
        }
        (adapter as RecyclerSelectorAdapter).makeItemsClickable(clickable)
    }

    fun selectItem(itemId: Long){
        selectedItem = itemId
        adapter?.notifyDataSetChanged()
        // After ANIMATION_DELAY_MILLIS, the main thread scrolls to the selected id used as a
        // position.
        Handler(Looper.getMainLooper()).postDelayed({ smoothSnapToPosition(
                selectedItem.toInt(), 2
        ) }, ANIMATION_DELAY_MILLIS)
    }

    fun removeBadgeFromChip(tabName: String) {
        // Only the first chip with a matching name loses its badge.
        items.firstOrNull { it.itemName == tabName }?.hasBadge = false
        adapter?.notifyDataSetChanged()
    }

    fun updateBadges(listOfNames: List<String>?) {
        // Non-null only when the list contains an empty string, which badges the first chip. For
        // example, with ["", "Alerts"] the first chip and the chip named Alerts are both badged.
        val res = listOfNames?.firstOrNull { it.isEmpty() }
        if(res == null) {
            // With exactly one chip, this branch leaves its badge as it was.
            if (items.size > 1){
                items[0].hasBadge = false
            }
        } else if (items.isNotEmpty()) {
            // Skipped if there are no chips and the list holds an empty string.
            items[0].hasBadge = true
        }
        // A name match only sets a badge, so chips missing from the list keep their earlier state.
        // A null or empty list clears every chip, including the first.
        for (item in items) {
            val findItem = listOfNames?.firstOrNull { it == item.itemName }
            if (item.itemName == findItem) {
                item.hasBadge = true
            }
            if (listOfNames == null || listOfNames.isEmpty()) {
                item.hasBadge = false
            }
        }

        adapter?.notifyDataSetChanged()
    }

    fun getContainerWidth(numberOfItems: Int): Int {
        val displayMetrics = DisplayMetrics()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(displayMetrics)
        // Example: 1080 px width and 3 items with dpToPx(16f) giving 48 is 360 - 48 = 312.
        // numberOfItems must be non-zero, or the integer division throws.
        return  displayMetrics.widthPixels / numberOfItems - dpToPx(16f)
    }

    fun itemsIsSmall() : Boolean {
        var allChips = ""
        for (i in items) {
            allChips +=i.itemName
        }
        val displayMetrics = DisplayMetrics()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(displayMetrics)
        // All names are measured as one string, with 16dp of padding added per chip. The total
        // must be strictly less than the screen width.
        return (getTextWidth(allChips) + (dpToPx(16f)* items.size)) < displayMetrics.widthPixels
    }

    // Measures at 14sp with a default Paint, so the result approximates the button text width.
    fun getTextWidth(text: String): Int {
        val bounds = Rect()
        val textPaint = Paint()

        // set referential textSize to the scaledPixels in value passed in
        textPaint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                14f,
                context.getResources().displayMetrics);

        // measure it with those paints
        textPaint.getTextBounds(text, 0, text.length, bounds)

        // return measured dimension
        return bounds.width()
    }

    fun selectedItem(): Long {
        return 0L
    }

    inner class RecyclerSelectorAdapter : Adapter<RecyclerSelectorAdapter.ViewHolder>() {
        var itemsAreClickable = true
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = parent._inflate(R.layout.item_recycler_selector)
            val maxWidth = (screenWidth * NOTIFICATION_NAME_BUTTON_WIDTH_PERCENT).toInt()
            v.itemButton.maxWidth = maxWidth
            return ViewHolder(v)
        }

        override fun getItemCount() = items.size

        fun makeItemsClickable(clickable: Boolean) {
            itemsAreClickable = clickable
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Runs on every row bind and re-measures all names each time.
            if (this@RecyclerSelector.itemsIsSmall() && spreadChips) {
                val containerWidth = this@RecyclerSelector.getContainerWidth(this.itemCount)
                val layoutParams = holder.itemView.itemButton.layoutParams
                // Chips whose text plus padding already reach the equal share keep their width;
                // only narrower ones are widened to it.
                if ((this@RecyclerSelector.getTextWidth(this@RecyclerSelector.items[position].itemName)+ dpToPx(16f)) < containerWidth) {
                    layoutParams.width = containerWidth
                }
                holder.itemView.itemButton.layoutParams = layoutParams
            }

            holder.bind(items[position])
        }

        inner class ViewHolder(private val v: View) : RecyclerView.ViewHolder(v) {

            /**
             * Assigned by bind, so the click listener acts on the item currently shown in this
             * recycled row.
             */
            lateinit var item: RecyclerSelectorItem

            init {
                v.setOnClickListener { view ->
                    if (itemsAreClickable) {
                        selectedItem = item.itemId
                        view.isSelected = true
                        this@RecyclerSelector.smoothSnapToPosition(selectedItem.toInt())
                    }
                }
            }

            fun bind(item: RecyclerSelectorItem){
                this.item = item
                v.itemButton.text = item.itemName
                v.itemButton.tag = item.itemId
                // Compared with the property value, so only the chip whose id equals selectedItem
                // is highlighted.
                v.itemButton.isSelected = item.itemId == selectedItem
                if (item.hasBadge) {
                    v.badgeImageView.visible()
                } else {
                    v.badgeImageView.gone()
                }

            }
        }
    }

    // hasBadge is changed in place by the selection setter and the badge methods.
    class RecyclerSelectorItem(val itemId: Long, val itemName: String, var hasBadge: Boolean = false)

    // Called from the selectedItem setter on every assignment.
    interface OnItemSelectedListener {
        fun onItemSelected(itemId: Long)
    }

}
