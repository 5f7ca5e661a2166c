/*
 * Reads back the value that SetGeoFencesTab stores through SessionRepository and returns it as a
 * success, with no mapping done here.
 */
package com.jalberix.wialon.domain.interactor.geofence

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.SessionRepository

import javax.inject.Inject

/**
 * Returns the stored geofences tab: 0 for groups, 1 for geofences.
 */
class GetGeoFencesTab @Inject constructor(
    private val sessionRepository: SessionRepository
) : UseCase<Int>() {
    override suspend fun run(): Either<Failure, Int> = right(sessionRepository.getGeoFencesTab())
}
