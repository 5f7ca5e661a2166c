/*
 * Calls GeoFenceRepository.getGeoFences with a null resource id, meaning every resource, and
 * returns the list as a success. Unlike GetGeoFencesWithVisibilityState, it leaves each geofence's
 * visibility untouched.
 */
package com.jalberix.wialon.domain.interactor.geofence

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.repository.GeoFenceRepository

import javax.inject.Inject

/**
 * Returns the geofences of all resources.
 */
class GetGeoFences @Inject constructor(
    private val geoFenceRepository: GeoFenceRepository
) : UseCase<List<GeoFenceDomainEntity>>() {
    override suspend fun run(): Either<Failure, List<GeoFenceDomainEntity>> = right(geoFenceRepository.getGeoFences(null))
}
