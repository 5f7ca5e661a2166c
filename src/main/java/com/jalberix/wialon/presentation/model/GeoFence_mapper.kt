/*
 * Copies geofence fields one for one between the domain entity and the presentation model, the
 * visibility flag included, so a round trip keeps every field value.
 */
package com.jalberix.wialon.presentation.model

import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity

fun GeoFenceDomainEntity.toPresentation(): GeoFenceWithVisibleState =
    GeoFenceWithVisibleState(
        name = name,
        id = id,
        resourceId = resourceId,
        icon = icon,
        description = description,
        type = type,
        minX = minX,
        minY = minY,
        maxX = maxX,
        maxY = maxY,
        centerX = centerX,
        centerY = centerY,
        isVisible = isVisible
    )

fun List<GeoFenceDomainEntity>.toPresentation(): List<GeoFenceWithVisibleState> = map { it.toPresentation() }

/**
 * Gives the same result as toPresentation; both map each entity through the single-item mapper.
 */
fun List<GeoFenceDomainEntity>.toPresentationModel(): List<GeoFenceWithVisibleState> = toPresentation()

/**
 * Named arguments keep the fields from mixing, because the two constructors take them in different
 * orders.
 */
fun GeoFenceWithVisibleState.toDomain(): GeoFenceDomainEntity =
    GeoFenceDomainEntity(
        id = id,
        resourceId = resourceId,
        name = name,
        icon = icon,
        description = description,
        type = type,
        minX = minX,
        minY = minY,
        maxX = maxX,
        maxY = maxY,
        centerX = centerX,
        centerY = centerY,
        isVisible = isVisible
    )
