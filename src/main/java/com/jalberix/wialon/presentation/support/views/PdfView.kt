/*
 * Shows a PDF as a vertically paged, zoomable stack of page images. setPdf opens a PdfRenderer and
 * hands it to a private PagerAdapter, which renders each requested page into a bitmap inside a
 * TouchImageView. The pager keeps ViewPager's horizontal paging logic but feeds it touch events
 * with x and y swapped, and a page transformer turns the horizontal slide into a vertical one.
 * onInterceptTouchEvent records the swapped x of each down event in sx, and onTouchEvent compares
 * it with the up position to step one page on a short fling.
 */
package com.jalberix.wialon.presentation.support.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import java.io.File
import java.io.IOException

class PdfView : ViewPager {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    private var pdfRender: PdfRenderer? = null

    fun setPdf(input: ParcelFileDescriptor) {
        // The adapter is dropped before the old renderer is closed, so the pager stops asking a
        // closed renderer for pages.
        if (pdfRender != null) {
            adapter = null
            pdfRender!!.close()
        }
        try {
            // An IOException while opening the document is rethrown unchecked, so callers have no
            // checked exception to handle.
            pdfRender = PdfRenderer(input)
        } catch (e: IOException) {
            throw RuntimeException(e)
        }

        adapter = PdfAdapter(context, pdfRender!!)
    }


    fun setPdf(file: File) {
        try {
            // The descriptor is opened read-only and passed on; the renderer takes ownership of
            // it.
            setPdf(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))
        } catch (e: IOException) {
            throw RuntimeException(e)
        }
    }

    /**
     * PdfRenderer allows only one open page at a time, so the adapter tracks that single page in
     * currentPage and closes it before opening another.
     */
    private class PdfAdapter(private val context: Context, private val renderer: PdfRenderer) : PagerAdapter() {
        private var currentPage: PdfRenderer.Page? = null

        override fun getCount(): Int = renderer.pageCount

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            closeCurrentPage()
            currentPage = renderer.openPage(position)

            // The bitmap has twice the page size in each dimension. For example, a 595×842 page
            // gives a 1190×1684 pixel image.
            val bitmap = Bitmap.createBitmap(
                currentPage!!.width * 2,
                currentPage!!.height * 2,
                Bitmap.Config.ARGB_8888
            )
            // The page stays open after rendering until the next instantiateItem or destroyItem
            // closes it.
            currentPage!!.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)

            val imageView = TouchImageView(context)
            imageView.setImageBitmap(bitmap)

            container.addView(imageView)
            return imageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Closes whichever page is currently open, if any, then removes the page view from the
            // pager.
            closeCurrentPage()
            container.removeView(`object` as View)
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

        private fun closeCurrentPage() {
            try {
                // currentPage is not cleared after closing, so a later close of the same page
                // lands in the catch and is ignored.
                currentPage?.close()
            } catch (e: Exception) {
                // ignore
            }
        }
    }

    private fun init() {
        // The transformer is registered with reverse drawing order, and it replaces the default
        // sideways slide.
        setPageTransformer(true, VerticalPageTransformer())
        overScrollMode = OVER_SCROLL_NEVER
    }

    /**
     * Maps a point between the two axes, scaled to the view's size, and changes the event in
     * place. Applying it twice restores the original: with width 100 and height 200, (10, 50)
     * becomes (25, 20), then (10, 50) again.
     */
    private fun swapXY(ev: MotionEvent): MotionEvent {
        val width = this.width.toFloat()
        val height = this.height.toFloat()
        val newX = ev.y / height * width
        val newY = ev.x / width * height
        ev.setLocation(newX, newY)
        return ev
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val intercepted = super.onInterceptTouchEvent(swapXY(ev))
        // sx is read after the swap, so it holds the down point's vertical position scaled to the
        // view's width.
        if (ev.action and MotionEvent.ACTION_MASK == MotionEvent.ACTION_DOWN) {
            sx = ev.x
        }
        swapXY(ev) // return touch coordinates to original reference frame for any child views
        return intercepted
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (adapter != null) {
            if (currentItem < 0 && currentItem >= adapter!!.count) {
                mStartDragX = 0f
                swapXY(event)
                return super.onTouchEvent(swapXY(event))
            }

            // After this swap event.x is in the same swapped frame as sx, so the comparison below
            // measures vertical travel.
            swapXY(event)
            if (event.action and MotionEvent.ACTION_MASK == MotionEvent.ACTION_UP) {
                mStartDragX = event.x
                // For example, sx 100 and an up at 180 give 80 > 50, so a downward fling moves to
                // the previous page, and the mirrored case moves to the next page. At the first or
                // last page the event falls through to normal handling.
                if (sx < mStartDragX && mStartDragX - sx > SWIPE_X_MIN_THRESHOLD) {
                    if (currentItem > 0) {
                        setCurrentItem(currentItem - 1, true)
                        return true
                    }
                } else if (sx > mStartDragX && sx - mStartDragX > SWIPE_X_MIN_THRESHOLD) {
                    if (currentItem < adapter!!.count - 1) {
                        mStartDragX = 0f
                        setCurrentItem(currentItem + 1, true)
                        return true
                    }
                }
            }
            swapXY(event) // return touch coordinates to original reference frame for any child views
            return super.onTouchEvent(swapXY(event))
        }
        return false
    }

    /**
     * Holds the swapped x of the most recent up event.
     */
    var mStartDragX: Float = 0f
    var sx: Float = 0f
    /**
     * Minimum travel in pixels of swapped x for a fling to count as a page step.
     */
    private val SWIPE_X_MIN_THRESHOLD = 50.0f

    private inner class VerticalPageTransformer : ViewPager.PageTransformer {
        override fun transformPage(view: View, position: Float) {
            if (position < -1) { // [-Infinity,-1)
                view.alpha = 0f
            } else if (position <= 1) { // [-1,1]
                view.alpha = 1f
                // Counteract the default slide transition
                view.translationX = view.width * -position
                // set Y position to swipe in from top
                val yPosition = position * view.height
                view.translationY = yPosition
            } else { // (1,+Infinity]
                view.alpha = 0f
            }
        }
    }
}
