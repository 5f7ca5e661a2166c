/*
 * Draws a map scale bar whose bar and tick lengths are derived from the registered map's
 * screen-to-geographic conversion. A metric segment sits below the bar and an imperial segment
 * above it. On each draw, the geographic distance across the view's width is measured and a round
 * value is chosen for each unit system from a step table. Each value is doubled until its label
 * fits. The outlined labels, bar and ticks are then painted right-aligned. Nothing is drawn until
 * `registerMap` has supplied a map.
 */
package com.jalberix.wialon.presentation.map.base

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.location.Location
import android.util.AttributeSet
import android.view.View
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.support.dpToPx
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sqrt

class ScaleLine : View {
    /**
     * Every shape is drawn twice with the same geometry: first with the white stroke paint as a
     * halo, then with the black fill paint on top.
     */
    private lateinit var mLineStrokePaint: Paint
    private lateinit var mLinePaint: Paint
    private var mLineWidth = 0f

    private lateinit var mTextStrokePaint: Paint
    private lateinit var mTextPaint: Paint

    /**
     * Density-scaled insets: the X offset keeps everything off the left and right edges, and the Y
     * offset keeps the ticks off the top and bottom edges.
     */
    private var mYOffset = 0f
    private var mXOffset = 0f
    private var mTextSize = 0f
    private var mTextStrokeWidth = 0f

    /**
     * Stays null until `registerMap` is called, and `onDraw` draws nothing while it is null.
     */
    private var map: AppMap? = null

    /**
     * Unit suffixes are read from resources once in `init`, then appended to the formatted
     * numbers.
     */
    private lateinit var mKm: String
    private lateinit var mMeters: String
    private lateinit var mMiles: String
    private lateinit var mFoots: String

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    /**
     * Called from every constructor, so all `lateinit` paints and strings exist before the first
     * `onDraw`; sizes are multiplied by display density so they match across screens.
     */
    private fun init() {
        val metrics = resources.displayMetrics
        mLineWidth = 1.6f * metrics.density
        mTextSize = 12 * metrics.density
        mXOffset = 2 * metrics.density
        mYOffset = 8 * metrics.density
        mKm = resources.getString(R.string.km)
        mMeters = resources.getString(R.string.m)
        mMiles = resources.getString(R.string.mi)
        mFoots = resources.getString(R.string.ft)
        mTextStrokeWidth = dpToPx(1.0f).toFloat()
        mLinePaint = Paint().apply {
            color = Color.parseColor("#FF000000")
            isAntiAlias = true
            strokeWidth = mLineWidth
            style = Paint.Style.FILL
        }
        mLineStrokePaint = Paint().apply {
            color = Color.WHITE
            isAntiAlias = true
            strokeWidth = mLineWidth
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.MITER
            strokeMiter = 10f
        }
        mTextPaint = Paint().apply {
            color = Color.parseColor("#FF000000")
            isAntiAlias = true
            textSize = mTextSize
            style = Paint.Style.FILL
            strokeWidth = mTextStrokeWidth
        }
        mTextStrokePaint = Paint().apply {
            color = Color.WHITE
            isAntiAlias = true
            textSize = mTextSize
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.MITER
            strokeMiter = 10f
            strokeWidth = mTextStrokeWidth
        }
    }

    /**
     * Only stores the reference; the scale appears on the next draw pass of this view.
     */
    fun registerMap(map: AppMap) {
        this.map = map
    }

    override fun onDraw(canvas: Canvas) {
        if (map != null) {
            drawScaleLine(canvas)
        }
    }

