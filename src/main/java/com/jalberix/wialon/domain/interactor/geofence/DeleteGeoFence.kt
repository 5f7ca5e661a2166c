/*
 * Deletes a geofence, then removes it from the shown set. The removal goes through
 * SessionRepository.changeGeoFencesVisibility with visibility false and the last flag true.
 */
package com.jalberix.wialon.domain.interactor.geofence

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.GeoFenceRepository
import com.jalberix.wialon.domain.repository.SessionRepository

import javax.inject.Inject

/**
 * Deletes the geofence given through params() and drops it from the shown geofences.
 */
class DeleteGeoFence @Inject constructor(
    private val sessionRepository: SessionRepository,
    private val geoFenceRepository: GeoFenceRepository
) : UseCase<Unit>() {

    private var resourceId: Long? = null
    private var geoFenceId: Long? = null

    fun params(resourceId: Long, geoFenceId: Long): DeleteGeoFence {
        this.resourceId = resourceId
        this.geoFenceId = geoFenceId
        return this
    }

    override suspend fun run(): Either<Failure, Unit> {
        // The repository delete comes first, so if it throws, the visibility call is never made.
        // Both ids must be set by params(), or !! throws.
        geoFenceRepository.deleteGeoFence(resourceId!!, geoFenceId!!)
        sessionRepository.changeGeoFencesVisibility(resourceId, listOf(geoFenceId!!), false, false, true)
        return right(Unit)
    }
}
