/*
 * Carries no position: only the fact that a tap happened is reported.
 */
package com.jalberix.wialon.presentation.map.base

/**
 * Told about a tap on the map outside any marker.
 */
interface OnMapClickListener {
    fun onMapClick()
}