    private fun drawScaleLine(canvas: Canvas) {
        // The sample points span the view's width minus the inset on both sides, at mid-height, so
        // their pixel gap is horizontal only.
        val left = mXOffset.toInt()
        val right = (width - mXOffset).toInt()
        val pt1 = Point(left, height / 2)
        val pt2 = Point(right, height / 2)
        // Both lookups go through the nullable map, and the whole drawing is skipped if either
        // conversion yields null.
        val geo1 = map?.fromScreenLocation(pt1.x.toFloat(), pt1.y.toFloat())
        val geo2 = map?.fromScreenLocation(pt2.x.toFloat(), pt2.y.toFloat())
        if (geo1 != null && geo2 != null) {
            val location1 = Location("").apply {
                latitude = geo1.latitude
                longitude = geo1.longitude
            }
            val location2 = Location("").apply {
                latitude = geo2.latitude
                longitude = geo2.longitude
            }
            // The two points share a y value, so this reduces to `right - left`; for example, 296
            // px.
            val pixels = sqrt((pt1.x - pt2.x).toDouble().pow(2.0) + (pt1.y - pt2.y).toDouble().pow(2.0))
            var meters = location1.distanceTo(location2).toDouble()
            // The distance is rounded to whole meters, and feet are derived from that rounded
            // figure.
            meters = Math.round(meters).toDouble()
            var foots = meters * METER_FOOTS
            // Pixels per meter and per foot turn a chosen round distance into an on-screen length.
            val ratioMeters = pixels / meters
            val ratioFoots = pixels / foots
            // Example: with 296 px spanning 750 m, the meter value is 500, giving about 197 px;
            // 2460.63 ft maps to 2000 ft, giving about 241 px.
            var lineValueMeters = getScaleLineValueMeters(meters)
            var lineValueFoots = getScaleLineValueFoots(foots)
            var lineLengthKmMeters = lineValueMeters * ratioMeters
            var lineLengthMilesFoots = lineValueFoots * ratioFoots
            // The horizontal bar is as long as the longer of the two segments, so it covers both
            // ticks; this value is refreshed whenever either segment grows.
            var max = max(lineLengthKmMeters, lineLengthMilesFoots)

            var milesFootsText = scaleLineTextMilesFoots(lineValueFoots)
            var milesFootsRect = Rect()
            mTextStrokePaint.getTextBounds(milesFootsText, 0, milesFootsText.length, milesFootsRect)
            // Lengthen the segment until its label fits above it
            while ((milesFootsRect.width() * 1.1) > lineLengthMilesFoots) {
                // Doubling keeps the value round, and the text is re-measured each pass because a
                // larger value can change its wording or unit.
                lineValueFoots *= 2
                lineLengthMilesFoots = lineValueFoots * ratioFoots
                max = max(lineLengthKmMeters, lineLengthMilesFoots)
                milesFootsText = scaleLineTextMilesFoots(lineValueFoots)
                milesFootsRect = Rect()
                mTextStrokePaint.getTextBounds(milesFootsText, 0, milesFootsText.length, milesFootsRect)
            }
            // Outline first, then fill on top
            canvas.drawText(
                milesFootsText,
                width.toFloat() - mXOffset - milesFootsRect.width(),
                (height / 2 - height / 8).toFloat(),
                mTextStrokePaint
            )
            // Both label calls use the same coordinates; the x position right-aligns the text's
            // measured width to the inset edge, and the baseline at `height/2 - height/8` keeps it
            // above the bar.
            canvas.drawText(
                milesFootsText,
                width.toFloat() - mXOffset - milesFootsRect.width(),
                (height / 2 - height / 8).toFloat(),
                mTextPaint
            )

            // The metric label is fitted the same way, with its baseline at `height/2 + height/3`
            // below the bar; for example, 500 m doubled once becomes 1000 and reads "1 km".
            var kmMetersText = scaleLineTextKmMeters(lineValueMeters)
            var kmMetersRect = Rect()
            mTextStrokePaint.getTextBounds(kmMetersText, 0, kmMetersText.length, kmMetersRect)
            // Lengthen the segment until its label fits below it
            while ((kmMetersRect.width() * 1.1) > lineLengthKmMeters) {
                lineValueMeters *= 2
                lineLengthKmMeters = lineValueMeters * ratioMeters
                max = max(lineLengthKmMeters, lineLengthMilesFoots)
                kmMetersText = scaleLineTextKmMeters(lineValueMeters)
                kmMetersRect = Rect()
                mTextStrokePaint.getTextBounds(kmMetersText, 0, kmMetersText.length, kmMetersRect)
            }
            canvas.drawText(
                kmMetersText,
                width.toFloat() - mXOffset - kmMetersRect.width(),
                (height / 2 + height / 3).toFloat(),
                mTextStrokePaint
            )
            canvas.drawText(
                kmMetersText,
                width.toFloat() - mXOffset - kmMetersRect.width(),
                (height / 2 + height / 3).toFloat(),
                mTextPaint
            )

            // Halo pass: the bar is centered on mid-height with thickness `mLineWidth` and extends
            // left from the inset edge by `max`.
            canvas.drawRect(
                (width - mXOffset - max).toInt().toFloat(), height / 2 - mLineWidth / 2,
                width.toFloat() - mXOffset, height / 2 + mLineWidth / 2, mLineStrokePaint
            )
            // Imperial tick: it sits at the left end of the feet segment and runs from the top
            // inset down to mid-height.
            canvas.drawRect(
                (width - mXOffset - lineLengthMilesFoots).toInt().toFloat(), mYOffset,
                (width - mXOffset - lineLengthMilesFoots).toInt().toFloat() + mLineWidth, (height / 2).toFloat(),
                mLineStrokePaint
            )
            // Metric tick: it sits at the left end of the meter segment and runs from mid-height
            // down to the bottom inset.
            canvas.drawRect(
                (width - mXOffset - lineLengthKmMeters).toInt().toFloat(), (height / 2).toFloat(),
                (width - mXOffset - lineLengthKmMeters).toInt().toFloat() + mLineWidth, height - mYOffset, mLineStrokePaint
            )
            // Fill pass: the same three rectangles are drawn in black, so the white outline shows
            // only around their edges.
            canvas.drawRect(
                (width - mXOffset - max).toInt().toFloat(), height / 2 - mLineWidth / 2,
                width.toFloat() - mXOffset, height / 2 + mLineWidth / 2, mLinePaint
            )
            canvas.drawRect(
                (width - mXOffset - lineLengthMilesFoots).toInt().toFloat(), mYOffset,
                (width - mXOffset - lineLengthMilesFoots).toInt().toFloat() + mLineWidth, (height / 2).toFloat(), mLinePaint
            )
            canvas.drawRect(
                (width - mXOffset - lineLengthKmMeters).toInt().toFloat(), (height / 2).toFloat(),
                (width - mXOffset - lineLengthKmMeters).toInt().toFloat() + mLineWidth, height - mYOffset, mLinePaint
            )
        }
    }

