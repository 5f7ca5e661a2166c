/*
 * Reads settings keyed by both a unit id and a timestamp string. getSettings() stores both keys
 * before reading, so run() can repeat the same lookup.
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
 * Returns which cameras and whether the map are shown for a unit's video file recorded at a timestamp,
 * or null when nothing is stored; run() reads those asked for last.
 */
class GetVideoFilesCameraVisibilitySettings @Inject constructor(
    private val settingsRepository: SettingsRepository
) : UseCase<UnitStreamsSettings?>() {

    private var unitId: Long? = null
    /**
     * Empty until getSettings() is called; run() only reads it when unitId is set, and
     * getSettings() always sets the two together.
     */
    private var timestamp: String = ""

    fun getSettings(unitId: Long, timestamp: String): UnitStreamsSettings? {
        this.unitId = unitId
        this.timestamp = timestamp
        return settingsRepository.getVideoFilesCameraVisibilitySettings(unitId, timestamp)
    }

    /**
     * Without a prior getSettings() call unitId is null, so run() returns right(null) and makes no
     * lookup.
     */
    override suspend fun run(): Either<Failure, UnitStreamsSettings?> =
        right(unitId?.let { settingsRepository.getVideoFilesCameraVisibilitySettings(it, timestamp) })
}
