/*
 * Declares the remote calls for push registration, notification messages, notification updates and
 * notification template details. Each call takes the server base endpoint and a session id, and
 * most also take a JSON parameter string.
 */
package com.jalberix.wialon.remote.api.notifications

import com.jalberix.wialon.data.repository.notification.NotificationTemplateDetailed
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.model.MobileAppModel
import com.jalberix.wialon.remote.model.NotificationMessage

internal interface NotificationApi {

    fun updatePush(endpoint: String, paramsJson: String, sid: String): RemoteResponse<MobileAppModel>

    fun loadLastNotificationMessages(endpoint: String,
                                     paramsJson: String,
                                     sid: String): RemoteResponse<List<NotificationMessage>>

    fun getNotificationMessages(endpoint: String,
                                     paramsJson: String,
                                     sid: String): RemoteResponse<List<NotificationMessage>>

    /**
     * Takes no parameter string and returns nothing, unlike the other calls.
     */
    fun unloadNotificationMessages(endpoint: String, sid: String)

    fun update(endpoint: String, paramsJson: String, sid: String): RemoteResponse<Unit>

    fun getNotificationTemplateDetails(endpoint: String,
                                       paramsJson: String,
                                       sid: String): RemoteResponse<List<NotificationTemplateDetailed>>
}
