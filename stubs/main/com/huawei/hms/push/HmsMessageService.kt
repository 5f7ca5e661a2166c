/*
 * Stand-in for Huawei push (not served): the service HMS Core delivers tokens and messages to. Nothing delivers
 * here; a test hands a RemoteMessage to onMessageReceived as HMS Core would.
 */
package com.huawei.hms.push

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class HmsMessageService : Service() {

    open fun onMessageReceived(message: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
