/*
 * Draws a geofence preview: a translucent disc with an opaque outline, plus a small ring marking
 * its centre, and reports that geometry to callers. onDraw and the three public getters all share
 * one centre, the middle of the width and of the height less bottom padding, along with
 * circleRadius. setColor rewrites the two colour fields, and the paint getters read them again on
 * every draw.
 */
package com.jalberix.wialon.presentation.geofences.geofencedetails

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Region
import android.os.Build
import android.util.AttributeSet
import android.view.View
import com.jalberix.wialon.presentation.support.dpToPx
import kotlin.math.min

class CircleGeoFence @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

	private var fillColor = -2136881923
	private var strokeColor = -6175491
	private val strokeWidth = dpToPx(2f)
	private val circleGap = dpToPx(2f)
	private val path = Path()

	/**
	 * Pixel radius, half of 180dp by default; setting it does not call invalidate.
	 */
	var circleRadius = dpToPx(180f) / 2f

	private fun setFillColor(value: Int) {
		// The 0x80ffffff mask keeps the RGB and only the top alpha bit, so an opaque 0xFF2196F3
		// becomes the half-transparent 0x802196F3; the stroke instead forces alpha to 0xFF.
		fillColor = 0x80ffffff.toInt() and value
		strokeColor = value or 0xff000000.toInt()
		invalidate()
	}

	override fun onDraw(canvas: Canvas?) {
		val w = width
		val h = height - paddingBottom

		val cx = w.toFloat() / 2
		val cy = h.toFloat() / 2

		path.rewind()
		path.addCircle(cx, cy, (circleGap - strokeWidth / 2).toFloat(), Path.Direction.CCW)

		// Keep the center marker area out of the large circle's fill
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			canvas?.clipPath(path, Region.Op.DIFFERENCE)
		} else {
			canvas?.clipOutPath(path)
		}

		// The outline is inset by half its width so its outer edge meets circleRadius; the
		// translucent fill is then painted over it.
		canvas?.drawCircle(cx, cy, circleRadius - strokeWidth / 2, stroke)
		canvas?.drawCircle(cx, cy, circleRadius, fill)
		canvas?.drawCircle(cx, cy, circleGap.toFloat(), stroke)
		canvas?.drawCircle(cx, cy, (circleGap - strokeWidth / 2).toFloat(), whiteFill)

	}

	fun getCirclePoint(): PointF {
		val w = width
		val h = height - paddingBottom

		val cx = w.toFloat() / 2 + circleRadius
		val cy = h.toFloat() / 2

		return PointF(cx, cy)
	}

	fun getCenterPoint(): PointF {
		val w = width
		val h = height - paddingBottom

		val cx = w.toFloat() / 2
		val cy = h.toFloat() / 2

		return PointF(cx, cy)
	}

	private val stroke get() = Paint(Paint.ANTI_ALIAS_FLAG).apply {
		strokeWidth = this@CircleGeoFence.strokeWidth.toFloat()
		color = strokeColor
		style = Paint.Style.STROKE
	}

	/**
	 * Gap between the circle and the nearer edge: width 400, usable height 500 and radius 180 give
	 * (400 - 360) / 2 = 20; the result is negative if the circle does not fit.
	 */
	fun getMinPadding(): Int = ((min(height - paddingBottom, width) - circleRadius * 2) / 2).toInt()

	private val fill get() = Paint(Paint.ANTI_ALIAS_FLAG).apply {
		color = fillColor
		style = Paint.Style.FILL
	}

	private val whiteFill get() = Paint(Paint.ANTI_ALIAS_FLAG).apply {
		color = Color.WHITE
		style = Paint.Style.FILL
	}

	fun setColor(color: Int) {
		setFillColor(color)
	}
}
