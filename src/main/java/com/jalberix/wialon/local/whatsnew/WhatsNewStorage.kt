/*
 * Keeps one long in a private SharedPreferences file and reports a value that was never stored as
 * null rather than as a default.
 */
package com.jalberix.wialon.local.whatsnew

import android.content.Context
import androidx.core.content.edit
import com.jalberix.wialon.data.repository.whatsnew.WhatsNewLocal

/**
 * Remembers, in its own preferences file, the app version the "what's new" screen was last shown
 * for.
 */
class WhatsNewStorage(context: Context) : WhatsNewLocal {

    private val preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    /**
     * contains tells a stored 0 apart from a missing key; the 0 default is read only when the key
     * exists, so callers never see it for an absent value.
     */
    override fun getWhatsNewShownVersion(): Long? =
        if (preferences.contains(KEY_SHOWN_VERSION)) preferences.getLong(KEY_SHOWN_VERSION, 0) else null

    override fun setWhatsNewShownVersion(versionCode: Long) {
        // The KTX edit block applies the change: memory is updated at once and the file is written
        // in the background.
        preferences.edit { putLong(KEY_SHOWN_VERSION, versionCode) }
    }

    companion object {
        private const val PREF_NAME = "whats_new"
        private const val KEY_SHOWN_VERSION = "shown_version"
    }
}
