/*
 * Wraps the single geofence id in a one-item list and passes it to
 * SessionRepository.changeGeoFencesVisibility, the same call the group and delete use cases make,
 * with both trailing flags false.
 */
package com.jalberix.wialon.domain.interactor.geofence

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.SessionRepository

import javax.inject.Inject

/**
 * Shows or hides one geofence of a resource on the map, as given through params().
 */
class ChangeGeoFenceVisibility @Inject constructor(
    private val sessionRepository: SessionRepository
) : UseCase<Unit>() {

    private var resourceId: Long? = null
    private var geoFenceId: Long? = null
    private var isVisible: Boolean = false

    fun params(resourceId: Long, geoFenceId: Long, isVisible: Boolean): ChangeGeoFenceVisibility {
        this.resourceId = resourceId
        this.geoFenceId = geoFenceId
        this.isVisible = isVisible
        return this
    }

    /**
     * geoFenceId!! throws when params() was never called, while resourceId is passed through as it
     * is, null included.
     */
    override suspend fun run(): Either<Failure, Unit> =
        right(sessionRepository.changeGeoFencesVisibility(resourceId, listOf(geoFenceId!!), isVisible, false, false))
}
