/*
 * Moves notification messages from the older store into the current one, then clears the older
 * data. isMigrationNeeded only delegates to the older store.
 */
package com.jalberix.wialon.data.repository.migration

import com.jalberix.wialon.data.repository.notification.NotificationLocal
import com.jalberix.wialon.domain.repository.MigrationRepository

/**
 * Moves the notification messages of an older app version into the notification store.
 */
class MigrationDataRepository(
    private val migrationLocal: MigrationLocal,
    private val notificationLocal: NotificationLocal
) : MigrationRepository {

    override fun isMigrationNeeded(): Boolean = migrationLocal.isMigrationNeeded()

    override fun migrate() {
        val messages = migrationLocal.getOldNotificationMessages()
        // An empty list skips the insert, but the old data is still cleared below.
        if (messages.isNotEmpty()) notificationLocal.insertNotificationMessages(messages)
        // Runs after the insert. If inserting throws, this line is not reached and the old data
        // remains.
        migrationLocal.clearOldData()
    }
}
