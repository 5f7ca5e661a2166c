/*
 * A ViewPager in which user swiping can be turned off and the saved page state can be ignored when
 * the view is restored.
 */
package com.jalberix.wialon.presentation.support.views

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class SwipeViewPager : ViewPager {

    /**
     * This starts as false, so by default the pager neither handles nor intercepts touches, and
     * pages change only from code.
     */
    var swipePageChangeEnabled = false
    var isEnableRestoreState = true

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false from both touch methods lets touches reach the child and parent views,
        // and the pager never starts a drag.
        return if (swipePageChangeEnabled) super.onTouchEvent(event) else false
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (swipePageChangeEnabled) super.onInterceptTouchEvent(event) else false
    }

    // Saved state is dropped when restoring is disabled
    override fun onRestoreInstanceState(state: Parcelable?) {
        super.onRestoreInstanceState(if (isEnableRestoreState) state else null)
    }

}
