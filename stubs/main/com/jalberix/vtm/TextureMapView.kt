/*
 * Stand-in for the app's own VTM map-view fork (not served): the map view. It owns an [AndroidMap], gives it its
 * size and its touches (as VTM input events and gestures); it draws nothing, as OpenGL does not run here.
 */
package com.jalberix.vtm

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.widget.FrameLayout
import org.oscim.event.Gesture
import org.oscim.event.MotionEvent
import android.view.MotionEvent as AndroidMotionEvent

/** A view holding a VTM map. */
class TextureMapView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val map = AndroidMap(this)
    private val motionEvent = VtmMotionEvent()

    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: AndroidMotionEvent): Boolean =
            map.handleGesture(Gesture.TAP, motionEvent.wrap(e))

        override fun onDoubleTap(e: AndroidMotionEvent): Boolean =
            map.handleGesture(Gesture.DOUBLE_TAP, motionEvent.wrap(e))

        override fun onLongPress(e: AndroidMotionEvent) {
            map.handleGesture(Gesture.LONG_PRESS, motionEvent.wrap(e))
        }
    })

    init {
        // Touches reach the map while the view is clickable; the map controller turns this off to lock the map.
        isClickable = true
    }

    fun map(): AndroidMap = map

    fun onPause() {
        map.isRendering = false
    }

    fun onResume() {
        map.isRendering = true
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w > 0 && h > 0) {
            map.viewport().setViewSize(w, h)
            map.updateMap(true)
        }
    }

    override fun onTouchEvent(event: AndroidMotionEvent): Boolean {
        if (!isClickable) return false
        gestures.onTouchEvent(event)
        map.input.fire(null, motionEvent.wrap(event))
        return true
    }

    /** An Android touch event seen as a VTM [MotionEvent]; a [copy] owns its event and frees it on [recycle]. */
    private class VtmMotionEvent(
        private var event: AndroidMotionEvent? = null,
        private val isCopy: Boolean = false
    ) : MotionEvent() {

        fun wrap(e: AndroidMotionEvent): VtmMotionEvent {
            event = e
            return this
        }

        override fun getTime(): Long = event!!.eventTime

        override fun getAction(): Int = event!!.action

        override fun getX(): Float = event!!.x

        override fun getY(): Float = event!!.y

        override fun getX(idx: Int): Float = event!!.getX(idx)

        override fun getY(idx: Int): Float = event!!.getY(idx)

        override fun getPointerCount(): Int = event!!.pointerCount

        override fun copy(): MotionEvent = VtmMotionEvent(AndroidMotionEvent.obtain(event), true)

        override fun recycle() {
            if (isCopy) event?.recycle()
        }
    }
}
