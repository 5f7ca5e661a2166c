/*
 * Loads one group, copies it with the new description and saves the copy through
 * updateGeoFencesGroup.
 */
package com.jalberix.wialon.domain.interactor.geofence

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.left
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup
import com.jalberix.wialon.domain.repository.GeoFenceRepository

import javax.inject.Inject

/**
 * Replaces the description of the geofence group given through params(), keeping its other values;
 * fails when the group is not found.
 */
class UpdateGeoFencesGroupDescription @Inject constructor(
    private val geoFenceRepository: GeoFenceRepository,
    private val geoFencesGroupRepository: GeoFenceRepository
) : UseCase<GeoFencesGroup>() {

    private var resourceId: Long? = null
    private var groupId: Long? = null
    private var description: String = ""

    fun params(resourceId: Long, groupId: Long, description: String): UpdateGeoFencesGroupDescription {
        this.resourceId = resourceId
        this.groupId = groupId
        this.description = description
        return this
    }

    override suspend fun run(): Either<Failure, GeoFencesGroup> {
        // A null group ends run() early with NotFoundFailure as the left side, so no update is
        // sent. Both ids must be set by params(), or !! throws first.
        val group = geoFencesGroupRepository.getGeoFencesGroup(resourceId!!, groupId!!)
            ?: return Failure.NotFoundFailure.left()
        // copy() keeps every other field of the loaded group, such as its name and geofence ids,
        // so only the description changes.
        return right(geoFenceRepository.updateGeoFencesGroup(group.copy(description = description)))
    }
}
