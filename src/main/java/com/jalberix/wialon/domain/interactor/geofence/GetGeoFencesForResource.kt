/*
 * Looks up the geofences of one resource. params() may store an id, and run() falls back to the
 * session's current resource, read at run time, when that id is null.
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
 * Returns the geofences of the resource given through params(), or of the current resource without it.
 */
class GetGeoFencesForResource @Inject constructor(
    private val geoFenceRepository: GeoFenceRepository,
    private val sessionRepository: SessionRepository
) : UseCase<List<GeoFenceDomainEntity>>() {

    private var resourceId: Long? = null

    fun params(resourceId: Long?): GetGeoFencesForResource {
        this.resourceId = resourceId
        return this
    }

    /**
     * For example, params(null) with current resource 7 asks for resource 7, and params(5) asks
     * for 5 whatever the session holds. Without a params() call, the field is null and the
     * fallback is used.
     */
    override suspend fun run(): Either<Failure, List<GeoFenceDomainEntity>> =
        right(geoFenceRepository.getGeoFences(resourceId ?: sessionRepository.getResourceId()))
}
