/*
 * Snaps a RecyclerView so a child's decorated start lines up with the padded start. It works on
 * the horizontal axis when the layout manager scrolls that way and vertically otherwise.
 * findSnapView picks the attached child nearest that start and stores its adapter position in
 * previousClosestPosition, which later lets an item 0 resting exactly on the edge win outright.
 * findTargetSnapPosition picks the fling target by scanning positions in the fling direction, and
 * calculateDistanceToFinalSnap returns the scroll needed to align the chosen view.
 */
package com.jalberix.wialon.presentation.root

import android.view.View
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

class LinearSnapHelper : SnapHelper() {

    /**
     * Starts at 0, so the item-0 shortcut in findSnapView stays off until a non-zero position has
     * been chosen.
     */
    private var previousClosestPosition: Int = 0

    override fun calculateDistanceToFinalSnap(
        layoutManager: RecyclerView.LayoutManager,
        targetView: View
    ): IntArray? {
        // Signed offset: a child starting at 120 with 16px start padding needs 104px of forward
        // scroll; the other axis gets 0.
        return intArrayOf(
            if (layoutManager.canScrollHorizontally()) getDistance(
                targetView,
                getHelper(layoutManager)
            ) else 0, if (layoutManager.canScrollVertically()) getDistance(
                targetView,
                getHelper(layoutManager)
            ) else 0
        )
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        val helper = getHelper(layoutManager)
        val childCount = layoutManager.childCount
        if (childCount == 0) {
            return null
        }
        var closestView: View? = null
        var vDistanceTo = Int.MAX_VALUE
        var closestPosition = -1
        for (i in 0 until childCount) {
            val child = layoutManager.getChildAt(i)
            val currentPosition = layoutManager.getPosition(child!!)
            // Absolute distance, with strict less-than keeping the earlier child on ties; children
            // starting at -40 and 210 pick the first.
            val distance = Math.abs(getCoordinateDelta(child, helper))
            // Breaks at once, skipping the remaining children.
            if (previousClosestPosition != 0 && currentPosition == 0 && isReachedToTheStartEdge(
                    child,
                    layoutManager
                )
            ) {
                closestView = child
                closestPosition = currentPosition
                break
            }
            if (currentPosition % 1 != 0) {
                continue
            }
            if (distance < vDistanceTo) {
                vDistanceTo = distance
                closestView = child
                closestPosition = currentPosition
            }
        }
        // Keeps the old value when no child was chosen.
        if (closestPosition != -1) {
            previousClosestPosition = closestPosition
        }
        return closestView
    }

    private fun getDistance(targetView: View, helper: OrientationHelper): Int {
        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding()
    }

    private fun getCoordinateDelta(targetView: View, orientationHelper: OrientationHelper): Int {
        return getTargetCoordinate(targetView, orientationHelper) - getBaseCoordinate(orientationHelper)
    }

    private fun getBaseCoordinate(helper: OrientationHelper): Int {
        return helper.getStartAfterPadding()
    }

    private fun getTargetCoordinate(targetView: View, helper: OrientationHelper): Int {
        return helper.getDecoratedStart(targetView)
    }

    private fun getHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper {
        return if (layoutManager.canScrollHorizontally()) {
            OrientationHelper.createHorizontalHelper(layoutManager)
        } else {
            OrientationHelper.createVerticalHelper(layoutManager)
        }
    }

    override fun findTargetSnapPosition(
        layoutManager: RecyclerView.LayoutManager,
        velocityX: Int,
        velocityY: Int
    ): Int {
        val direction = if (layoutManager.canScrollHorizontally()) velocityX else velocityY
        val helper = getHelper(layoutManager)
        // Uses the adapter item count; positions that are not laid out give null from
        // findViewByPosition and are skipped. Zero velocity scans backwards.
        val childCount = layoutManager.itemCount
        var currentPosition = if (direction > 0) 0 else childCount - 1
        // Forward stops at the first child starting after the edge, backward at the first starting
        // before it. With items 0-9 and 3, 4, 5 at -50, 200, 450, forward gives 4 and backward
        // gives 3. With no match the last scanned index remains, and with no items a backward scan
        // returns -1.
        for (i in (if (direction > 0) 0..childCount - 1 else childCount - 1 downTo 0) step 1) {
            currentPosition = i
            val child = layoutManager.findViewByPosition(i) ?: continue
            val currentDelta = getCoordinateDelta(child, helper)
            if (if (direction > 0) currentDelta > 0 else currentDelta < 0) {
                break
            }
        }
        if (currentPosition % 1 != 0) {
            for (i in if (direction > 0) currentPosition until childCount else currentPosition downTo 0) {
                if (i % 1 == 0) {
                    return i
                }
            }
        }
        return currentPosition
    }

    private fun isReachedToTheStartEdge(targetView: View, layoutManager: RecyclerView.LayoutManager): Boolean {
        val helper = getHelper(layoutManager)
        // Exact match only; a one-pixel offset does not count as the edge.
        val delta = Math.abs(getTargetCoordinate(targetView, helper) - getBaseCoordinate(helper))
        return delta == 0
    }
}
