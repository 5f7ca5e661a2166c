/*
 * Turns VTM gestures into the controller's map click callbacks. Taps are left unconsumed, while
 * long presses are consumed.
 */
package com.jalberix.wialon.presentation.map.base.vtm

import org.oscim.event.Gesture
import org.oscim.event.GestureListener
import org.oscim.event.MotionEvent
import org.oscim.layers.Layer
import org.oscim.map.Map

/**
 * Passes taps and long presses on the VTM map to the click listeners of [controller]; a long press
 * reports the pressed point and the current zoom level.
 */
class VtmClickLayer(private val controller: VtmMapController, map: Map) : Layer(map), GestureListener {

    override fun onGesture(g: Gesture, e: MotionEvent): Boolean {
        return when (g) {
            is Gesture.Tap -> {
                controller.onMapClickListener?.onMapClick()
                false
            }
            is Gesture.LongPress -> {
                // Converts the screen pixel of the touch into a geographic point in the current
                // viewport.
                val point = mMap.viewport().fromScreenPoint(e.x, e.y)
                // The zoom is truncated, so 12.8 is reported as 12.
                controller.onMapLongClickListener?.onMapLongClick(point.latitude, point.longitude, controller.getZoom().toInt())
                true
            }
            else -> false
        }
    }
}
