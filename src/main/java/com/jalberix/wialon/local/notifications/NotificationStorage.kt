/*
 * Stores and reads notification messages through NotificationMessageDao, turning each
 * NotificationMessageData into a NotificationMessageEntity on the way in and back on the way out.
 * Every method passes the user id and server hash through to the dao, so each call concerns one
 * user on one server. Removal calls name their messages by (time, unitId) pairs. Reads are paged
 * with skip and limit, while limitNotificationsRows trims what is kept.
 */
package com.jalberix.wialon.local.notifications

import com.jalberix.wialon.data.repository.notification.NotificationLocal
import com.jalberix.wialon.data.repository.notification.NotificationMessageData

/**
 * Notification messages kept in the database, per user and server hash. Messages are identified
 * by their (time, unitId) pair.
 */
class NotificationStorage(private val dao: NotificationMessageDao) : NotificationLocal {

    /**
     * Returns the value of the dao's single-row insert unchanged.
     */
    override fun insertNotificationMessage(message: NotificationMessageData): Long {
        return dao.insert(message.toEntity())
    }

    override fun insertNotificationMessages(messages: List<NotificationMessageData>) {
        dao.insert(messages.map { it.toEntity() })
    }

    /**
     * The dao takes the limit last, after user and server, so the arguments are reordered here.
     */
    override fun limitNotificationsRows(limit: Int, userId: Long, serverHash: Int) {
        dao.limitNotificationsRows(userId, serverHash, limit)
    }

    /**
     * skip rows are passed over before up to limit rows are returned; for example, skip 20 and
     * limit 20 ask for the second page of 20.
     */
    override fun getMessages(userId: Long, serverHash: Int, skip: Int, limit: Int): List<NotificationMessageData> {
        return dao.getMessages(userId, serverHash, skip, limit).map { it.toData() }
    }

    override fun getMessages(
        userId: Long,
        notificationName: String,
        serverHash: Int,
        skip: Int,
        limit: Int
    ): List<NotificationMessageData> {
        // Same paging, narrowed to messages with the given notification name.
        return dao.getMessages(userId, notificationName, serverHash, skip, limit).map { it.toData() }
    }

    /**
     * A null limit returns every unread message.
     */
    override fun getUnreadNotifications(userId: Long, serverHash: Int, limit: Int?): List<NotificationMessageData> {
        // The dao receives -1 in place of a missing limit.
        return dao.getUnreadMessages(userId, serverHash, limit ?: -1).map { it.toData() }
    }

    override fun getNotificationsName(userId: Long, serverHash: Int): List<String> {
        return dao.getNotificationsNames(userId, serverHash)
    }

    override fun getUnreadNotificationNames(userId: Long, serverHash: Int): List<String> {
        return dao.getUnreadNotificationNames(userId, serverHash)
    }

    override fun markAllNotificationMessagesAsRead(userId: Long, serverHash: Int) {
        dao.markAllAsRead(userId, serverHash)
    }

    override fun markSelectedNotificationMessagesAsRead(userId: Long, notificationName: String, serverHash: Int) {
        dao.markAsReadByName(userId, notificationName, serverHash)
    }

    /**
     * The dao wants user and server first, then the time and unit id that together name the
     * message.
     */
    override fun markNotificationAsRemoved(notificationTime: Long, unitId: Long, userId: Long, serverHash: Int) {
        dao.markAsRemoved(userId, serverHash, notificationTime, unitId)
    }

    /**
     * Each Pair is (time, unitId), in the same order as the single-message call above.
     */
    override fun markNotificationsAsRemoved(notifications: List<Pair<Long, Long>>, userId: Long, serverHash: Int) {
        dao.markAsRemoved(userId, serverHash, notifications)
    }

    override fun markNotificationAsRemovedExcept(notificationsIds: List<Pair<Long, Long>>, userId: Long, serverHash: Int) {
        // Passes null as the name, where markNotificationAsRemovedByNameExcept below passes one,
        // with the same (time, unitId) pairs.
        dao.markAsRemovedExcept(userId, serverHash, null, notificationsIds)
    }

    override fun markNotificationAsRemovedByNameExcept(
        notificationName: String,
        notificationsIds: List<Pair<Long, Long>>,
        userId: Long,
        serverHash: Int
    ) {
        dao.markAsRemovedExcept(userId, serverHash, notificationName, notificationsIds)
    }

    override fun markAllNotificationMessagesAsRemoved(userId: Long, serverHash: Int) {
        dao.markAllAsRemoved(userId, serverHash)
    }

    override fun markNotificationsMessagesAsRemovedByName(notificationName: String, userId: Long, serverHash: Int) {
        dao.markAsRemovedByName(userId, notificationName, serverHash)
    }

    /**
     * Copies every field one to one, so a field added to the data class must also be added here
     * and in toData, or it is lost on the round trip.
     */
    private fun NotificationMessageData.toEntity() = NotificationMessageEntity(
        time = time,
        text = text,
        notificationName = notificationName,
        unitId = unitId,
        userId = userId,
        latitude = latitude,
        longitude = longitude,
        serverHash = serverHash
    )

    /**
     * Inverse of toEntity, field for field.
     */
    private fun NotificationMessageEntity.toData() = NotificationMessageData(
        time = time,
        text = text,
        notificationName = notificationName,
        unitId = unitId,
        userId = userId,
        latitude = latitude,
        longitude = longitude,
        serverHash = serverHash
    )
}
