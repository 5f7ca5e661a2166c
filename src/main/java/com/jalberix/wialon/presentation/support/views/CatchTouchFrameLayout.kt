/*
 * Touch events that reach onInterceptTouchEvent go to the single listener set by
 * registerMapFrameLayoutListener. They are never intercepted, so the children still receive them.
 */
package com.jalberix.wialon.presentation.support.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * FrameLayout for catching touch events before its children handle them.
 */
class CatchTouchFrameLayout : FrameLayout {

    interface CatchTouchFrameLayoutListener {
        fun onTouch(ev: MotionEvent)
    }

    private var mCatchTouchFrameLayoutListener: CatchTouchFrameLayoutListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    /**
     * Registering replaces any earlier listener; only one is kept.
     */
    fun registerMapFrameLayoutListener(catchTouchFrameLayoutListener: CatchTouchFrameLayoutListener) {
        mCatchTouchFrameLayoutListener = catchTouchFrameLayoutListener
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        mCatchTouchFrameLayoutListener?.onTouch(ev)
        // Returning false leaves dispatch to the children intact, so the listener can only observe
        // an event and cannot consume it.
        return false
    }

}
