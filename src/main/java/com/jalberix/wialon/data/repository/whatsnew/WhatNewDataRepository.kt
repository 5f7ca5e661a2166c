/*
 * Pass-through to WhatsNewLocal for the version code the what's new screen was last shown for.
 */
package com.jalberix.wialon.data.repository.whatsnew

import com.jalberix.wialon.domain.repository.WhatsNewRepository

/**
 * Keeps the version the "what's new" screen was shown for on the device.
 */
class WhatNewDataRepository(private val whatsNewLocal: WhatsNewLocal) : WhatsNewRepository {

    /**
     * Null means the screen was never shown.
     */
    override fun getWhatsNewShownVersion(): Long? = whatsNewLocal.getWhatsNewShownVersion()

    override fun setWhatsNewShownVersion(versionCode: Long) {
        whatsNewLocal.setWhatsNewShownVersion(versionCode)
    }
}
