/*
 * Pins a copy of the selected item against the left or right edge of a LinearLayoutManager list
 * while that item is scrolled out of view or clipped. onDrawOver gets the position from
 * getSelected and a header view built off-screen by getHeaderViewForItem and fixLayoutSize. It
 * passes that view to drawLeft or drawRight, which add an opaque padding strip and a gradient
 * shadow. The header stays cached in currentHeader until the adapter or the parent layout changes,
 * and isLeft and isRight tell the touch listener which side was drawn in the last frame.
 */
package com.jalberix.wialon.presentation.root

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.support.dpToPx
import com.jalberix.wialon.presentation.support.getColorFromResource

/**
 * getSelected returns the adapter position to pin, or null for none; only the adapter already set
 * on parent at construction gets the data observer.
 */
class ItemDecoration(parent: RecyclerView, private val getSelected: () -> Int?) : RecyclerView.ItemDecoration() {

    companion object {
        /**
         * Items per display width: drawRight sizes its slot as a quarter of that width, and right
         * pinning starts at position 4.
         */
        private const val ITEM_IN_VIEW = 4
    }

    private var shadowSize = 0f
    private val shadowLeftPaint = Paint()
    private val shadowRightPaint = Paint()
    private val paddingPaint = Paint()
    /**
     * Position and ViewHolder of the last built header; null forces a fresh create and bind.
     */
    private var currentHeader: Pair<Int, RecyclerView.ViewHolder?>? = null


    /**
     * Written by onDrawOver and read on ACTION_DOWN, so they reflect the last drawn frame, not the
     * current scroll.
     */
    var isLeft = false
    var isRight = false

