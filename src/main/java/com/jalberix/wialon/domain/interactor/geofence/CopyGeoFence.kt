/*
 * Copies an existing geofence under a new name. params stores the resource id, the geofence id and
 * a name suffix on the instance, and must be called before run. run loads that geofence's details
 * from GeoFenceRepository, adds a space and the suffix to the name, passes the renamed details to
 * copyGeoFence, and wraps the result as a right value.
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

class CopyGeoFence @Inject constructor(
        private val geoFenceRepository: GeoFenceRepository
) : UseCase<GeoFenceDomainEntity>() {

    /**
     * These fields are null until params runs, and they keep their values across later runs of the
     * same instance.
     */
    private var namePostfix: String? = null
    private var resourceId: Long? = null
    private var geoFenceId: Long? = null

    fun params(
            resourceId: Long,
            geoFenceId: Long,
            namePostfix: String
    ): CopyGeoFence {
        this.resourceId = resourceId
        this.geoFenceId = geoFenceId
        this.namePostfix = namePostfix
        return this
    }

    /**
     * Example: a geofence named "Depot" with suffix "copy" is copied as "Depot copy". The name is
     * changed on the loaded details object itself before the copy call, and any field that is
     * still null throws NullPointerException at its !!.
     */
    override suspend fun run(): Either<Failure, GeoFenceDomainEntity> = right(geoFenceRepository.getGeoFenceDetails(resourceId!!, geoFenceId!!, true).also { it.name = "${it.name} ${namePostfix!!}" }.let { geoFenceRepository.copyGeoFence(it) })
}
