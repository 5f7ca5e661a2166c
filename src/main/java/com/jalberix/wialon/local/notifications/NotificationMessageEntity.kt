/*
 * Defines the stored notification message; the unique index is what lets INSERT OR IGNORE drop
 * duplicates.
 */
package com.jalberix.wialon.local.notifications

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Row of the `notificationMessages` table. A message is told apart by its time, unit, user and
 * server, so storing it a second time is ignored. Removed messages stay in the table with
 * isRemoved set, so a later refresh does not bring them back.
 */
@Entity(
    tableName = "notificationMessages",
    indices = [Index(value = ["time", "unitId", "userId", "serverHash"], unique = true)]
)
data class NotificationMessageEntity(
    val time: Long,
    val text: String?,
    val notificationName: String?,
    val unitId: Long?,
    val userId: Long,
    val latitude: Double?,
    val longitude: Double?,
    val serverHash: Int,
    val isRead: Boolean = false,
    val isRemoved: Boolean? = false
) {
    /**
     * Stays 0 until the message is stored; the insert binds 0 as NULL so SQLite assigns the id,
     * and reads set it afterwards.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
}
