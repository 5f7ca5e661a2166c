/*
 * Takes no arguments; it reports only that the map is ready.
 */
package com.jalberix.wialon.presentation.map.base

/**
 * Told once the map has been created and can take markers and camera moves.
 */
interface OnMapReadyListener {
    fun onMapReady()
}
