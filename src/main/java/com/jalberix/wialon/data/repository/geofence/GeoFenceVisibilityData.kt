/*
 * Pairs a geofence with a mutable shown flag; updateVisibility just overwrites isVisible.
 */
package com.jalberix.wialon.data.repository.geofence

/**
 * Whether a cached geofence is shown on the map.
 */
class GeoFenceVisibilityData(val geoFenceData: GeoFenceData, var isVisible: Boolean) {
    fun updateVisibility(isVisible: Boolean) {
        this.isVisible = isVisible
    }
}
