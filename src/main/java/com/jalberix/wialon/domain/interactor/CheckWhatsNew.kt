/*
 * Compares the installed version code with the one recorded last time, records the new code, and
 * reports whether the screen should appear. run wraps the answer as Right.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.AppSettingsRepository
import com.jalberix.wialon.domain.repository.WhatsNewRepository

import javax.inject.Inject

/**
 * Decides whether the What's New screen is shown: once for each newly installed version, except on
 * the first start of the app. The version is remembered, so the screen appears only once for it.
 */
class CheckWhatsNew @Inject constructor(
    private val appSettingsRepository: AppSettingsRepository,
    private val whatsNewRepository: WhatsNewRepository
) : UseCase<Boolean>() {

    fun shouldShowWhatsNew(): Boolean {
        // If no version code is known, nothing is recorded and the screen is not shown.
        val current = appSettingsRepository.getCurrentVersionCode() ?: return false
        if (whatsNewRepository.getWhatsNewShownVersion() == current) return false
        // The version is stored before the first-start check, so even a fresh install records it.
        // Every later call for that version then returns false, which means the method must be
        // called only once per decision.
        whatsNewRepository.setWhatsNewShownVersion(current)
        // A fresh install has nothing new to tell.
        return !appSettingsRepository.isFirstStart()
    }

    override suspend fun run(): Either<Failure, Boolean> = right(shouldShowWhatsNew())
}
