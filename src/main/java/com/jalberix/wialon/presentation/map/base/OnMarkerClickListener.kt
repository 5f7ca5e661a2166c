/*
 * Three overloads with empty default bodies let a listener override only the tap kinds it
 * receives. The nullable parameters allow a tap to arrive without data.
 */
package com.jalberix.wialon.presentation.map.base

import com.jalberix.wialon.presentation.map.base.clustering.Cluster
import com.jalberix.wialon.presentation.map.base.entities.UnitMarker

/**
 * Told about marker taps. Maps pass the marker's tag to [onMarkerClick] with Any; clustering passes
 * the tapped cluster or single unit marker. Each method does nothing unless overridden.
 */
interface OnMarkerClickListener {
    fun onMarkerClick(data: Any?) {}

    fun onMarkerClick(item: UnitMarker?) {}

    fun onMarkerClick(cluster: Cluster<UnitMarker>?) {}
}
