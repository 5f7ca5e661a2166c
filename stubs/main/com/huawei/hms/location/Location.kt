/*
 * Stand-in for HMS location (not served): HMS Core is absent on this host, so location requests fail the way HMS
 * fails without its services; the app picks Google's or the platform's location instead (LocalCreator).
 */
package com.huawei.hms.location

import android.content.Context
import android.location.Location
import android.os.Looper
import com.huawei.hmf.tasks.Task
import com.huawei.hms.api.ConnectionResult
import com.huawei.hms.common.ApiException

class LocationRequest {
    /**
     * Setters ignore their values; HMS's LocationRequest keeps them.
     */
    fun setPriority(priority: Int) = this
    fun setInterval(millis: Long) = this
    fun setFastestInterval(millis: Long) = this
    fun setNumUpdates(count: Int) = this

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
    }
}

class LocationResult(val lastLocation: Location)

abstract class LocationCallback {
    open fun onLocationResult(locationResult: LocationResult) {}
}

class FusedLocationProviderClient internal constructor() {

    /**
     * Always fails and never calls back, even where HMS Core would deliver locations.
     */
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper): Task<Void> =
        Task(ApiException(ConnectionResult.SERVICE_MISSING, "HMS Core is not available"))

    fun removeLocationUpdates(callback: LocationCallback): Task<Void> = Task(null)
}

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient()
}