    /**
     * Values of 1000 or more are shown in whole kilometers, for example 2000 as "2 km"; smaller
     * values are shown in meters, for example 500 as "500 m".
     */
    private fun scaleLineTextKmMeters(meters: Int): String =
        if (meters >= KM_METERS) String.format("%.0f ", meters / KM_METERS.toFloat()) + mKm
        else String.format("%.0f ", meters.toFloat()) + mMeters

    /**
     * Values of at least one mile's worth of feet are shown in whole miles, for example 10560 as
     * "2 mi"; smaller values are shown in feet.
     */
    private fun scaleLineTextMilesFoots(foots: Int): String =
        if (foots >= MILE_FOOTS) String.format("%.0f ", foots / MILE_FOOTS.toFloat()) + mMiles
        else String.format("%.0f ", foots.toFloat()) + mFoots

    /**
     * Returns the round step just below the measured span, so the segment is shorter than the
     * view. Example: 2460.63 ft falls in the under-5000 band and yields 2000. Spans of 5 ft or
     * less yield 2, and spans of 10000 miles or more are capped at 10000 miles.
     */
    private fun getScaleLineValueFoots(foots: Double): Int =
        when {
            foots <= 5 -> 2
            foots < 10 -> 5
            foots < 20 -> 10
            foots < 50 -> 20
            foots < 100 -> 50
            foots < 200 -> 100
            foots < 500 -> 200
            foots < 1000 -> 500
            foots < 2000 -> 1000
            foots < MILE_FOOTS -> 2000
            foots < MILE_FOOTS * 2 -> MILE_FOOTS
            foots < MILE_FOOTS * 5 -> MILE_FOOTS * 2
            foots < MILE_FOOTS * 10 -> MILE_FOOTS * 5
            foots < MILE_FOOTS * 20 -> MILE_FOOTS * 10
            foots < MILE_FOOTS * 50 -> MILE_FOOTS * 20
            foots < MILE_FOOTS * 100 -> MILE_FOOTS * 50
            foots < MILE_FOOTS * 200 -> MILE_FOOTS * 100
            foots < MILE_FOOTS * 500 -> MILE_FOOTS * 200
            foots < MILE_FOOTS * 1000 -> MILE_FOOTS * 500
            foots < MILE_FOOTS * 2000 -> MILE_FOOTS * 1000
            foots < MILE_FOOTS * 5000 -> MILE_FOOTS * 2000
            foots < MILE_FOOTS * 10000 -> MILE_FOOTS * 5000
            else -> MILE_FOOTS * 10000
        }

    /**
     * Follows the same step scheme in meters. For example, 750 yields 500 and 1500 yields 1000.
     * Spans of 5 m or less yield 2, and spans from 1000 km upward return 1000 km.
     */
    private fun getScaleLineValueMeters(meters: Double): Int =
        when {
            meters <= 5 -> 2
            meters < 10 -> 5
            meters < 20 -> 10
            meters < 50 -> 20
            meters < 100 -> 50
            meters < 200 -> 100
            meters < 500 -> 200
            meters < KM_METERS -> 500
            meters < KM_METERS * 2 -> KM_METERS
            meters < KM_METERS * 5 -> KM_METERS * 2
            meters < KM_METERS * 10 -> KM_METERS * 5
            meters < KM_METERS * 20 -> KM_METERS * 10
            meters < KM_METERS * 50 -> KM_METERS * 20
            meters < KM_METERS * 100 -> KM_METERS * 50
            meters < KM_METERS * 500 -> KM_METERS * 100
            meters < KM_METERS * 1000 -> KM_METERS * 500
            else -> KM_METERS * 1000
        }


    /**
     * These hold feet per mile, meters per kilometer, and feet per meter; they are used both for
     * unit conversion and as the step boundaries in the tables above.
     */
    companion object {
        private const val MILE_FOOTS = 5280
        private const val KM_METERS = 1000
        private const val METER_FOOTS = 3.28084
    }
}
