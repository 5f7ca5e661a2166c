/*
 * Builds a GeoFencesGroup with id 0 in the session's current resource, using the name, description
 * and geofence ids stored by params(). Returns the group that
 * GeoFenceRepository.createGeoFencesGroup gives back.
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
 * Creates a geofence group in the current resource with the name, description and geofences given
 * through params().
 */
class CreateGeoFencesGroup @Inject constructor(
    private val geoFenceRepository: GeoFenceRepository,
    private val sessionRepository: SessionRepository
) : UseCase<GeoFencesGroup>() {

    private lateinit var name: String
    private var description: String = ""
    /**
     * Nullable: a null list is passed on unchanged as the group's zones and is not turned into an
     * empty list.
     */
    private var geoFenceIds: List<Long>? = null

    fun params(name: String, description: String, geoFenceIds: List<Long>?): CreateGeoFencesGroup {
        this.name = name
        this.description = description
        this.geoFenceIds = geoFenceIds
        return this
    }

    /**
     * The resource id is read from the session at run time, not when params() is called. Changing
     * the current resource between the two calls changes which resource gets the group.
     */
    override suspend fun run(): Either<Failure, GeoFencesGroup> = right(
        geoFenceRepository.createGeoFencesGroup(
            GeoFencesGroup(
                id = 0,
                resourceId = sessionRepository.getResourceId(),
                name = name,
                description = description,
                zones = geoFenceIds
            )
        )
    )
}
