/*
 * Adapts the fused location provider to LocationProvider, with a continuous stream and a one-shot
 * suspending read. startLocationUpdate stores a receiver and registers the shared
 * locationCallback, which builds LocationData and hands it to that receiver on the main looper.
 * Updates keep arriving until stopLocationUpdate unregisters the same callback and clears the
 * receiver. getCurrentLocation creates its own listener on each call, so it leaves the stream's
 * callback alone.
 */
package com.jalberix.wialon.local.location

import android.content.Context
import android.os.Looper

import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.jalberix.wialon.data.model.LocationData
import com.jalberix.wialon.data.repository.location.LocationProvider

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class GMSLocationService(val context: Context) : LocationProvider {

    private val fusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context)

    /**
     * Read at each delivery, so replacing it takes effect on the next result; while it is null,
     * results are dropped.
     */
    var locationReceiver: LocationProvider.LocationReceiver? = null

    /**
     * Kept as one field so removeLocationUpdates gets the same instance that was registered; a
     * fresh object would match no registration.
     */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            for (location in locationResult.locations) {
                locationReceiver?.onLocationReceive(
                    LocationData(
                        locationResult.lastLocation!!.latitude,
                        locationResult.lastLocation!!.longitude
                    )
                )
            }
        }
    }

    override fun startLocationUpdate(locationReceiver: LocationProvider.LocationReceiver) {
        this.locationReceiver = locationReceiver
        // Both intervals are 5000 ms, so fixes are requested every 5 s and never delivered faster.
        val locationRequest = LocationRequest().apply {
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            fastestInterval = 5000
            interval = fastestInterval
        }
        // Passing the main looper makes onLocationResult run on the main thread.
        fusedLocationProviderClient.requestLocationUpdates(
            locationRequest,
            locationCallback,
            Looper.getMainLooper()
        )
    }

    override fun stopLocationUpdate() {
        fusedLocationProviderClient.removeLocationUpdates(locationCallback)
        this.locationReceiver = null
    }

    override suspend fun getCurrentLocation(): LocationData {
        return suspendCancellableCoroutine { continuation ->
            val locationRequest = LocationRequest().apply {
                priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                // numUpdates = 1 asks the provider for a single fix.
                numUpdates = 1
            }
            val locationListener = object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult) {
                    // Guards against resuming a continuation that is already cancelled or
                    // completed, since a second resume throws.
                    if (continuation.isActive) {
                        continuation.resume(
                            LocationData(
                                locationResult.lastLocation!!.latitude,
                                locationResult.lastLocation!!.longitude
                            )
                        )
                    }
                }
            }

            // Cancelling the caller's coroutine unregisters this call's listener.
            continuation.invokeOnCancellation {
                fusedLocationProviderClient.removeLocationUpdates(locationListener)
            }
            fusedLocationProviderClient.requestLocationUpdates(
                locationRequest,
                locationListener,
                Looper.getMainLooper()
            ).addOnFailureListener {
                // A failed registration is rethrown from getCurrentLocation to the caller.
                continuation.resumeWithException(it)
            }
        }
    }
}
