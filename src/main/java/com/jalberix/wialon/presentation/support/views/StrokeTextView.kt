/*
 * TextView that draws its text twice to outline it. The first pass draws a white stroke, 1.5 dp
 * wide with mitred corners, and the second fills the text in the view's own colours on top. The
 * original colour list is saved before the outline pass and restored before the fill pass.
 */
package com.jalberix.wialon.presentation.support.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.TextView
import com.jalberix.wialon.presentation.support.dpToPx

class StrokeTextView : TextView {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun  init() {

    }
    override fun onDraw(canvas: Canvas?) {
        val textColor = textColors
        val paint = paint
        paint.style = Paint.Style.STROKE
        paint.strokeJoin = Paint.Join.MITER
        // A miter limit of 10 allows long pointed joins before Paint bevels them.
        paint.strokeMiter = 10f
        setTextColor(Color.WHITE)
        paint.strokeWidth = 1.5f.dpToPx().toFloat()
        super.onDraw(canvas)
        paint.style = Paint.Style.FILL
        setTextColor(textColor)
        // The second pass fills over the stroke's inner half, so only the outer part of the white
        // outline stays visible.
        super.onDraw(canvas)
    }
}
