/*
 * Calls GeoFenceRepository.getGeoFencesGroups with a null resource id to get the groups of every
 * resource. Returns them as a success without setting their visibility, which
 * GetGeoFencesGroupsWithVisibility does.
 */
package com.jalberix.wialon.domain.interactor.geofence

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup
import com.jalberix.wialon.domain.repository.GeoFenceRepository

import javax.inject.Inject

/**
 * Returns the geofence groups of all resources.
 */
class GetGeoFencesGroups @Inject constructor(
    private val geoFenceRepository: GeoFenceRepository
) : UseCase<List<GeoFencesGroup>>() {
    override suspend fun run(): Either<Failure, List<GeoFencesGroup>> = right(geoFenceRepository.getGeoFencesGroups(null))
}
