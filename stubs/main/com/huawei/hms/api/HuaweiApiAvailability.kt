/*
 * Stand-in for Huawei Mobile Services (not served by any registry here), only what this project calls. HMS is not
 * on this machine: availability answers SERVICE_MISSING unless a test sets [servicesAvailable].
 */
package com.huawei.hms.api

import android.content.Context

class HuaweiApiAvailability private constructor() {

    /** Whether HMS Core counts as installed; false on this host. */
    var servicesAvailable = false

    /**
     * Ignores context and reads servicesAvailable; HMS checks the device's HMS Core.
     */
    fun isHuaweiMobileServicesAvailable(context: Context): Int =
        if (servicesAvailable) ConnectionResult.SUCCESS else ConnectionResult.SERVICE_MISSING

    companion object {
        private val instance = HuaweiApiAvailability()

        @JvmStatic
        fun getInstance() = instance
    }
}
