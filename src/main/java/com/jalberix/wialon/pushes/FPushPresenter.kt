/*
 * Handles Firebase callbacks for the push service. A new token is stored on the `UpdateFcmToken`
 * use case. A message whose data includes a "msg" entry holding a JSON object with a "t" key is
 * parsed and recorded with `receiveNotification`. After that, unread notifications are fetched,
 * `HandleNotification` builds an Android notification from both, and the service shows it while an
 * app event is fired. `setService` must be called before any message reaches this point.
 */
package com.jalberix.wialon.pushes

import android.app.Notification
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.jalberix.wialon.domain.entities.NotificationMessage
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventObservable
import com.jalberix.wialon.domain.interactor.notifications.GetUnreadNotifications
import com.jalberix.wialon.domain.interactor.notifications.ReceiveNotification
import com.jalberix.wialon.domain.interactor.notifications.UpdateFcmToken
import javax.inject.Inject

class FPushPresenter @Inject constructor(
        private val handleNotification: HandleNotification,
        private val updateFcmToken: UpdateFcmToken,
        private val eventObservable: EventObservable,
        private val receiveNotification: ReceiveNotification,
        private val getUnreadNotifications: GetUnreadNotifications
) : FPushesContract.Presenter {

    /**
     * This is lateinit, so showing a notification before `setService` throws
     * `UninitializedPropertyAccessException`.
     */
    lateinit var pushService: FPushesContract.Service

    override fun setService(service: FPushesContract.Service) {
        this.pushService = service
    }

    override fun onNewToken(token: String) {
        // The token is only assigned to the use case here; nothing is executed.
        updateFcmToken.token = token
    }

    override fun onMessageReceived(message: RemoteMessage) {
        if (message.data.isNotEmpty()) {

            // If the data is non-empty but has no "msg" key, the `!!` throws a
            // `NullPointerException`.
            val pushMessage = message.data["msg"]!!.toString()
            // Malformed JSON makes the parser throw. Valid JSON that is not an object, or lacks
            // "t", is ignored by the check below.
            val jsonElement : JsonElement = JsonParser().parse(pushMessage)
            if ( jsonElement.isJsonObject &&
                    jsonElement.asJsonObject != null &&
                    jsonElement.asJsonObject.has("t")) {

                val parsedMessage = parsePushMessage(jsonElement)
                // Runs in two steps. The first `either` branch of each result is ignored, so a
                // failed save or a failed unread fetch ends the flow without a notification.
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
        // A null list becomes empty and null entries are dropped before the handler sees them.
        val notification = handleNotification.handleNotification(parsedMessage, list.orEmpty().filterNotNull())
        if (notification != null) {
            // The id is the notification's hash code, so `notify` replaces an earlier notification
            // only when their hash codes match.
            pushService.showNotification(notification, notification.hashCode())
            eventObservable.notify(Event.NEW_NOTIFICATION_MESSAGE_RECEIVED)
        }
    }

    private fun handleNotification() {
    }
}
