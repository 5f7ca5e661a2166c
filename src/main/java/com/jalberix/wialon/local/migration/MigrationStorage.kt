/*
 * Reads notification messages left as a Gson JSON list under one key of a private preferences
 * file, and deletes that key once they have been moved. isMigrationNeeded turns false after
 * clearOldData.
 */
package com.jalberix.wialon.local.migration

import android.content.Context
import androidx.core.content.edit
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalberix.wialon.data.repository.migration.MigrationLocal
import com.jalberix.wialon.data.repository.notification.NotificationMessageData

/**
 * The notification messages an older app version kept as a JSON list in its own preferences
 * file, before they moved to the database.
 */
class MigrationStorage(context: Context) : MigrationLocal {

    private val preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    /**
     * This is true while the key exists, even if its JSON cannot be parsed.
     */
    override fun isMigrationNeeded(): Boolean = preferences.contains(KEY_MESSAGES)

    /**
     * An absent or unreadable list gives no messages.
     */
    override fun getOldNotificationMessages(): List<NotificationMessageData> {
        val json = preferences.getString(KEY_MESSAGES, null) ?: return emptyList()
        val type = object : TypeToken<List<NotificationMessageData>>() {}.type
        // Malformed JSON, or a literal null, yields an empty list instead of an exception.
        return runCatching { Gson().fromJson<List<NotificationMessageData>>(json, type) }.getOrNull()
            ?: emptyList()
    }

    override fun clearOldData() {
        // The KTX edit defaults to apply, so the removal is written asynchronously.
        preferences.edit { remove(KEY_MESSAGES) }
    }

    companion object {
        private const val PREF_NAME = "notifications"
        private const val KEY_MESSAGES = "notification_messages"
    }
}