    init {
        parent.adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Only whole-dataset changes clear the cache; range notifications keep the old header.
            override fun onChanged() {
                currentHeader = null
            }
        })
        parent.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                currentHeader = null
            }
        })
        parent.addOnItemTouchListener(
            object : RecyclerView.SimpleOnItemTouchListener() {
                override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                    if (e.action == MotionEvent.ACTION_DOWN) {
                        // Zones use the whole display width. The header's right edge equals its
                        // width because fixLayoutSize lays it out at the origin, so with a 300px
                        // header a tap at x 250 is claimed while it is pinned left.
                        val width = Resources.getSystem().displayMetrics.widthPixels - dpToPx(20f)
                        val viewWidth = currentHeader?.second?.itemView?.right ?: 0
                        // True intercepts the gesture; onTouchEvent stays the empty default, so
                        // the items underneath do not handle it.
                        return when {
                            isLeft -> e.x <= viewWidth
                            isRight -> e.x >= width - viewWidth - dpToPx(14f)
                            else -> false
                        }
                    }
                    return false
                }
            }
        )
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        // Cleared before any early return, so frames that pin nothing also disable interception.
        isLeft = false
        isRight = false
        val selected = getSelected() ?: return
        val header = getHeaderViewForItem(selected, parent) ?: return
        val firstVisible = (parent.layoutManager as LinearLayoutManager?)?.findFirstVisibleItemPosition()
            ?: return
        val lastVisible = (parent.layoutManager as LinearLayoutManager?)?.findLastVisibleItemPosition()
            ?: return
        val firstCompletelyVisible =
            (parent.layoutManager as LinearLayoutManager?)?.findFirstCompletelyVisibleItemPosition() ?: return
        val lastCompletelyVisible =
            (parent.layoutManager as LinearLayoutManager?)?.findLastCompletelyVisibleItemPosition() ?: return
        // Left when the selection is before the first visible item, or is that item but clipped:
        // first visible 5, first complete 6 and selected 5 pins left.
        if (firstVisible > selected || (firstVisible == selected && firstVisible != firstCompletelyVisible)) {
            drawLeft(c, header, parent.paddingLeft)
            isLeft = true
        } else if (selected > ITEM_IN_VIEW - 1 && (lastVisible < selected || (lastVisible == selected && lastVisible != lastCompletelyVisible))) {
            drawRight(c, header, parent)
            isRight = true
        }
    }

    /**
     * Returns the cached header view for the given position, or creates, binds and lays out a new one.
     */
    private fun getHeaderViewForItem(itemPosition: Int, parent: RecyclerView): View? {
        if (parent.adapter == null) {
            return null
        }
        if (itemPosition == RecyclerView.NO_POSITION) {
            return null
        }
        val headerPosition = itemPosition
        val layoutResId = parent.adapter?.getItemViewType(headerPosition) ?: return null
        // A hit needs the same position and view type, and it returns before the shaders below are
        // rebuilt.
        if (currentHeader?.first == itemPosition && currentHeader?.second?.itemViewType == layoutResId) {
            return currentHeader?.second?.itemView
        }
        // The holder is created and bound directly and is never added to the RecyclerView; the
        // draw methods paint its view by hand.
        val viewHolder = parent.adapter?.createViewHolder(parent, layoutResId)
        if (viewHolder != null) {
            parent.adapter?.onBindViewHolder(
                viewHolder,
                headerPosition
            )
            fixLayoutSize(parent, viewHolder.itemView)
            currentHeader = Pair(itemPosition, viewHolder)
        }
        // Alpha fades 55, 35, 3 across 4dp; the right gradient runs from shadowSize back to 0, so
        // both shadows are darkest against the header.
        val shadowLeftGradient = LinearGradient(
            0f,
            0f,
            4f * Resources.getSystem().displayMetrics.density,
            0f,
            intArrayOf(Color.argb(55, 0, 0, 0), Color.argb(35, 0, 0, 0), Color.argb(3, 0, 0, 0)),
            floatArrayOf(0f, .5f, 1f),
            Shader.TileMode.CLAMP
        )
        shadowSize = 4f * Resources.getSystem().displayMetrics.density
        val shadowRightGradient = LinearGradient(
            shadowSize,
            0f,
            0f,
            0f,
            intArrayOf(Color.argb(55, 0, 0, 0), Color.argb(35, 0, 0, 0), Color.argb(3, 0, 0, 0)),
            floatArrayOf(0f, .5f, 1f),
            Shader.TileMode.CLAMP
        )
        shadowLeftPaint.shader = shadowLeftGradient
        shadowRightPaint.shader = shadowRightGradient
        paddingPaint.color = parent.context.getColorFromResource(R.color.bottom_navigation_background)
        return viewHolder?.itemView
    }

    private fun drawLeft(c: Canvas, header: View, paddingLeft: Int) {
        c.save()
        c.translate(0f, 0f)
        c.drawRect(0f, 0f, paddingLeft.toFloat(), header.bottom.toFloat(), paddingPaint)
        c.translate(paddingLeft.toFloat(), 0f)
        header.draw(c)
        if (shadowSize > 0) {
            // Right and top are the width and 0 here, so the shadow begins at the header's right
            // edge.
            val shadowTranslateX = header.right.toFloat()
            val shadowTranslateY = header.top.toFloat()
            c.translate(shadowTranslateX, shadowTranslateY)
            c.drawRect(0f, 0f, shadowSize, header.bottom.toFloat(), shadowLeftPaint)
        }
        c.restore()
    }

    private fun drawRight(c: Canvas, header: View, parent: RecyclerView) {
        c.save()
        // If dpToPx(20f) is 60 on a 1080px display, itemWidth is (1080 - 60) / 4 = 255, on the
        // same base the touch listener uses.
        val itemWidth = (Resources.getSystem().displayMetrics.widthPixels - dpToPx(20f)) / ITEM_IN_VIEW
        val translateX = parent.width.toFloat() - itemWidth.toFloat() - dpToPx(10f)
        val translateY = parent.paddingTop.toFloat()
        c.translate(translateX, translateY)
        header.draw(c)
        c.translate(itemWidth.toFloat(), 0f)
        c.drawRect(0f, 0f, parent.paddingRight.toFloat(), header.bottom.toFloat(), paddingPaint)
        if (shadowSize > 0) {
            // Steps back by itemWidth plus shadowSize so the shadow ends at the header's left
            // edge.
            c.translate(-shadowSize - itemWidth.toFloat(), parent.paddingTop.toFloat())
            c.drawRect(0f, header.top.toFloat(), shadowSize, header.bottom.toFloat(), shadowRightPaint)
        }
        c.restore()
    }

    private fun fixLayoutSize(parent: ViewGroup, view: View) {
        // Specs for parent (RecyclerView)
        val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.UNSPECIFIED)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.EXACTLY)

        // Specs for children (headers)
        val childWidthSpec: Int = ViewGroup.getChildMeasureSpec(
            widthSpec,
            parent.paddingLeft + parent.paddingRight,
            view.getLayoutParams().width
        )
        val childHeightSpec: Int = ViewGroup.getChildMeasureSpec(
            heightSpec,
            parent.paddingTop + parent.paddingBottom,
            view.getLayoutParams().height
        )
        view.measure(childWidthSpec, childHeightSpec)
        // Laying out at the origin makes left and top 0, which the draw code and touch zones rely
        // on.
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }
}
