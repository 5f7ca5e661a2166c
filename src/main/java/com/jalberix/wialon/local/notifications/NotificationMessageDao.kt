/*
 * Declares the queries over notificationMessages for one user on one server.
 * NotificationMessageDao_Impl supplies their bodies and wraps the two open methods in a
 * transaction. Reads treat an isRemoved of NULL as not removed, while the mark-as-read updates
 * also touch removed rows. The open methods build on the abstract ones; for example,
 * markAsRemovedExcept reads the visible rows, then marks each one that is not listed.
 */
package com.jalberix.wialon.local.notifications

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

/**
 * Notification messages per user and server (the hash of its address). Reads skip the messages
 * marked as removed and return the newest first.
 */
@Dao
abstract class NotificationMessageDao {

    /**
     * Returns the new row id, or -1 when the message is already stored.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun insert(message: NotificationMessageEntity): Long

    /**
     * Duplicates are skipped silently and no row ids are returned, so callers cannot tell how many
     * rows were stored.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun insert(messages: List<NotificationMessageEntity>)

    /**
     * Pages by skip and limit: skip 20 with limit 10 gives the 21st to 30th newest visible
     * messages.
     */
    @Query("SELECT * FROM notificationMessages WHERE userId = :userId AND serverHash = :serverHash AND (isRemoved IS NULL OR isRemoved = 0) ORDER BY time DESC LIMIT :limit OFFSET :skip")
    abstract fun getMessages(userId: Long, serverHash: Int, skip: Int, limit: Int): List<NotificationMessageEntity>

    @Query("SELECT * FROM notificationMessages WHERE userId = :userId AND notificationName = :name AND serverHash = :serverHash AND (isRemoved IS NULL OR isRemoved = 0) ORDER BY time DESC LIMIT :limit OFFSET :skip")
    abstract fun getMessages(userId: Long, name: String, serverHash: Int, skip: Int, limit: Int): List<NotificationMessageEntity>

    /**
     * A negative limit returns every unread message.
     */
    @Query("SELECT * FROM notificationMessages WHERE userId = :userId AND serverHash = :serverHash AND isRead = 0 AND (isRemoved IS NULL OR isRemoved = 0) ORDER BY time DESC LIMIT :limit")
    abstract fun getUnreadMessages(userId: Long, serverHash: Int, limit: Int): List<NotificationMessageEntity>

    /**
     * DISTINCT with no ORDER BY, so the order of the names is not fixed.
     */
    @Query("SELECT DISTINCT notificationName FROM notificationMessages WHERE userId = :userId AND serverHash = :serverHash AND notificationName IS NOT NULL AND (isRemoved IS NULL OR isRemoved = 0)")
    abstract fun getNotificationsNames(userId: Long, serverHash: Int): List<String>

    @Query("SELECT DISTINCT notificationName FROM notificationMessages WHERE userId = :userId AND serverHash = :serverHash AND notificationName IS NOT NULL AND isRead = 0 AND (isRemoved IS NULL OR isRemoved = 0)")
    abstract fun getUnreadNotificationNames(userId: Long, serverHash: Int): List<String>

    @Query("UPDATE notificationMessages SET isRead = 1 WHERE userId = :userId AND serverHash = :serverHash")
    abstract fun markAllAsRead(userId: Long, serverHash: Int)

    @Query("UPDATE notificationMessages SET isRead = 1 WHERE userId = :userId AND notificationName = :name AND serverHash = :serverHash")
    abstract fun markAsReadByName(userId: Long, name: String, serverHash: Int)

    /**
     * The unitId comparison never matches a NULL unitId, so messages without a unit cannot be
     * removed this way.
     */
    @Query("UPDATE notificationMessages SET isRemoved = 1 WHERE userId = :userId AND serverHash = :serverHash AND time = :time AND unitId = :unitId")
    abstract fun markAsRemoved(userId: Long, serverHash: Int, time: Long, unitId: Long)

    @Query("UPDATE notificationMessages SET isRemoved = 1 WHERE id = :id")
    abstract fun markAsRemovedById(id: Long)

    @Query("UPDATE notificationMessages SET isRemoved = 1 WHERE userId = :userId AND serverHash = :serverHash")
    abstract fun markAllAsRemoved(userId: Long, serverHash: Int)

    @Query("UPDATE notificationMessages SET isRemoved = 1 WHERE userId = :userId AND notificationName = :name AND serverHash = :serverHash")
    abstract fun markAsRemovedByName(userId: Long, name: String, serverHash: Int)

    /**
     * Marks as removed each message given as a (time, unitId) pair, all in one transaction.
     */
    @Transaction
    open fun markAsRemoved(userId: Long, serverHash: Int, messages: List<Pair<Long, Long>>) {
        // This runs one UPDATE per (time, unitId) pair; an empty list changes nothing.
        messages.forEach { markAsRemoved(userId, serverHash, it.first, it.second) }
    }

    /**
     * Marks as removed every message of the user on the server, or only those with the given
     * name, except the ones given as (time, unitId) pairs.
     */
    @Transaction
    open fun markAsRemovedExcept(userId: Long, serverHash: Int, name: String?, keep: List<Pair<Long, Long>>) {
        // In SQLite a limit of -1 means no limit, so every visible message is read; rows already
        // removed are skipped.
        val stored = if (name == null) {
            getMessages(userId, serverHash, 0, -1)
        } else {
            getMessages(userId, name, serverHash, 0, -1)
        }
        // A message is kept only when some pair matches both its time and its unitId. A NULL
        // unitId never equals a pair's Long, so such messages are always removed. Example: keep
        // [(100, 7)] leaves the message at time 100 on unit 7 but removes one at time 100 on unit
        // 8.
        stored.filter { message -> keep.none { it.first == message.time && it.second == message.unitId } }
            .forEach { markAsRemovedById(it.id) }
    }

    /**
     * Keeps only the newest rows of the user on the server, up to limit, and deletes the others.
     */
    @Query("DELETE FROM notificationMessages WHERE userId = :userId AND serverHash = :serverHash AND id NOT IN (SELECT id FROM notificationMessages WHERE userId = :userId AND serverHash = :serverHash ORDER BY time DESC LIMIT :limit)")
    abstract fun limitNotificationsRows(userId: Long, serverHash: Int, limit: Int)
}
