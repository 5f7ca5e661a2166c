/*
 * Builds map marker bitmaps: a filled circle with a white ring, labelled with the item count, for
 * a cluster, and a unit icon for a single item. The ring and the bundled unit drawables are
 * rendered once at construction and reused. Item icons come either from the item's URL through
 * Glide or from the bundled moving and stopped drawables, chosen by isUseIcon. Both routes go
 * through prepareBitmap, which can rotate the icon and add a highlight disc and a direction arrow.
 */
package com.jalberix.wialon.presentation.map.base.clustering

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Typeface

import androidx.core.content.ContextCompat

import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.map.base.entities.UnitMarker
import com.jalberix.wialon.presentation.support.GlideApp
import com.jalberix.wialon.presentation.support.GlideUrlWithSid
import com.jalberix.wialon.presentation.support.dpToPx
import com.jalberix.wialon.presentation.support.toStringWithLocale

class ClusterIconGenerator<T : ClusterItem>(private val context: Context) : IconGenerator<T> {

    /**
     * When true, item icons are loaded from each item's iconUrl; when false, the bundled moving or
     * stopped drawable is used.
     */
    override var isUseIcon: Boolean = false

    private val mapUnitMotion = getBitmap(R.drawable.ic_unit_navigation)
    private val mapUnitStop = getBitmap(R.drawable.ic_unit_stop)
    private val mapArrowMovement = getBitmap(R.drawable.ic_arrow_direction)

    private val clusterCircle = Bitmap.createBitmap(44f.dpToPx(), 44f.dpToPx(), Bitmap.Config.ARGB_8888)
    private val clusterPaint: Paint

    init {
        clusterCircle.eraseColor(Color.TRANSPARENT)
        val clickCircleCanvas = Canvas(clusterCircle)
        // At density 2 the bitmap is 88 px, w2 is 44 and r2 is 40, so the 4 px stroke centred on
        // r2 spans 38 to 42 px and stays inside the bitmap.
        val w2 = 44f.dpToPx().shr(1)
        val r2 = w2 - 2f.dpToPx()
        val clickCircleFillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        clickCircleFillPaint.color = ContextCompat.getColor(context, R.color.colorPrimary)
        clickCircleFillPaint.style = Paint.Style.FILL
        clickCircleFillPaint.isFilterBitmap = true
        clickCircleCanvas.drawCircle(w2.toFloat(), w2.toFloat(), r2.toFloat(), clickCircleFillPaint)
        // The same paint draws the white outline after the fill, so the ring sits on top of the
        // circle's edge.
        clickCircleFillPaint.color = Color.WHITE
        clickCircleFillPaint.strokeWidth = 2f.dpToPx().toFloat()
        clickCircleFillPaint.style = Paint.Style.STROKE
        clickCircleFillPaint.isAntiAlias = true
        clickCircleCanvas.drawCircle(w2.toFloat(), w2.toFloat(), r2.toFloat(), clickCircleFillPaint)

        clusterPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        clusterPaint.color = Color.WHITE
        clusterPaint.style = Paint.Style.FILL
        clusterPaint.textSize = 16f.dpToPx().toFloat()
        clusterPaint.typeface = Typeface.DEFAULT
    }

    override fun getClusterIcon(cluster: Cluster<T>): Bitmap {
        val aCircleBmp = Bitmap.createBitmap(clusterCircle)
        val aCanvas = Canvas(aCircleBmp)
        val text = cluster.items.size.toStringWithLocale()
        val textWidth = clusterPaint.measureText(text)
        // The text is centred horizontally by its measured width. The baseline sits a quarter of
        // the text size below centre: an 88 px canvas with 32 px text gives (88 + 16) / 2 = 52.
        aCanvas.drawText(text,
                (aCanvas.width.toFloat() - textWidth) * 0.5f,
                (aCanvas.height.toFloat() + 16f.dpToPx() / 2) * 0.5f,
                clusterPaint)
        return aCircleBmp
    }

    override fun getClusterItemIcon(clusterItem: T): Bitmap {
        // Items that are not a UnitMarker keep these defaults: course 0, no arrow, no highlight
        // and no rotation.
        var course = 0
        var showDirection = false
        var isNeedHighlight = false
        var isNeedRotate = false
        if (clusterItem is UnitMarker) {
            course = clusterItem.course ?: 0
            showDirection = clusterItem.showDirection
            isNeedHighlight = clusterItem.isActive
            isNeedRotate = clusterItem.rotateIcon
        }
        val iconUrl = clusterItem.iconUrl
        // This is the part before "?sid=", or the whole URL when that marker is absent; it is null
        // when iconUrl is null.
        val baseUrl = iconUrl?.split("?sid=")?.get(0)
        // The icon URL is split on "?sid=" so the session id travels separately to
        // GlideUrlWithSid; a non-null URL without that marker gives a null sid.
        val sid = iconUrl?.split("?sid=")?.getOrNull(1)

        return if (isUseIcon) {
            try {
                // submit().get() blocks the calling thread until Glide delivers a 30 dp bitmap.
                // Any failure falls to the catch and returns the default car drawable without
                // rotation or highlight.
                val bitmap: Bitmap =
                    GlideApp
                        .with(context)
                        .asBitmap()
                        .load(GlideUrlWithSid(baseUrl ?: "", sid ?: ""))
                        .override(30f.dpToPx(), 30f.dpToPx())
                        .placeholder(R.drawable.ic_car_default)
                        .fitCenter()
                        .submit(30f.dpToPx(), 30f.dpToPx())
                        .get()
                prepareBitmap(
                    bitmap,
                    mapArrowMovement,
                    course,
                    showDirection,
                    45f.dpToPx(),
                    isNeedHighlight,
                    isNeedRotate
                )
            } catch (e: Exception) {
                getBitmap(R.drawable.ic_car_default)
            }
        } else {
            val localIcon: Bitmap
            // A moving unit gets the navigation drawable turned to its course. Every other item
            // gets the stop drawable at course 0, and the arrow is never shown on this path.
            if (clusterItem is UnitMarker && clusterItem.isMoving) {
                localIcon = mapUnitMotion
                course = clusterItem.course ?: 0
            } else {
                localIcon = mapUnitStop
                course = 0
            }
            prepareBitmap(
                localIcon,
                localIcon,
                course,
                false,
                45f.dpToPx(),
                isNeedHighlight,
                true
            )
        }
    }

