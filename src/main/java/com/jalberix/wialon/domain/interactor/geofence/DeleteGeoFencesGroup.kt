/*
 * Deletes a group through GeoFenceRepository, then hides the ids passed to params(). The hiding
 * goes through SessionRepository.changeGeoFencesVisibility with the group flag and the last flag
 * both true.
 */
package com.jalberix.wialon.domain.interactor.geofence

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.GeoFenceRepository
import com.jalberix.wialon.domain.repository.SessionRepository

import javax.inject.Inject

/**
 * Deletes the geofence group given through params() and drops its geofences from the group layer.
 */
class DeleteGeoFencesGroup @Inject constructor(
    private val sessionRepository: SessionRepository,
    private val geoFenceRepository: GeoFenceRepository
) : UseCase<Unit>() {

    private var resourceId: Long? = null
    private var groupId: Long? = null
    /**
     * These ids come from the caller, not from the deleted group. The caller must therefore pass
     * the group's geofences for them to be hidden.
     */
    private var geoFenceIds: List<Long> = emptyList()

    fun params(resourceId: Long, groupId: Long, geoFenceIds: List<Long>): DeleteGeoFencesGroup {
        this.resourceId = resourceId
        this.groupId = groupId
        this.geoFenceIds = geoFenceIds
        return this
    }

    override suspend fun run(): Either<Failure, Unit> {
        geoFenceRepository.deleteGeoFencesGroup(resourceId!!, groupId!!)
        sessionRepository.changeGeoFencesVisibility(resourceId, geoFenceIds, false, true, true)
        return right(Unit)
    }
}
