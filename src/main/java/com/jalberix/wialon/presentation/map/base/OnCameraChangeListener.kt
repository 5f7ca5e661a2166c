/*
 * Reports the whole camera state in a single call: centre, zoom and bearing together.
 */
package com.jalberix.wialon.presentation.map.base

/**
 * Told when the map camera moves: the new centre, zoom level and bearing.
 */
interface OnCameraChangeListener {
    fun onCameraChangeListener(lat: Double, lon: Double, zoom: Float, bearing: Float)
}