    /**
     * Rasterises a drawable at its intrinsic size; the !! throws if the resource cannot be loaded.
     */
    private fun getBitmap(drawableRes: Int): Bitmap {
        val drawable = ContextCompat.getDrawable(context, drawableRes)
        val canvas = Canvas()
        val bitmap = Bitmap.createBitmap(drawable!!.intrinsicWidth,
                drawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888)
        canvas.setBitmap(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * Builds a square marker icSize wide, grown by the arrow's height when showDirection is set so
     * the arrow fits around the icon. The icon is centred and optionally rotated, then the disc
     * and arrow are layered on a second bitmap.
     */
    private fun prepareBitmap(srcBmp: Bitmap,
                              directionBtm: Bitmap,
                              angle: Int,
                              showDirection: Boolean,
                              icSize: Int,
                              isActive: Boolean,
                              needRotate: Boolean): Bitmap {
        var iconSize = icSize
        val width = srcBmp.width
        val height = srcBmp.height
        var directionHeight = 0
        if (showDirection) {
            directionHeight = directionBtm.height
            iconSize += directionHeight
        }
        val bmpMarker = Bitmap.createBitmap(iconSize, iconSize, srcBmp.config)
        var rotatedIcon = srcBmp
        if (needRotate) {
            val matrix = Matrix()
            matrix.postRotate(angle.toFloat())
            // A matrix rotation enlarges the bitmap to the rotated bounds, so the centring below
            // uses rotatedIcon's size rather than srcBmp's.
            rotatedIcon = Bitmap.createBitmap(srcBmp, 0, 0, width, height, matrix, true)
        }
        val canvas = Canvas(bmpMarker)
        canvas.drawColor(Color.TRANSPARENT)
        canvas.drawBitmap(rotatedIcon,
                (iconSize / 2 - rotatedIcon.width / 2).toFloat(),
                (iconSize / 2 - rotatedIcon.height / 2).toFloat(),
                null)
        // Markers that are neither highlighted nor showing an arrow return here without the second
        // bitmap.
        if (!isActive && !showDirection) {
            return bmpMarker
        }
        val margin = 5f.dpToPx()
        val wBmp = if (bmpMarker.height > bmpMarker.width) bmpMarker.height else bmpMarker.width
        val wBg = Bitmap.createBitmap(iconSize, iconSize, bmpMarker.config)
        val oneCanvas = Canvas(wBg)

        val w2 = oneCanvas.width / 2
        val h2 = oneCanvas.height / 2
        if (isActive) {
            val p = Paint()
            p.color = ContextCompat.getColor(context, R.color.colorPrimary)
            // Alpha 77 of 255 is about 30 % opacity. The radius leaves out the arrow band, so the
            // disc covers only the 45 dp icon area.
            p.alpha = 77
            p.isAntiAlias = true
            oneCanvas.drawCircle(w2.toFloat(), h2.toFloat(), (iconSize - directionHeight) / 2f, p)
        }
        oneCanvas.drawBitmap(bmpMarker, (w2 - wBmp / 2).toFloat(), (h2 - wBmp / 2).toFloat(), null)
        if (showDirection) {
            // place the direction arrow on a circle around the icon, pointing along the course
            val r = ((oneCanvas.height / 2 - (directionHeight / 2)) + margin).toDouble()
            // Course 0 means up, but angle 0 in cos and sin points right, so 90 is subtracted.
            // Because y grows downward, course 0 gives (w2, h2 - r) at the top and course 90 gives
            // (w2 + r, h2) at the right.
            val fixAngle = angle - 90
            val x = (w2 + (r * Math.cos(fixAngle.toDouble() * Math.PI / 180))).toFloat()
            val y = (h2 + (r * Math.sin(fixAngle.toDouble() * Math.PI / 180))).toFloat()
            // Rotating around (x, y) turns the arrow in place. The arrow is the last thing drawn,
            // so the rotated canvas affects nothing else.
            oneCanvas.rotate(angle.toFloat(), x, y)
            oneCanvas.drawBitmap(directionBtm, x - directionHeight / 2, y - directionHeight / 2, null)
        }
        return wBg
    }

    /**
     * Uses the same matrix rotation as prepareBitmap, on its own; the result grows to the rotated
     * bounds.
     */
    fun rotateBitmap(srcBmp: Bitmap, angle: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle)
        return Bitmap.createBitmap(srcBmp, 0, 0, srcBmp.width, srcBmp.height, matrix, true)
    }
}
