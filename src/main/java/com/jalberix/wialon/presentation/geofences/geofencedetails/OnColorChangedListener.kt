/*
 * The colour arrives as an Int, the packed ARGB form that Android uses for colours.
 */
package com.jalberix.wialon.presentation.geofences.geofencedetails

/**
 * Told when another colour is picked in the colour selector.
 */
interface OnColorChangedListener {
    fun colorChanged(color: Int)
}
