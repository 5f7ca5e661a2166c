/*
 * Stores the chosen geofences tab in SessionRepository as a boolean, and GetGeoFencesTab reads it
 * back. Without a params() call, run() stores false, which is not the groups tab.
 */
package com.jalberix.wialon.domain.interactor.geofence

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.SessionRepository

import javax.inject.Inject

/**
 * Stores whether the groups tab of the geofences screen is selected, as given through params().
 */
class SetGeoFencesTab @Inject constructor(
    private val sessionRepository: SessionRepository
) : UseCase<Unit>() {

    private var isGroup: Boolean = false

    fun params(isGroup: Boolean): SetGeoFencesTab {
        this.isGroup = isGroup
        return this
    }

    override suspend fun run(): Either<Failure, Unit> = right(sessionRepository.setGeoFencesTab(isGroup))
}
