/*
 * Turns vertical drags on a RecyclerView into step callbacks. Each time the finger travels more
 * than a third of the view's height from its last reference point, the listener gets onGoDown or
 * onGoUp and the reference point resets. On lift, onEndScroll fires only if such a step happened
 * during the gesture. The list still scrolls normally, because every event is passed on to
 * RecyclerView after this bookkeeping.
 */
package com.jalberix.wialon.presentation.support.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class PushToUpdateRecyclerView : RecyclerView {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    private var hasMove: Boolean = false
    private var mIsTouching: Boolean = false
    private var mIsScrolling: Boolean = false
    private var y: Int = 0
    private var mOnScrollListener: OnScrollListener? = null

    /**
     * No-op defaults let a listener override only the callbacks it needs.
     */
    abstract class OnScrollListener {
        open fun onScrollChanged(recyclerView: PushToUpdateRecyclerView, x: Int, y: Int, oldX: Int, oldY: Int) = Unit

        open fun onEndScroll(recyclerView: PushToUpdateRecyclerView) = Unit

        open fun onGoUp() = Unit

        open fun onGoDown() = Unit
    }

    override fun dispatchTouchEvent(iEv: MotionEvent): Boolean {
        if (isEnabled) {
            processEvent(iEv)
            super.dispatchTouchEvent(iEv)
            // While the view is enabled, the event is reported as handled whatever RecyclerView
            // returns.
            return true
        }
        return super.dispatchTouchEvent(iEv)
    }

    private fun processEvent(iEv: MotionEvent) {
        // Compares the full action value, so secondary-pointer actions and other codes match no
        // branch.
        when (iEv.action) {
            MotionEvent.ACTION_DOWN -> {
                y = iEv.y.toInt()
            }
            MotionEvent.ACTION_MOVE -> {
                mIsTouching = true
                mIsScrolling = true
                // A finger moving up gives a positive mov. For example, with height 900, a down at
                // y 600 and a move to 250 give mov 350 > 300, so onGoDown fires and 250 becomes
                // the new reference.
                val mov = y - iEv.y.toInt()
                val maxMove = height / 3
                val maxUpMove = -height / 3
                if (mov > maxMove) {
                    mOnScrollListener?.let {
                        it.onGoDown()
                        // hasMove is set only when a listener is registered, but the reference
                        // point resets either way.
                        hasMove = true
                    }
                    y = iEv.y.toInt()
                } else if (mov < maxUpMove) {
                    mOnScrollListener?.let {
                        it.onGoUp()
                        hasMove = true
                    }
                    y = iEv.y.toInt()
                }
            }
            MotionEvent.ACTION_UP -> {
                y = iEv.y.toInt()
                if (mIsTouching && mIsScrolling && hasMove) {
                    mOnScrollListener?.onEndScroll(this@PushToUpdateRecyclerView)
                }
                mIsScrolling = false
                // The chained assignment clears all three flags for the next gesture.
                mIsTouching = mIsScrolling
                hasMove = mIsTouching
            }
        }
    }



    fun setOnRvScrollListener(mOnEndScrollListener: OnScrollListener) {
        mOnScrollListener = mOnEndScrollListener
    }

}
