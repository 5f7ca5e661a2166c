/*
 * Passes the stored resource id and geofence list to SessionRepository.changeGeoFencesVisibility
 * with the fourth argument true. That argument is the one setting that differs from the
 * single-geofence visibility change.
 */
package com.jalberix.wialon.domain.interactor.geofence

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.SessionRepository

import javax.inject.Inject

/**
 * Shows or hides the geofences of a group on the map layer of groups, as given through params().
 */
class ChangeGeoFencesGroupVisibility @Inject constructor(
    private val sessionRepository: SessionRepository
) : UseCase<Unit>() {

    private var resourceId: Long? = null
    private var geoFenceIds: List<Long> = emptyList()
    private var isVisible: Boolean = false

    fun params(resourceId: Long, geoFenceIds: List<Long>, isVisible: Boolean): ChangeGeoFencesGroupVisibility {
        this.resourceId = resourceId
        this.geoFenceIds = geoFenceIds
        this.isVisible = isVisible
        return this
    }

    /**
     * Without a params() call, the list is empty and resourceId is null, and both go to the
     * repository as they are.
     */
    override suspend fun run(): Either<Failure, Unit> =
        right(sessionRepository.changeGeoFencesVisibility(resourceId, geoFenceIds, isVisible, true, false))
}
