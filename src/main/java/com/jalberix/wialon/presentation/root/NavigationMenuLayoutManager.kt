/*
 * Lays out the navigation items horizontally, reversing their order when the direction is
 * right-to-left. Smooth scrolling goes through a scroller that aligns the target item with the
 * start edge in left-to-right and the end edge otherwise, moving five times slower than the
 * default.
 */
package com.jalberix.wialon.presentation.root

import android.content.Context
import android.graphics.PointF
import android.util.DisplayMetrics
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.presentation.support.isLeftToRightDirection

class NavigationMenuLayoutManager(context: Context) : LinearLayoutManager(context, HORIZONTAL, false) {
    /**
     * Read once at construction, so a later change of direction is not picked up.
     */
    private val isLeftToRight = isLeftToRightDirection()

    init {
        reverseLayout = !isLeftToRight
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val scroller = Scroller(recyclerView.context)
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }

    private inner class Scroller(context: Context) : LinearSmoothScroller(context) {

        override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
            return this@NavigationMenuLayoutManager.computeScrollVectorForPosition(targetPosition)
        }

        override fun calculateDxToMakeVisible(view: View, snapPreference: Int): Int {
            // The caller's snapPreference is ignored, and the edge depends only on the layout
            // direction.
            return super.calculateDxToMakeVisible(view, if (isLeftToRight) SNAP_TO_START else SNAP_TO_END)
        }

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            // This value is milliseconds per pixel, so multiplying by 5 makes the scroll slower.
            return super.calculateSpeedPerPixel(displayMetrics) * 5
        }
    }
}
