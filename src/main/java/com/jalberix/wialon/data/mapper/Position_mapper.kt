/*
 * Copies each domain Position into a PositionData field by field, keeping the collection's
 * iteration order.
 */
package com.jalberix.wialon.data.mapper

import com.jalberix.wialon.data.model.PositionData
import com.jalberix.wialon.domain.entities.Position

/**
 * Positions as the remote sources take them.
 */
fun Collection<Position>.toDomain(): List<PositionData> = map {
    PositionData(it.latitude, it.longitude, it.altitude, it.speed, it.course, it.satellitesCount, it.time, it.flag)
}
