/*
 * Receives HMS push messages and new tokens and hands both to HPushPresenter, which calls
 * showNotification back to post the result through NotificationManager. onCreate must inject the
 * presenter from the lazily built service component and register this service with it before
 * messages arrive, since the lateinit presenter is used by every callback.
 */
package com.jalberix.wialon.pushes

import android.app.Notification
import android.app.NotificationManager
import android.content.Context

import com.jalberix.wialon.App
import com.jalberix.wialon.di.component.ServiceComponent
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage

import javax.inject.Inject

class HuaweiPushService : HmsMessageService(), HPushesContract.Service {

    @Inject
    lateinit var pushPresenter: HPushPresenter

    private val component: ServiceComponent by lazy {
        App[this].component.createServiceComponent().build()
    }

    override fun showNotification(notification: Notification, id: Int) {
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(id, notification)
    }

    override fun onCreate() {
        super.onCreate()
        component.injectHMSService(this)
        pushPresenter.setService(this)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        pushPresenter.onMessageReceived(message)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        pushPresenter.onNewToken(token)
    }
}
