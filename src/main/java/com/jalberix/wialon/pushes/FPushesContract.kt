/*
 * Links a presenter that receives Firebase token and message callbacks to a service that posts the
 * built notifications under an id.
 */
package com.jalberix.wialon.pushes

import android.app.Notification
import com.google.firebase.messaging.RemoteMessage

interface FPushesContract {

    interface Presenter {
        fun setService(service: Service)
        fun onNewToken(token: String)
        fun onMessageReceived(message: RemoteMessage)
    }

    interface Service {
        fun showNotification(notification: Notification, id: Int)
    }
}
