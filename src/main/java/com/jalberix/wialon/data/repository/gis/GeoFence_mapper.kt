/*
 * Converts geofence data in both directions. Server details become the domain geofence, with each
 * point copied. Domain points go back to server points. Geofence names become address entries.
 */
package com.jalberix.wialon.data.repository.gis

import com.jalberix.wialon.data.repository.geofence.GeoFenceData
import com.jalberix.wialon.domain.entities.Address
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.domain.entities.geofences.GeoFencePoint

/**
 * A missing name becomes an empty string, and a null description passes through. The shape fields
 * are assigned in the also block after the domain object is built.
 */
fun GeoFenceDetailsData.toDomain(): GeoFenceDetails = GeoFenceDetails(
    resourceId = resourceId,
    geoFenceId = geoFenceId,
    name = name ?: "",
    color = rgba,
    description = description,
    minVisibleZoom = minVisibleZoom,
    maxVisibleZoom = maxVisibleZoom
).also {
    // Missing points become an empty list here, so the domain geofence gets an empty list rather
    // than null.
    it.points = points?.map { point -> GeoFencePoint(point.x, point.y, point.radius) } ?: emptyList()
    it.type = type
    it.flags = flags
    it.wParam = wParam
}

/**
 * Copies x, y and radius of each point, keeping their order.
 */
fun List<GeoFencePoint>.toDataPoints(): List<GeoFencePointData> = map { GeoFencePointData(it.x, it.y, it.radius) }

/**
 * Geofence names shown in place of an address, with the geofence's colour.
 */
fun List<GeoFenceData>.toAddress(): List<Address> = map { Address(it.name ?: "", it.color) }
