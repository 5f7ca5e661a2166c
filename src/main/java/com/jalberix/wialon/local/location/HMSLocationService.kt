/*
 * Wraps the HMS fused location client behind LocationProvider. startLocationUpdate registers one
 * shared callback that passes each fix as LocationData to the current receiver until
 * stopLocationUpdate removes it. getCurrentLocation instead suspends on its own one-shot request.
 * All callbacks run on the main looper, so receivers are called on the main thread.
 */
package com.jalberix.wialon.local.location

import android.content.Context
import android.os.Looper

import com.huawei.hms.location.LocationCallback
import com.huawei.hms.location.LocationRequest
import com.huawei.hms.location.LocationResult
import com.huawei.hms.location.LocationServices
import com.jalberix.wialon.data.model.LocationData
import com.jalberix.wialon.data.repository.location.LocationProvider

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Location through Huawei Mobile Services, for devices without Google Play services; it behaves
 * like GMSLocationService: updates about every five seconds on the main looper, or a single fix.
 */
class HMSLocationService(val context: Context) : LocationProvider {

    private val fusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context)

    /**
     * This is read on every update, so once stopLocationUpdate sets it to null, any late callback
     * is dropped.
     */
    var locationReceiver: LocationProvider.LocationReceiver? = null

    /**
     * removeLocationUpdates must receive the same object that requestLocationUpdates got, so one
     * instance serves both calls.
     */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            val location = locationResult.lastLocation
            locationReceiver?.onLocationReceive(LocationData(location.latitude, location.longitude))
        }
    }

    override fun startLocationUpdate(locationReceiver: LocationProvider.LocationReceiver) {
        this.locationReceiver = locationReceiver
        val locationRequest = LocationRequest().apply {
            setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            // The fastest and normal intervals are both 5000 ms, so fixes arrive no more often
            // than every five seconds.
            setFastestInterval(5000)
            setInterval(5000)
        }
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
                setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                // This asks for a single fix, and the fresh listener below keeps concurrent calls
                // from sharing a callback.
                setNumUpdates(1)
            }
            val locationListener = object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult) {
                    // The guard stops a continuation that was already cancelled or resumed from
                    // being resumed again, which would throw.
                    if (continuation.isActive) {
                        val location = locationResult.lastLocation
                        continuation.resume(LocationData(location.latitude, location.longitude))
                    }
                }
            }

            // If the caller's coroutine is cancelled, the request is withdrawn so the listener no
            // longer fires.
            continuation.invokeOnCancellation {
                fusedLocationProviderClient.removeLocationUpdates(locationListener)
            }
            fusedLocationProviderClient.requestLocationUpdates(
                locationRequest,
                locationListener,
                Looper.getMainLooper()
            ).addOnFailureListener {
                // A failed request task ends the suspension with its exception instead of leaving
                // the caller waiting.
                if (continuation.isActive) continuation.resumeWithException(it)
            }
        }
    }
}
