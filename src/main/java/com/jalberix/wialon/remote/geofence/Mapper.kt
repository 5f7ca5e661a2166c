/*
 * Maps the remote geofence and group models to the data layer's types field by field. The bound
 * fields become null when a zone has no bounds, and the list mappers keep the order of their
 * input.
 */
package com.jalberix.wialon.remote.geofence

import com.jalberix.wialon.data.repository.geofence.GeoFenceData
import com.jalberix.wialon.data.repository.geofence.GeoFencesGroupData
import com.jalberix.wialon.remote.model.GeoFence
import com.jalberix.wialon.remote.model.GeoFencesGroup

fun GeoFence.toData() = GeoFenceData(
    geoFenceId = id,
    resourceId = resourceId,
    name = name,
    description = description,
    type = type,
    wParam = wParam,
    flags = flags,
    color = color,
    minVisibleZoom = minVisibleZoom,
    maxVisibleZoom = maxVisibleZoom,
    iconUrl = iconUrl,
    minX = bounds?.minX,
    minY = bounds?.minY,
    maxX = bounds?.maxX,
    maxY = bounds?.maxY,
    centerX = bounds?.centerX,
    centerY = bounds?.centerY
)

fun List<GeoFence>.toData(): List<GeoFenceData> = map { it.toData() }

fun GeoFencesGroup.toData() = GeoFencesGroupData(
    geoFencesGroupId = id,
    resourceId = resourceId,
    name = name,
    description = description,
    geoFencesIds = geoFencesIds
)

/**
 * A second List.toData here would have the same erased JVM signature as the one above, so this
 * mapper carries its own name.
 */
fun List<GeoFencesGroup>.toGeoFencesGroupData(): List<GeoFencesGroupData> = map { it.toData() }
