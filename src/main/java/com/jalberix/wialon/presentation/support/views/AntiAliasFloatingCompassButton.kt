/*
 * A floating action button that draws the compass drawable as a bitmap rotated by rotate. init
 * renders the drawable once into sourceBitmap at its intrinsic size. Each rotate call derives a
 * new rotated bitmap from that source. onMeasure and onDraw size and paint the view from the
 * rotated bitmap, so rotate must run before the first measure.
 */
package com.jalberix.wialon.presentation.support.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.jalberix.wialon.R

class AntiAliasFloatingCompassButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FloatingActionButton(context, attrs, defStyleAttr) {

    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mMatrix = Matrix()
    private val mRotation = 5f

    private lateinit var sourceBitmap: Bitmap
    private var mRotatedBitmap: Bitmap? = null

    init {
        init()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(mRotatedBitmap!!.width, mRotatedBitmap!!.height)

    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.drawBitmap(mRotatedBitmap!!, 0f, 0f, mPaint)
    }

    private fun init() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        val drawable = ContextCompat.getDrawable(context, R.drawable.ic_btn_compass)!!
        sourceBitmap =
            Bitmap.createBitmap(
                drawable.intrinsicWidth,
                drawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )
        val canvas = Canvas(sourceBitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
    }

    fun rotate(angle: Float) {
        // postRotate adds to the matrix's existing rotation, so angles accumulate: rotate(30f)
        // then rotate(15f) leaves the icon at 45 degrees about the bitmap centre.
        mMatrix.postRotate(angle, sourceBitmap.width / 2f, sourceBitmap.height / 2f)
        // The result is the bounding box of the rotated source, so it grows for angles that are
        // not right angles; a 100x100 source at 45 degrees becomes about 142x142, which onMeasure
        // then reports.
        mRotatedBitmap =
            Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.width, sourceBitmap.height, mMatrix, true)
        invalidate()
    }

}
