/*
 * Saves the GeoFencesGroup from params() as it is through GeoFenceRepository.updateGeoFencesGroup
 * and returns the group it gives back. UpdateGeoFencesGroupDescription instead reads the group
 * first and changes only the description.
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
 * Saves the geofence group given through params().
 */
class UpdateGeoFencesGroup @Inject constructor(
    private val geoFenceRepository: GeoFenceRepository
) : UseCase<GeoFencesGroup>() {

    /**
     * lateinit: run() throws if params() was never called.
     */
    private lateinit var geoFencesGroup: GeoFencesGroup

    fun params(geoFencesGroup: GeoFencesGroup): UpdateGeoFencesGroup {
        this.geoFencesGroup = geoFencesGroup
        return this
    }

    override suspend fun run(): Either<Failure, GeoFencesGroup> = right(geoFenceRepository.updateGeoFencesGroup(geoFencesGroup))
}
