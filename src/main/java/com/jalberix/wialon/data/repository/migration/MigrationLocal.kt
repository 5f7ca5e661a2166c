/*
 * Access to data kept by an older app version. MigrationDataRepository reads the old notification
 * messages first and clears the data afterwards.
 */
package com.jalberix.wialon.data.repository.migration

import com.jalberix.wialon.data.repository.notification.NotificationMessageData

/**
 * Data an older app version kept outside the current stores.
 */
interface MigrationLocal {
    /**
     * MigrationDataRepository only passes this answer through.
     */
    fun isMigrationNeeded(): Boolean

    /** Notification messages saved by the older version. */
    fun getOldNotificationMessages(): List<NotificationMessageData>

    /** Drops the older version's data once it has been moved. */
    fun clearOldData()
}
