/*
 * The zoom arrives as an Int, unlike the Float zoom reported for camera changes.
 */
package com.jalberix.wialon.presentation.map.base

/**
 * Told about a long press on the map, with the pressed point and the zoom level to use for it.
 */
interface OnMapLongClickListener {
    fun onMapLongClick(lat: Double, lon: Double, z: Int)
}
