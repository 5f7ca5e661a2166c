/*
 * Writes settings keyed by a unit id and a timestamp string. saveSettings() stores its three
 * arguments and writes at once, and run() writes the same values again.
 */
package com.jalberix.wialon.domain.interactor.video

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import com.jalberix.wialon.domain.repository.SettingsRepository

import javax.inject.Inject

/**
 * Stores which cameras and whether the map are shown for a unit's video file recorded at a timestamp.
 */
class SaveVideoFilesVisibilitySettings @Inject constructor(
    private val settingsRepository: SettingsRepository
) : UseCase<Unit>() {

    private var unitId: Long? = null
    private var timestamp: String = ""
    private var settings: UnitStreamsSettings? = null

    fun saveSettings(unitId: Long, timestamp: String, settings: UnitStreamsSettings) {
        this.unitId = unitId
        this.timestamp = timestamp
        this.settings = settings
        settingsRepository.saveVideoFilesCameraVisibilitySettings(unitId, timestamp, settings)
    }

    /**
     * Locals let the null check smart-cast the mutable fields. timestamp is not checked, but
     * saveSettings() always sets it together with the others. Before any saveSettings() call
     * nothing is written, yet right(Unit) is still returned.
     */
    override suspend fun run(): Either<Failure, Unit> {
        val unitId = unitId
        val settings = settings
        if (unitId != null && settings != null) {
            settingsRepository.saveVideoFilesCameraVisibilitySettings(unitId, timestamp, settings)
        }
        return right(Unit)
    }
}
