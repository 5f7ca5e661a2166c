/*
 * Exposes the fused location provider through LocationProvider, as either a stream of fixes pushed
 * to a receiver or a single fix awaited by a suspending call. startLocationUpdate saves the
 * receiver and registers one shared callback on the main looper. The callback turns each result
 * into LocationData and passes it on. stopLocationUpdate removes that callback and clears the
 * receiver. getCurrentLocation registers a separate callback per call, and that callback resumes
 * the waiting coroutine.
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

class LocationService(val context: Context) : LocationProvider {

    private val fusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context)

    /**
     * The callback reads this on each result, so a null value makes deliveries go nowhere until a
     * new receiver is set.
     */
    var locationReceiver: LocationProvider.LocationReceiver? = null

    /**
     * Stored as a field because removeLocationUpdates matches by instance; stopLocationUpdate
     * needs this exact object.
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
        // fastestInterval is 5000 ms and interval copies it, giving a 5 s request rate with no
        // faster delivery.
        val locationRequest = LocationRequest().apply {
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            fastestInterval = 5000
            interval = fastestInterval
        }
        // Results are delivered on the main looper, so receivers run on the main thread.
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
                // Limits the request to one update.
                numUpdates = 1
            }
            // The suspension ends when the callback resumes with a fix, when the registration task
            // fails and its exception is rethrown, or when the coroutine is cancelled.
            fusedLocationProviderClient.requestLocationUpdates(
                locationRequest,
                object : LocationCallback() {
                    override fun onLocationResult(locationResult: LocationResult) {
                        // Resuming an inactive continuation would throw, so late or repeated
                        // results are ignored.
                        if (continuation.isActive) {
                            continuation.resume(
                                LocationData(
                                    locationResult.lastLocation!!.latitude,
                                    locationResult.lastLocation!!.longitude
                                )
                            )
                        }
                    }
                }.also { callback ->
                    continuation.invokeOnCancellation {
                        // The cancellation hook gets the same callback instance that was
                        // registered, so the removal matches it.
                        fusedLocationProviderClient.removeLocationUpdates(callback)
                    }
                },
                Looper.getMainLooper()
            ).addOnFailureListener { exception ->
                continuation.resumeWithException(exception)
            }
        }
    }
}
