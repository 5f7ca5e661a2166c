/*
 * Builds a new geofence from the values set through params(). run() fills a GeoFenceDetails for
 * the session's current resource with id 0, then sets its single point, the circle type and the
 * point's radius. It hands the result to GeoFenceRepository.createGeoFence and returns what that
 * gives back.
 */
package com.jalberix.wialon.domain.interactor.geofence

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.entities.geofences.GeoFencePoint
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup
import com.jalberix.wialon.domain.repository.GeoFenceRepository
import com.jalberix.wialon.domain.repository.SessionRepository

import javax.inject.Inject

/**
 * Creates a circle geofence in the current resource from the values given through params() and adds
 * it to the given groups.
 */
class CreateGeoFence @Inject constructor(
    private val geoFenceRepository: GeoFenceRepository,
    private val sessionRepository: SessionRepository
) : UseCase<GeoFenceDomainEntity>() {

    /**
     * name and point are lateinit, so run() throws unless params() was called first.
     */
    private lateinit var name: String
    private var description: String = ""
    private var minVisibleZoom: Int = 0
    private var maxVisibleZoom: Int = 0
    private var color: Int = 0
    private lateinit var point: GeoFencePoint
    private var groups: List<GeoFencesGroup> = emptyList()

    fun params(
        name: String,
        description: String,
        minVisibleZoom: Int,
        maxVisibleZoom: Int,
        color: Int,
        point: GeoFencePoint,
        groups: List<GeoFencesGroup>
    ): CreateGeoFence {
        this.name = name
        this.description = description
        this.minVisibleZoom = minVisibleZoom
        this.maxVisibleZoom = maxVisibleZoom
        this.color = color
        this.point = point
        this.groups = groups
        return this
    }

    override suspend fun run(): Either<Failure, GeoFenceDomainEntity> {
        // Id 0 is passed because the geofence does not exist yet. The resource is always the
        // session's current one, read at run time, never one chosen by the caller.
        val details = GeoFenceDetails(
            sessionRepository.getResourceId(),
            0,
            name,
            color,
            description = description,
            groups = groups,
            minVisibleZoom = minVisibleZoom,
            maxVisibleZoom = maxVisibleZoom
        )
        details.points = listOf(point)
        details.type = CIRCLE_TYPE
        // The single point gives the centre of the circle, and its radius goes in through
        // setWParam.
        details.setWParam(point.radius)
        return right(geoFenceRepository.createGeoFence(details))
    }

    /**
     * CIRCLE_TYPE is public, so other code can compare a geofence's type against it.
     */
    companion object {
        /**
         * Geofence type of a circle: one point with a radius.
         */
        const val CIRCLE_TYPE = 3
    }
}
