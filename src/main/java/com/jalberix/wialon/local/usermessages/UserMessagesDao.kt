/*
 * Room DAO for each user's inbox. Every query is keyed by user id, and a single message by the
 * pair of message id and user id, which is the table's primary key.
 */
package com.jalberix.wialon.local.usermessages

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * Messages sent to each user, newest first.
 */
@Dao
interface UserMessagesDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(messages: List<UserMessageEntity>)

    /**
     * Returns an empty list, not null, for a user with no messages.
     */
    @Query("SELECT * FROM userMessages WHERE userId = :userId ORDER BY creationTime DESC")
    fun getMessages(userId: Long): List<UserMessageEntity>

    @Query("DELETE FROM userMessages WHERE id = :id AND userId = :userId")
    fun removeMessage(id: Int, userId: Long)

    /**
     * Only sets read; nothing here marks a message unread again.
     */
    @Query("UPDATE userMessages SET isRead = 1 WHERE id = :id AND userId = :userId")
    fun setMessageRead(id: Int, userId: Long)

    @Query("DELETE FROM userMessages WHERE userId = :userId")
    fun removeAllMessages(userId: Long)
}
