/*
 * Loads the shown geofence ids per resource from the session, then all geofences, and marks each
 * one in the list it returns.
 */
package com.jalberix.wialon.domain.interactor.geofence

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.repository.GeoFenceRepository
import com.jalberix.wialon.domain.repository.SessionRepository

import javax.inject.Inject

/**
 * Returns the geofences of all resources, each marked visible when it is among the shown ones.
 */
class GetGeoFencesWithVisibilityState @Inject constructor(
    private val geoFenceRepository: GeoFenceRepository,
    private val sessionRepository: SessionRepository
) : UseCase<List<GeoFenceDomainEntity>>() {
    override suspend fun run(): Either<Failure, List<GeoFenceDomainEntity>> {
        val shown = sessionRepository.getShownGeoFences()
        return right(geoFenceRepository.getGeoFences(null).onEach {
            // A geofence is visible only if its own resource's entry holds its id, and a missing
            // entry gives false. For example, shown {2: [5]} makes geofence 5 of resource 2
            // visible and geofence 6 not.
            it.isVisible = shown[it.resourceId]?.contains(it.id) == true
        })
    }
}
