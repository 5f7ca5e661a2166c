/*
 * Reads the shown geofences per resource from the session, then loads all groups. It sets each
 * group's isVisible from that map and returns the same list.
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
 * Returns the geofence groups of all resources, each marked visible when all its geofences are shown
 * on the group layer.
 */
class GetGeoFencesGroupsWithVisibility @Inject constructor(
    private val geoFenceRepository: GeoFenceRepository,
    private val sessionRepository: SessionRepository
) : UseCase<List<GeoFencesGroup>>() {
    override suspend fun run(): Either<Failure, List<GeoFencesGroup>> {
        val shown = sessionRepository.getShownGeoFencesInGroups()
        return right(geoFenceRepository.getGeoFencesGroups(null).onEach { group ->
            val ids = group.geoFencesIds.orEmpty()
            // A group with no geofences is never visible; otherwise its resource's entry must hold
            // all its ids. For example, ids 1 and 2 against shown {1, 2, 3} give true, against {1}
            // give false, and a resource missing from the map gives false.
            group.isVisible = ids.isNotEmpty() && shown[group.resourceId]?.containsAll(ids) == true
        })
    }
}
