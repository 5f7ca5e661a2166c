/* Stand-in for Huawei Mobile Services (not served): the result codes of HuaweiApiAvailability. */
package com.huawei.hms.api

object ConnectionResult {
    const val SUCCESS = 0
    const val SERVICE_MISSING = 1
}
