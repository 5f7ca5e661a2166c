/*
 * Implements ExpirationLocal by passing reads and writes straight through to SessionPreferences.
 * It holds no copy of its own, so every read reflects the latest write.
 */
package com.jalberix.wialon.local.expiration

import com.jalberix.wialon.data.repository.expiration.ExpirationData
import com.jalberix.wialon.data.repository.expiration.ExpirationLocal
import com.jalberix.wialon.local.preferences.SessionPreferences

/**
 * The last expiration state, kept in the session preferences.
 */
class ExpirationStorage(private val prefs: SessionPreferences) : ExpirationLocal {

    override fun getExpirationData(): ExpirationData = prefs.getExpirationData()

    override fun setExpirationData(expirationData: ExpirationData) {
        prefs.setExpirationData(expirationData)
    }
}
