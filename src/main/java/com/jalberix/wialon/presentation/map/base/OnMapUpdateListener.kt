/*
 * Takes no arguments, so it reports only that the area changed, not the new bounds.
 */
package com.jalberix.wialon.presentation.map.base

/**
 * Told when the visible map area has changed, so that markers can be re-clustered.
 */
interface OnMapUpdateListener {
    fun onMapUpdate()
}
