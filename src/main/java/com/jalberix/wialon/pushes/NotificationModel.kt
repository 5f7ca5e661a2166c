/*
 * Carries what createNotification needs; channelId is null below Android 8.0 and soundPath is null
 * when no sound is set.
 */
package com.jalberix.wialon.pushes

import android.net.Uri

import com.jalberix.wialon.domain.entities.NotificationMessage

data class NotificationModel(
    val notificationUserId: Long,
    val userName: String,
    val unreadNotifications: List<NotificationMessage>,
    val channelId: String?,
    val soundPath: Uri?
)
