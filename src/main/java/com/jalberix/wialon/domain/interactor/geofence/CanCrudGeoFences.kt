/*
 * Returns the map from SettingsRepository.canCrudGeoFences() unchanged, wrapped as a success. It
 * takes no params, so one instance can be run any number of times.
 */
package com.jalberix.wialon.domain.interactor.geofence

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.SettingsRepository

import javax.inject.Inject

/**
 * Returns, per resource id, whether the user may create, edit and delete its geofences.
 */
class CanCrudGeoFences @Inject constructor(
    private val settingsRepository: SettingsRepository
) : UseCase<Map<Long, Boolean>>() {
    override suspend fun run(): Either<Failure, Map<Long, Boolean>> = right(settingsRepository.canCrudGeoFences())
}
