/*
 * Takes no arguments, so it reports only that a gesture moved the map.
 */
package com.jalberix.wialon.presentation.map.base

/**
 * Told when the user moves the map by a gesture, as opposed to a programmatic camera move.
 */
interface OnMapMovedByGestureListener {
    fun onMapMovedByGesture()
}
