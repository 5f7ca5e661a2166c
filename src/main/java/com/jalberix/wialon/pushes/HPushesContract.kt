/*
 * Links a presenter that takes Huawei token and message callbacks to a service that posts the
 * built notifications under an id.
 */
package com.jalberix.wialon.pushes

import android.app.Notification
import com.huawei.hms.push.RemoteMessage

interface HPushesContract {

    interface Presenter {
        fun setService(service: Service)
        fun onNewToken(token: String)
        fun onMessageReceived(message: RemoteMessage)
    }

    interface Service {
        fun showNotification(notification: Notification, id: Int)
    }
}
