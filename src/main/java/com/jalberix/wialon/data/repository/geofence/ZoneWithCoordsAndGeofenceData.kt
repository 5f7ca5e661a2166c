/*
 * Pairs a latitude and longitude with zone details and an optional domain entity, null by default.
 */
package com.jalberix.wialon.data.repository.geofence

import com.jalberix.wialon.data.repository.gis.GeoFenceDetailsData
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity

data class ZoneWithCoordsAndGeofenceData(
    var lat: Double,
    var lon: Double,
    var zone: GeoFenceDetailsData,
    var geoFenceDomainEntity: GeoFenceDomainEntity? = null
)
