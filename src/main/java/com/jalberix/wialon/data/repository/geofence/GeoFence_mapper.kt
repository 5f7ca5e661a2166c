/*
 * Converts cached geofence and group data into domain entities and fills a missing name with an
 * empty string. Icons get "?sid=" plus the session id appended, so "a.png" with session "abc"
 * becomes "a.png?sid=abc", and a missing icon stays null.
 */
package com.jalberix.wialon.data.repository.geofence

import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup

/**
 * Icon addresses carry the session id, as for units.
 */
fun GeoFenceData.toDomain(sid: String): GeoFenceDomainEntity = GeoFenceDomainEntity(
    id = geoFenceId,
    resourceId = resourceId,
    name = name ?: "",
    icon = iconUrl?.let { "$it?sid=$sid" },
    description = description,
    type = type,
    minX = minX,
    minY = minY,
    maxX = maxX,
    maxY = maxY,
    centerX = centerX,
    centerY = centerY
)

/**
 * Passes the same session id to every geofence, so all icons carry it.
 */
fun Collection<GeoFenceData>.toDomain(sid: String): List<GeoFenceDomainEntity> = map { it.toDomain(sid) }

/**
 * The group's geofence id list becomes the domain zones.
 */
fun GeoFencesGroupData.toDomainGroup(): GeoFencesGroup = GeoFencesGroup(
    id = geoFencesGroupId,
    resourceId = resourceId,
    name = name ?: "",
    description = description,
    zones = geoFencesIds
)

fun Collection<GeoFencesGroupData>.toDomainGroups(): List<GeoFencesGroup> = map { it.toDomainGroup() }
