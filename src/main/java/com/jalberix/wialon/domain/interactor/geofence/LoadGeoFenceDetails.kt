/*
 * Gets the details of one geofence from GeoFenceRepository, in the resource given to params(), or
 * in the session's current one when that is null. loadPoints is passed through unchanged.
 */
package com.jalberix.wialon.domain.interactor.geofence

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.domain.repository.GeoFenceRepository
import com.jalberix.wialon.domain.repository.SessionRepository

import javax.inject.Inject

/**
 * Loads the details of the geofence given through params(); with loadPoints its points are loaded too.
 */
class LoadGeoFenceDetails @Inject constructor(
    private val geoFenceRepository: GeoFenceRepository,
    private val sessionRepository: SessionRepository
) : UseCase<GeoFenceDetails>() {

    private var resourceId: Long? = null
    private var geoFenceId: Long? = null
    private var loadPoints: Boolean = false

    /**
     * loadPoints defaults to false, so a caller that leaves it out does not ask for the points.
     */
    fun params(resourceId: Long?, geoFenceId: Long, loadPoints: Boolean = false): LoadGeoFenceDetails {
        this.resourceId = resourceId
        this.geoFenceId = geoFenceId
        this.loadPoints = loadPoints
        return this
    }

    /**
     * geoFenceId!! throws when params() has not been called, whereas a null resourceId falls back
     * to the session instead.
     */
    override suspend fun run(): Either<Failure, GeoFenceDetails> = right(
        geoFenceRepository.getGeoFenceDetails(resourceId ?: sessionRepository.getResourceId(), geoFenceId!!, loadPoints)
    )
}
