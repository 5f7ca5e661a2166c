/*
 * Stand-in for Huawei Mobile Services (not served): push tokens come from HMS Core, which this host lacks, so
 * getToken fails as HMS does when its services are missing.
 */
package com.huawei.hms.aaid

import android.content.Context
import com.huawei.hms.api.ConnectionResult
import com.huawei.hms.api.HuaweiApiAvailability
import com.huawei.hms.common.ApiException

class HmsInstanceId private constructor(private val context: Context) {

    fun getToken(appId: String?, scope: String): String {
        if (HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context) != ConnectionResult.SUCCESS) {
            throw ApiException(ConnectionResult.SERVICE_MISSING, "HMS Core is not available")
        }
        // Throws even when HMS counts as available; HMS's getToken can return a token then.
        throw ApiException(ConnectionResult.SERVICE_MISSING, "No push token service for $appId ($scope)")
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context) = HmsInstanceId(context)
    }
}
