/*
 * Declares notification data operations: template create, read, update, delete and enable; a
 * global switch status; push registration keyed by app name, app id and device; and storage of
 * received messages with read, removed and paged queries.
 */
package com.jalberix.wialon.domain.repository

import com.jalberix.wialon.domain.entities.NotificationMessage
import com.jalberix.wialon.domain.entities.NotificationTemplate

interface NotificationRepository {

    /**
     * GetNotificationsTemplates sorts this list by name and throws NullPointerException if any
     * template name is null.
     */
    fun getNotificationTemplates(): List<NotificationTemplate>

    fun getNotificationDetailedInfo(id: Long): NotificationTemplate?

    fun updateNotification(notificationTemplate: NotificationTemplate)

    fun createNotification(notificationTemplate: NotificationTemplate)

    /**
     * DeleteNotification calls this and reports true afterwards, since nothing is returned here.
     */
    fun deleteNotification(notificationTemplate: NotificationTemplate)

    /**
     * Returns a NotificationTemplate, so callers get a result template back instead of only
     * changing the one passed in.
     */
    fun enableNotification(notificationSwitchStatus: NotificationTemplate, state: Boolean): NotificationTemplate

    fun setNotificationSwitchStatus(status: Boolean)

    fun getNotificationSwitchStatus(): Boolean

    fun getCurrentNotificationsName(): List<String>

    /**
     * The three push methods take the same app name, app id and device triple.
     */
    fun disablePushes(currentAppName: String, currentAppId: String, currentDevice: String)

    fun registerPushes(currentAppName: String, currentAppId: String, currentDevice: String)

    fun updatePushes(currentAppName: String, currentAppId: String, currentDevice: String)

    /**
     * UpdateFcmMessage calls this with the message stored through its params.
     */
    fun notificationReceived(message: NotificationMessage)

    /**
     * loadCount is nullable, so callers may omit a limit.
     */
    fun getUnreadNotifications(loadCount: Int?): List<NotificationMessage>

    fun getUnreadNotificationNames(): List<String>

    /**
     * A single message is addressed by a time value and a unit id, while the list variants below
     * take pairs of two Longs.
     */
    fun markNotificationAsRemoved(notificationTime: Long, unitId: Long)

    fun markNotificationsAsRemoved(notifications: List<Pair<Long, Long>>)

    fun markNotificationAsRemovedExcept(allNotifications: List<Pair<Long, Long>>)

    fun markNotificationAsRemovedByName(notificationName: String)

    fun markAllNotificationMessagesAsRemoved()

    /**
     * Combines removal by name with a list of Long pairs, matching the other Except variant above.
     */
    fun markNotificationAsRemovedByNameExcept(notificationName: String, allNotifications: List<Pair<Long, Long>>)

    fun getNewNotificationMessages(notificationName: String): List<NotificationMessage>

    /**
     * Both paged loaders take a notification name and a count, unlike getNewNotificationMessages,
     * which takes only the name.
     */
    fun getNextNotificationMessages(notificationName: String, count: Int): List<NotificationMessage>

    fun refreshNotificationMessages(notificationName: String, count: Int): List<NotificationMessage>

    fun markAllNotificationMessagesAsRead()

    fun markSelectedNotificationMessagesAsRead(notificationName: String)
}
