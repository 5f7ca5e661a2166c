/*
 * Reads per-unit settings from SettingsRepository; the direct method remembers the unit id so that
 * run() can repeat the same read later.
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
 * Returns the stored live view settings of a unit, or null when none are stored; run() reads those of
 * the unit asked for last.
 */
class GetUnitStreamsSettings @Inject constructor(
    private val settingsRepository: SettingsRepository
) : UseCase<UnitStreamsSettings?>() {

    private var unitId: Long? = null

    fun getUnitStreamsSettings(unitId: Long): UnitStreamsSettings? {
        this.unitId = unitId
        return settingsRepository.getUnitStreamsSettings(unitId)
    }

    /**
     * Before any getUnitStreamsSettings() call unitId is null, let is skipped, and run() returns
     * right(null) without touching the repository.
     */
    override suspend fun run(): Either<Failure, UnitStreamsSettings?> =
        right(unitId?.let { settingsRepository.getUnitStreamsSettings(it) })
}
