/*
 * smoothScrollToPosition builds a scroller that ignores the snap preference and the item's end,
 * aligning only the target's start.
 */
package com.jalberix.wialon.presentation.support.views

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * Horizontal layout manager whose smooth scroll brings the target item to [centeredItemOffset]
 * pixels from the list's start, so a caller can center the item.
 */
class ItemLayoutManager(context: Context) : LinearLayoutManager(context, HORIZONTAL, false) {

    /**
     * The default 0 aligns the item's start with the list's start; to center a 280 px item in a
     * 1080 px list, set 400.
     */
    var centeredItemOffset: Int = 0

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val scroller = object : LinearSmoothScroller(recyclerView.context) {
            // Example: box starting at 0, offset 400 and an item starting at 1500 give -1100,
            // moving the item left until it starts at 400.
            override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int =
                boxStart + centeredItemOffset - viewStart
        }
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }
}
