/* Stand-in for Huawei push (not served): a push message; data is its JSON payload. */
package com.huawei.hms.push

class RemoteMessage(val data: String)
