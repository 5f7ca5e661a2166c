/*
 * Device store of notification messages. Every read and update is scoped by user id and server
 * hash. Read and removed states are set through the mark calls. A single message is addressed by
 * its time and unit id rather than by a row id.
 */
package com.jalberix.wialon.data.repository.notification

/**
 * Notification messages stored on the device, per user and server ([serverHash]).
 */
interface NotificationLocal {
    /** Returns the new row id, or -1 when the message was stored already. */
    fun insertNotificationMessage(message: NotificationMessageData): Long
    /**
     * Bulk form of insertNotificationMessage, used by MigrationDataRepository.
     */
    fun insertNotificationMessages(messages: List<NotificationMessageData>)

    /** Keeps only the newest [limit] messages of the user on the server. */
    fun limitNotificationsRows(limit: Int, userId: Long, serverHash: Int)

    /** Newest first, skipping [skip] and returning at most [limit] messages. */
    fun getMessages(userId: Long, serverHash: Int, skip: Int, limit: Int): List<NotificationMessageData>
    /**
     * Same paging as the overload above, restricted to messages with this notification name.
     */
    fun getMessages(userId: Long, notificationName: String, serverHash: Int, skip: Int, limit: Int): List<NotificationMessageData>
    fun getUnreadNotifications(userId: Long, serverHash: Int, limit: Int?): List<NotificationMessageData>
    /**
     * Names of the user's notifications on this server.
     */
    fun getNotificationsName(userId: Long, serverHash: Int): List<String>
    /**
     * Like getNotificationsName, but only names that have unread messages.
     */
    fun getUnreadNotificationNames(userId: Long, serverHash: Int): List<String>
    fun markAllNotificationMessagesAsRead(userId: Long, serverHash: Int)
    /**
     * Marks as read only the messages with the given notification name.
     */
    fun markSelectedNotificationMessagesAsRead(userId: Long, notificationName: String, serverHash: Int)
    /**
     * notificationTime and unitId together pick the single message.
     */
    fun markNotificationAsRemoved(notificationTime: Long, unitId: Long, userId: Long, serverHash: Int)

    /** [notificationsIds] are (time, unit id) pairs of the messages to keep. */
    fun markNotificationAsRemovedByNameExcept(
        notificationName: String,
        notificationsIds: List<Pair<Long, Long>>,
        userId: Long,
        serverHash: Int
    )
    /**
     * Like markNotificationAsRemovedByNameExcept but across all names; the pairs name the messages
     * to keep.
     */
    fun markNotificationAsRemovedExcept(notificationsIds: List<Pair<Long, Long>>, userId: Long, serverHash: Int)
    /**
     * Here the (time, unit id) pairs name the messages to remove, the opposite of the Except
     * variants.
     */
    fun markNotificationsAsRemoved(notifications: List<Pair<Long, Long>>, userId: Long, serverHash: Int)
    fun markAllNotificationMessagesAsRemoved(userId: Long, serverHash: Int)
    /**
     * Marks every message of one notification name as removed.
     */
    fun markNotificationsMessagesAsRemovedByName(notificationName: String, userId: Long, serverHash: Int)
}
