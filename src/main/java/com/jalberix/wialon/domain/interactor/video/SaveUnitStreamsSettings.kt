/*
 * Saves settings for a unit in one of two ways. saveUnitStreamsSettings() saves at once and also
 * remembers its arguments, while run() repeats the last save.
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
 * Stores the live view settings of a unit.
 */
class SaveUnitStreamsSettings @Inject constructor(
    private val settingsRepository: SettingsRepository
) : UseCase<Unit>() {

    private var unitId: Long? = null
    private var settings: UnitStreamsSettings? = null

    fun saveUnitStreamsSettings(unitId: Long, settings: UnitStreamsSettings) {
        this.unitId = unitId
        this.settings = settings
        settingsRepository.saveUnitStreamsSettings(unitId, settings)
    }

    /**
     * Copies the fields into locals so that the null check smart-casts them. If either was never
     * set, run() saves nothing and still returns right(Unit).
     */
    override suspend fun run(): Either<Failure, Unit> {
        val unitId = unitId
        val settings = settings
        if (unitId != null && settings != null) settingsRepository.saveUnitStreamsSettings(unitId, settings)
        return right(Unit)
    }
}
