/*
 * Gets the geofence groups of one resource: the id from params(), or the session's current
 * resource, read at run time, when that id is null.
 */
package com.jalberix.wialon.domain.interactor.geofence

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup
import com.jalberix.wialon.domain.repository.GeoFenceRepository
import com.jalberix.wialon.domain.repository.SessionRepository

import javax.inject.Inject

/**
 * Returns the geofence groups of the resource given through params(), or of the current resource without it.
 */
class GetGeoFencesGroupsForResource @Inject constructor(
    private val geoFenceRepository: GeoFenceRepository,
    private val sessionRepository: SessionRepository
) : UseCase<List<GeoFencesGroup>>() {

    private var resourceId: Long? = null

    fun params(resourceId: Long?): GetGeoFencesGroupsForResource {
        this.resourceId = resourceId
        return this
    }

    /**
     * For example, params(5) asks for resource 5, and params(null) with current resource 7 asks
     * for 7. Without a params() call, the field is null, so the current resource is used.
     */
    override suspend fun run(): Either<Failure, List<GeoFencesGroup>> =
        right(geoFenceRepository.getGeoFencesGroups(resourceId ?: sessionRepository.getResourceId()))
}
