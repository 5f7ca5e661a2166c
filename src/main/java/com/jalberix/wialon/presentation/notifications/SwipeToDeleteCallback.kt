/*
 * Lets the user swipe a notification row left or right to delete it, and paints a background in
 * the action_critical colour plus a delete icon behind the row while it moves. ItemTouchHelper
 * calls onChildDraw on each frame of the swipe: the background is sized to the distance swiped,
 * and the icon is pinned near the uncovered edge and fades in with distance. Once a swipe
 * completes, onSwiped passes the row's adapter position to the adapter's deleteSingleItem.
 * Dragging to reorder is turned off.
 */
package com.jalberix.wialon.presentation.notifications

import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.support.dpToPx
import kotlin.math.roundToInt

/**
 * Drag flags of 0 mean rows cannot be dragged, and both horizontal directions count as a swipe.
 */
class SwipeToDeleteCallback(private val adapter: NotificationsController
.NotificationsAdapter) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

    /**
     * mutate() gives this drawable its own state, so changing its alpha below does not change
     * other drawables loaded from the same resource.
     */
    private val icon: Drawable? = ContextCompat.getDrawable(adapter.context,
            R.drawable.ic_notification_delete)?.mutate()
    private val background: ColorDrawable = ColorDrawable(ContextCompat.getColor(adapter.context,
            R.color.action_critical))

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        return false
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val adapterPosition = viewHolder.adapterPosition
        adapter.deleteSingleItem(adapterPosition)
    }

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                             dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        val itemView = viewHolder.itemView
        // Centres the icon vertically. For example, a 72px row with a 24px icon leaves 24px above
        // and below it.
        val iconMarginVertical = (viewHolder.itemView.height - icon!!.intrinsicHeight) / 2
        val iconMargin = dpToPx(28F)
        val iconTop = itemView.top + iconMarginVertical
        val iconBottom = iconTop + icon.intrinsicHeight

        // On a right swipe the background grows from the left edge by dX, and the icon sits
        // iconMargin in from that edge.
        if (dX > 0) {
            val iconLeft = itemView.left + iconMargin
            val iconRight = itemView.left + iconMargin + icon.intrinsicWidth

            icon.setBounds(iconLeft, iconTop, iconRight, iconBottom)
            background.setBounds(itemView.left, itemView.top, itemView.left + dX.toInt(), itemView.bottom)
        } else if (dX < 0) {
            val iconLeft = itemView.right - iconMargin - icon.intrinsicWidth
            val iconRight = itemView.right - iconMargin

            icon.setBounds(iconLeft, iconTop, iconRight, iconBottom)
            background.setBounds(itemView.right + dX.toInt(), itemView.top,
                    itemView.right, itemView.bottom)
        } else {
            // While the row is at rest the background gets empty bounds, so it draws nothing.
            background.setBounds(0, 0, 0, 0)
        }

        // The direction is dropped, so both swipe directions fade the icon in the same way.
        val swipe = if (dX < 0) dX * -1 else dX
        // Alpha rises linearly from 0 to 255 over the first 120dp of travel and is capped after
        // that. For example, if 120dp is 240px, a 120px swipe gives alpha 128.
        val iconTransparency = 255f / dpToPx(120F)
        icon.alpha = if (swipe > dpToPx(120F)) {
            255
        } else {
            (swipe * iconTransparency).roundToInt()
        }
        // The background is drawn first so the icon appears on top of it.
        background.draw(c)
        icon.draw(c)
    }

    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float {
        // The row counts as swiped once it has moved 40% of its width.
        return 0.4F
    }

    override fun getSwipeEscapeVelocity(defaultValue: Float): Float {
        // A fling must be 6.5 times faster than the default to count as a swipe, so quick flicks
        // are less likely to delete a row.
        return defaultValue * 6.5F
    }
}
