/*
 * Stand-in for the app's own VTM map-view fork (not served): the VTM map of a [TextureMapView]. VTM's own Map keeps
 * the layers, the position, the viewport and the events; frames run on the view's thread without OpenGL, so
 * animations and map events go on but nothing is drawn.
 */
package com.jalberix.vtm

import org.oscim.map.Map
import org.oscim.renderer.MapRenderer
import kotlin.math.pow

/** The VTM [Map] of [view]: its size is the view's, its frames are posted to the view. */
class AndroidMap(private val view: TextureMapView) : Map() {

    private var framePending = false

    /** Whether frames run; false while the view is paused. */
    var isRendering = true
        set(value) {
            field = value
            if (value) updateMap(true)
        }

    private val frame = Runnable {
        framePending = false
        if (isRendering) {
            MapRenderer.frametime = System.currentTimeMillis()
            prepareFrame()
        }
    }

    /** Centers the map on [latitude], [longitude] at [zoom] level. */
    fun setCenter(latitude: Double, longitude: Double, zoom: Double) {
        setMapPosition(latitude, longitude, 2.0.pow(zoom))
    }

    override fun updateMap() {
        updateMap(true)
    }

    override fun updateMap(redraw: Boolean) {
        if (!framePending) {
            framePending = true
            view.post(frame)
        }
    }

    override fun render() {
        updateMap(true)
    }

    override fun post(action: Runnable): Boolean = view.post(action)

    override fun postDelayed(action: Runnable, delay: Long): Boolean = view.postDelayed(action, delay)

    override fun getWidth(): Int = view.width

    override fun getHeight(): Int = view.height

    override fun getScreenWidth(): Int = view.resources.displayMetrics.widthPixels

    override fun getScreenHeight(): Int = view.resources.displayMetrics.heightPixels

    override fun beginFrame() {}

    override fun doneFrame(animate: Boolean) {}
}
