/*
 * Passes the GeoFenceDetails from params() unchanged to GeoFenceRepository.updateGeoFence and
 * returns the geofence it gives back. Nothing is read back first, unlike
 * UpdateGeoFenceDescription, so the caller must fill every field.
 */
package com.jalberix.wialon.domain.interactor.geofence

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.repository.GeoFenceRepository

import javax.inject.Inject

/**
 * Saves the geofence details given through params().
 */
class UpdateGeoFence @Inject constructor(
    private val geoFenceRepository: GeoFenceRepository
) : UseCase<GeoFenceDomainEntity>() {

    /**
     * lateinit: run() throws unless params() was called first.
     */
    private lateinit var geoFenceDetails: GeoFenceDetails

    fun params(geoFenceDetails: GeoFenceDetails): UpdateGeoFence {
        this.geoFenceDetails = geoFenceDetails
        return this
    }

    override suspend fun run(): Either<Failure, GeoFenceDomainEntity> = right(geoFenceRepository.updateGeoFence(geoFenceDetails))
}
