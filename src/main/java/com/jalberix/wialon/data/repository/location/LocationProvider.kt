/*
 * Device location source. Updates are pushed to the receiver given to startLocationUpdate until
 * stopLocationUpdate is called. getCurrentLocation suspends until one fix is available.
 */
package com.jalberix.wialon.data.repository.location

import com.jalberix.wialon.data.model.LocationData

/**
 * The device's location service.
 */
interface LocationProvider {

    /**
     * Receives each location fix while updates run.
     */
    interface LocationReceiver {
        fun onLocationReceive(location: LocationData)
    }

    fun startLocationUpdate(locationReceiver: LocationReceiver)
    /**
     * Takes no receiver and ends the updates begun by startLocationUpdate.
     */
    fun stopLocationUpdate()

    /** A single fresh fix. */
    suspend fun getCurrentLocation(): LocationData
}
