/*
 * Mirrors `FPushPresenter` for Huawei push messages. The token is stored on
 * `UpdateHuaweiPushToken`. The message data string is parsed as a whole and must be a JSON object
 * with a top-level "msg" key. It then follows the same steps: parse, record with
 * `receiveNotification`, fetch unread notifications, build the notification, show it and notify
 * the app. `setService` must be called before a message is handled.
 */
package com.jalberix.wialon.pushes

import android.app.Notification
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.jalberix.wialon.domain.entities.NotificationMessage
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventObservable
import com.jalberix.wialon.domain.interactor.notifications.GetUnreadNotifications
import com.jalberix.wialon.domain.interactor.notifications.ReceiveNotification
import com.jalberix.wialon.domain.interactor.notifications.UpdateHuaweiPushToken
import com.huawei.hms.push.RemoteMessage
import javax.inject.Inject

class HPushPresenter @Inject constructor(
        private val handleNotification: HandleNotification,
        private val updateHuaweiPushToken: UpdateHuaweiPushToken,
        private val eventObservable: EventObservable,
        private val receiveNotification: ReceiveNotification,
        private val getUnreadNotifications: GetUnreadNotifications
) : HPushesContract.Presenter {

    /**
     * This is lateinit, so using it before `setService` throws.
     */
    lateinit var pushService: HPushesContract.Service

    override fun setService(service: HPushesContract.Service) {
        this.pushService = service
    }

    override fun onNewToken(token: String) {
        // Only stores the token on the use case; nothing runs yet.
        updateHuaweiPushToken.token = token
    }

    override fun onMessageReceived(message: RemoteMessage) {
        if (message.data.isNotEmpty()) {
            // Here the data is one JSON string, so it is parsed directly; malformed text makes the
            // parser throw.
            val jsonElement : JsonElement = JsonParser().parse(message.data)
            if ( jsonElement.isJsonObject &&
                    jsonElement.asJsonObject != null &&
                    jsonElement.asJsonObject.has("msg")) {

                val parsedMessage = parsePushMessage(jsonElement)
                // The first `either` branch of each result is ignored, so only a successful save
                // followed by a successful unread fetch leads to a notification.
                receiveNotification
                        .params(parsedMessage).execute {
                            it.either(
                                    { },
                                    {
                                        getUnreadNotifications.execute { result ->
                                            result.either({ }, { list -> handleNotification(list, parsedMessage) })
                                        }
                                    }
                            )
                        }
            }
        }
    }

    private fun handleNotification(list: List<NotificationMessage?>?, parsedMessage: NotificationMessage) {
        // A null list becomes empty and null entries are removed.
        val notification = handleNotification.handleNotification(parsedMessage, list.orEmpty().filterNotNull())
        if (notification != null) {
            // The hash code serves as the notification id, so an equal hash replaces the
            // notification already shown.
            pushService.showNotification(notification, notification.hashCode())
            eventObservable.notify(Event.NEW_NOTIFICATION_MESSAGE_RECEIVED)
        }
    }
}
