/*
 * Start and stop calls bracket the listening, while getLocation() can be read at any time and may
 * return null.
 */
package com.jalberix.wialon.domain.repository

import com.jalberix.wialon.domain.entities.Location

/**
 * The device's own location. While listening, each new fix is announced with Event.LOCATION_UPDATE.
 */
interface LocationRepository {

    /** The last known location, or null while none is known. */
    fun getLocation(): Location?

    fun startListenLocation()

    fun stopListenLocation()
}
