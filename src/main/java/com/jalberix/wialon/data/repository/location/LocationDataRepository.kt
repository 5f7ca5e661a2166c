/*
 * Connects the location provider to the domain layer. startListenLocation registers this object as
 * the receiver. Each fix that arrives replaces the stored one and raises LOCATION_UPDATE, and
 * getLocation maps the stored fix. Stopping updates keeps the last fix.
 */
package com.jalberix.wialon.data.repository.location

import com.jalberix.wialon.data.mapper.toDomain
import com.jalberix.wialon.data.model.LocationData
import com.jalberix.wialon.domain.entities.Location
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventObservable
import com.jalberix.wialon.domain.repository.LocationRepository

/**
 * Keeps the last fix of the device's location service and announces each new one.
 */
class LocationDataRepository(
    private val locationProvider: LocationProvider,
    private val eventObservable: EventObservable
) : LocationRepository, LocationProvider.LocationReceiver {

    /**
     * Null until the first fix arrives, so getLocation returns null before then.
     */
    private var lastLocation: LocationData? = null

    override fun getLocation(): Location? = lastLocation?.toDomain()

    override fun startListenLocation() {
        // Passes this repository as the receiver, so fixes come back through onLocationReceive.
        locationProvider.startLocationUpdate(this)
    }

    override fun stopListenLocation() {
        locationProvider.stopLocationUpdate()
    }

    override fun onLocationReceive(location: LocationData) {
        // Stored before the event is raised, so an observer that calls getLocation on
        // LOCATION_UPDATE sees this fix.
        lastLocation = location
        eventObservable.notify(Event.LOCATION_UPDATE)
    }
}
