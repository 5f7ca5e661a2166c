/*
 * Draws a translucent white, full-height rectangle for each (start, end) pair in segments, mapping
 * times on the startTime to endTIme timeline linearly onto the view width. drawSegments stores all
 * three values and invalidates, and onDraw draws nothing until startTime is set.
 */
package com.jalberix.wialon.presentation.video.unitvideo.playback

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class SegmentsView : View {

    var segments: List<Pair<Long, Long>>? = null
    var startTime: Long? = null
    var endTIme: Long? = null

    constructor(context: Context?) : super(context!!)
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context!!, attrs, defStyleAttr)

    override fun onDraw(canvas: Canvas) {

        val paint = Paint()
        paint.style = Paint.Style.FILL
        paint.color = Color.parseColor("#66FFFFFF")

        // Only startTime is checked, while drawRectangles force-unwraps endTIme, so both must be
        // set together, as drawSegments does.
        if (startTime == null) {
            return
        }

        drawRectangles(canvas, paint)
    }

    private fun drawRectangles(canvas: Canvas?, paint: Paint) {

        // Example: startTime 1000, endTIme 2000 and width 500 turn segment (1250, 1500) into
        // startX 125 and stopX 250.
        val scale = endTIme!!.minus(startTime!!)

        segments?.forEach { segment ->

            val left = + segment.first.minus(startTime!!)
            val right = segment.second.minus(startTime!!)

            // Multiplying by 1f makes this a Float division, so fractional positions are kept;
            // times outside the range give x values outside 0 to width.
            val startX = left.times(width).times(1f) / scale
            val stopX = right.times(width).times(1f) / scale

            canvas?.drawRect(startX, 0f, stopX, height.toFloat(), paint)

        }

    }

    fun drawSegments(segments: List<Pair<Long, Long>>, startTime: Long, endTime: Long) {
        this.segments = segments
        this.endTIme = endTime
        this.startTime = startTime
        this.invalidate()
    }
}
