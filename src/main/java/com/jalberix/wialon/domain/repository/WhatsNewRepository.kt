package com.jalberix.wialon.domain.repository

/**
 * Remembers for which app version the "what's new" screen was last shown.
 */
interface WhatsNewRepository {

    /** Version code the screen was last shown for, or null if it never was. */
    fun getWhatsNewShownVersion(): Long?

    fun setWhatsNewShownVersion(versionCode: Long)
}
