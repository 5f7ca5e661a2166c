/*
 * An Android Firebase messaging service that forwards token and message callbacks to an injected
 * `FPushPresenter` and posts the notifications it returns. `onCreate` first injects the presenter
 * through a service component built from the `App` component. It then registers itself as the
 * presenter's service. This order is needed because both the presenter field and the presenter's
 * service reference are lateinit.
 */
package com.jalberix.wialon.pushes

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.jalberix.wialon.App
import com.jalberix.wialon.di.component.ServiceComponent
import javax.inject.Inject

class FirebasePushService : FirebaseMessagingService(), FPushesContract.Service {

    /**
     * Built on first access, which happens when `onCreate` injects.
     */
    val component: ServiceComponent by lazy {
        App.get(this).component.createServiceComponent().build()
    }

    @Inject
    lateinit var pushPresenter: FPushPresenter

    override fun onCreate() {
        super.onCreate()
        component.injectFCMService(this)
        pushPresenter.setService(this)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        pushPresenter.onMessageReceived(message)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        pushPresenter.onNewToken(token)
    }

    override fun showNotification(notification: Notification, id: Int) {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Posting again with an id already in use replaces the shown notification.
        notificationManager.notify(id, notification)
    }
}
