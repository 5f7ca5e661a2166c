/*
 * Changes only a geofence's description. run() loads the current details with points, copies them
 * into a new GeoFenceDetails carrying the new description, and saves that through updateGeoFence.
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
 * Replaces the description of the geofence given through params(), keeping its other details.
 */
class UpdateGeoFenceDescription @Inject constructor(
    private val geoFenceRepository: GeoFenceRepository,
    private val geoFenceDetailsRepository: GeoFenceRepository
) : UseCase<GeoFenceDomainEntity>() {

    private var resourceId: Long? = null
    private var geoFenceId: Long? = null
    private var description: String = ""

    fun params(resourceId: Long, geoFenceId: Long, description: String): UpdateGeoFenceDescription {
        this.resourceId = resourceId
        this.geoFenceId = geoFenceId
        this.description = description
        return this
    }

    /**
     * Both ids must come from params(), since !! throws otherwise. If the load throws, nothing is
     * saved.
     */
    override suspend fun run(): Either<Failure, GeoFenceDomainEntity> {
        // Passing true asks for the points too, so the copy below can carry them into the update.
        val details = geoFenceDetailsRepository.getGeoFenceDetails(resourceId!!, geoFenceId!!, true)
        // Only the ids, name, color, description, groups and zooms go through the constructor.
        // Points, type, flags, icon and wParam are copied onto it afterwards, and the groups come
        // from groupsForThisGeofence.
        val updated = GeoFenceDetails(
            details.resourceId,
            details.geoFenceId,
            details.name,
            details.color,
            description = description,
            groups = details.groupsForThisGeofence,
            minVisibleZoom = details.minVisibleZoom,
            maxVisibleZoom = details.maxVisibleZoom
        )
        updated.points = details.points
        updated.type = details.type
        updated.flags = details.flags
        updated.icon = details.icon
        updated.wParam = details.wParam
        return right(geoFenceRepository.updateGeoFence(updated))
    }
}
