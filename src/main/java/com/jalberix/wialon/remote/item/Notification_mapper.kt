/*
 * Maps each server notification message to a data record for one user, keeping list order.
 */
package com.jalberix.wialon.remote.item

import com.jalberix.wialon.data.repository.notification.NotificationMessageData
import com.jalberix.wialon.remote.model.NotificationMessage

/**
 * Messages of [userId]; times stay in seconds, as the server sends them. The server hash is left 0, the hash of the
 * one fixed server, for the caller to set when servers can change.
 */
fun List<NotificationMessage>.toData(userId: Long): List<NotificationMessageData> = map {
    // x is longitude and y latitude; a null params block leaves text, name and unit id null.
    NotificationMessageData(
        time = it.time,
        text = it.params?.text,
        notificationName = it.params?.name,
        unitId = it.params?.unitId,
        userId = userId,
        latitude = it.y,
        longitude = it.x,
        serverHash = 0
    )
}
