/*
 * A ConstraintLayout that, when constructed, calls _inflate with view_video_full_screen_tab_bar
 * and itself as the parent, and adds no behaviour of its own.
 */
package com.jalberix.wialon.presentation.support.views

import android.content.Context
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.support._inflate

class VideoFullScreenTabBarView : ConstraintLayout {
    /**
     * JvmOverloads generates the one-, two- and three-argument constructors, so both XML inflation
     * and code can create the view.
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        _inflate(this, R.layout.view_video_full_screen_tab_bar, true)
    }
}
