/*
 * Two lookups: getAddress gives a list of Address values for a Position, and resolveAddress gives
 * one string for raw coordinates.
 */
package com.jalberix.wialon.domain.repository

import com.jalberix.wialon.domain.entities.Address
import com.jalberix.wialon.domain.entities.Position

/**
 * Turns coordinates into addresses.
 */
interface GisRepository {

    fun getAddress(position: Position): List<Address>

    fun resolveAddress(latitude: Double, longitude: Double): String
}
