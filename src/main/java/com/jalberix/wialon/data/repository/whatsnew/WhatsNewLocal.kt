package com.jalberix.wialon.data.repository.whatsnew

/**
 * Remembers the app version the "what's new" screen was last shown for.
 */
interface WhatsNewLocal {
    /** Null if the screen was never shown. */
    fun getWhatsNewShownVersion(): Long?
    fun setWhatsNewShownVersion(versionCode: Long)
}
