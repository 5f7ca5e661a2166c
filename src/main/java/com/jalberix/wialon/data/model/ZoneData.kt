/*
 * Groups a latitude and longitude with a list of geofence detail records.
 */
package com.jalberix.wialon.data.model

import com.jalberix.wialon.data.repository.gis.GeoFenceDetailsData

data class ZoneData(
    val latitude: Double,
    val longitude: Double,
    val zones: List<GeoFenceDetailsData>
)
