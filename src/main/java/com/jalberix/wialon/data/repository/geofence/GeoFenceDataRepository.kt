/*
 * Keeps geofences and geofence groups in step between the remote service and a local cache, and
 * finds which geofences contain given positions. Each write method builds a data object from the
 * domain input and sends it with the session sid. It then stores the object the server returns in
 * the local cache and posts GEOFENCES_UPDATED so observers reload. Reads use the cache only while
 * its subscribedSid equals the current session sid; otherwise the cache is cleared and refilled
 * from a remote subscription. Point lookups from getGeoFencesByPoint are batched through
 * unitsZonePositions, zoneJob and mutex, and zones found there mark geofences visible and post
 * ZONE_UPDATE.
 */
package com.jalberix.wialon.data.repository.geofence

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jalberix.wialon.data.mapper.toDomain
import com.jalberix.wialon.data.repository.gis.GeoFenceDetailsData
import com.jalberix.wialon.data.repository.gis.toAddress
import com.jalberix.wialon.data.repository.gis.toDataPoints
import com.jalberix.wialon.data.repository.gis.toDomain
import com.jalberix.wialon.data.repository.session.SessionLocal
import com.jalberix.wialon.domain.entities.Address
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventObservable
import com.jalberix.wialon.domain.repository.GeoFenceRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class GeoFenceDataRepository(
    private val sessionLocal: SessionLocal,
    private val eventObservable: EventObservable,
    private val geoFenceRemote: GeoFenceRemote,
    private val geoFenceLocal: GeoFenceLocal,
) : GeoFenceRepository {
    /**
     * Runs the batched zone requests started by getGeoFencesByPoint on the IO dispatcher; nothing
     * in this class cancels it.
     */
    private val repositoryScope = CoroutineScope(Dispatchers.IO)


    override fun copyGeoFence(geoFenceDetails: GeoFenceDetails): GeoFenceDomainEntity {
        // color must not be null, or !! throws before any request is made. The mask keeps the top
        // bit and the low 24 bits of color and clears the other seven bits of the top byte, so
        // 0xFF336699 becomes 0x80336699. Missing zoom bounds default to 1 and 19.
        val geoFenceDetailsToSend = GeoFenceDetailsData(
            resourceId = sessionLocal.resourceId,
            geoFenceId = geoFenceDetails.geoFenceId,
            name = geoFenceDetails.name,
            rgba = geoFenceDetails.color!! and 0x80FFFFFF.toInt(),
            coordinateType = null,
            minVisibleZoom = geoFenceDetails.minVisibleZoom ?: 1,
            maxVisibleZoom = geoFenceDetails.maxVisibleZoom ?: 19,
            groupId = null
        ).apply {
            description = geoFenceDetails.description
            points = geoFenceDetails.points.toDataPoints()
            // Unlike createGeoFence and updateGeoFence, the copy also sends flags and keeps the
            // source geoFenceId, and it leaves group membership untouched.
            type = geoFenceDetails.type
            flags = geoFenceDetails.flags
            wParam = geoFenceDetails.wParam
        }
        // The cache stores what the server returns, not geoFenceDetailsToSend, so any id or field
        // the server assigns is what later reads see.
        val copiedGeofenceData = geoFenceRemote.copyGeoFence(geoFenceDetailsToSend, sessionLocal.sid)
        geoFenceLocal.updateGeoFences(listOf(copiedGeofenceData))
        eventObservable.notify(Event.GEOFENCES_UPDATED)
        return copiedGeofenceData.toDomain(sessionLocal.sid)
    }

    /**
     * Builds the payload as copyGeoFence does, but with geoFenceId 0 and without flags.
     */
    override fun createGeoFence(geoFenceDetails: GeoFenceDetails): GeoFenceDomainEntity {
        val geoFenceDetailsToSend = GeoFenceDetailsData(
            resourceId = sessionLocal.resourceId,
            geoFenceId = 0,
            name = geoFenceDetails.name,
            rgba = geoFenceDetails.color!! and 0x80FFFFFF.toInt(),
            coordinateType = null,
            minVisibleZoom = geoFenceDetails.minVisibleZoom ?: 1,
            maxVisibleZoom = geoFenceDetails.maxVisibleZoom ?: 19,
            groupId = null
        ).apply {
            description = geoFenceDetails.description
            points = geoFenceDetails.points.toDataPoints()
            type = geoFenceDetails.type
            wParam = geoFenceDetails.wParam
        }
        // Groups are updated inside apply so that this is the server's reply: any -1 in a group's
        // id list is replaced by the id just assigned. This happens before the geofence itself is
        // cached.
        val createdGeofenceData = geoFenceRemote.createGeoFence(geoFenceDetailsToSend, sessionLocal.sid).apply {
            updateGroupsForGeofenceIfNeeded(
                geoFenceDetails = geoFenceDetails,
                geoFence = this
            )

        }
        geoFenceLocal.updateGeoFences(listOf(createdGeofenceData))
        eventObservable.notify(Event.GEOFENCES_UPDATED)
        return createdGeofenceData.toDomain(sessionLocal.sid)
    }

    /**
     * A new group gets id 0 and the session's resourceId. updateGeoFencesGroup instead keeps the
     * group's own id and resourceId.
     */
    override fun createGeoFencesGroup(geoFencesGroup: GeoFencesGroup): GeoFencesGroup {
        val geoFencesGroupData = geoFencesGroup.run {
            GeoFencesGroupData(
                geoFencesGroupId = 0,
                resourceId = sessionLocal.resourceId,
                name = name,
                description = description,
                geoFencesIds = geoFencesIds
            )
        }
        val resultGeofencesGroupData = geoFenceRemote.createGeoFencesGroup(geoFencesGroupData, sessionLocal.sid)
        geoFenceLocal.updateGeoFencesGroups(listOf(resultGeofencesGroupData))
        eventObservable.notify(Event.GEOFENCES_UPDATED)
        return resultGeofencesGroupData.toDomainGroup()
    }

    /**
     * resourceId comes from the input rather than the session, so geofences of other resources can
     * be edited. Groups are updated only after the new geofence data is cached.
     */
    override fun updateGeoFence(geoFenceDetails: GeoFenceDetails): GeoFenceDomainEntity {
        val geoFenceDetailsToSend = GeoFenceDetailsData(
            resourceId = geoFenceDetails.resourceId,
            geoFenceId = geoFenceDetails.geoFenceId,
            name = geoFenceDetails.name,
            rgba = geoFenceDetails.color!! and 0x80FFFFFF.toInt(),
            coordinateType = null,
            minVisibleZoom = geoFenceDetails.minVisibleZoom ?: 1,
            maxVisibleZoom = geoFenceDetails.maxVisibleZoom ?: 19,
            groupId = null
        ).apply {
            description = geoFenceDetails.description
            points = geoFenceDetails.points.toDataPoints()
            type = geoFenceDetails.type
            wParam = geoFenceDetails.wParam
        }
        val updatedGeofenceData = geoFenceRemote.updateGeoFence(geoFenceDetailsToSend, sessionLocal.sid)
        geoFenceLocal.updateGeoFences(listOf(updatedGeofenceData))
        updateGroupsForGeofenceIfNeeded(geoFenceDetails, updatedGeofenceData)
        eventObservable.notify(Event.GEOFENCES_UPDATED)
        return updatedGeofenceData.toDomain(sessionLocal.sid)
    }

    override fun updateGeoFencesGroup(geoFencesGroup: GeoFencesGroup): GeoFencesGroup {
        val geoFencesGroupData = geoFencesGroup.run {
            GeoFencesGroupData(
                geoFencesGroupId = geoFencesGroupId,
                resourceId = resourceId,
                name = name,
                description = description,
                geoFencesIds = geoFencesIds
            )
        }
        val resultGeofencesGroupData = geoFenceRemote.updateGeoFencesGroup(geoFencesGroupData, sessionLocal.sid)
        geoFenceLocal.updateGeoFencesGroups(listOf(resultGeofencesGroupData))
        eventObservable.notify(Event.GEOFENCES_UPDATED)
        return resultGeofencesGroupData.toDomainGroup()
    }

    /**
     * Goes through getGeoFencesGroups, so a stale session triggers a full resubscription. Returns
     * null when no group of that resource has the id.
     */
    override fun getGeoFencesGroup(resId: Long, geoFencesGroupId: Long): GeoFencesGroup? =
        getGeoFencesGroups(resId).find { it.geoFencesGroupId == geoFencesGroupId }

    // A geofence id of -1 in a group stands for the geofence that has just been saved
    private fun updateGroupsForGeofenceIfNeeded(geoFenceDetails: GeoFenceDetails, geoFence: GeoFenceData) {
        // A null or empty list means no group call is made at all. Otherwise every listed group is
        // sent whole and also written to the local cache.
        geoFenceDetails.groupsForThisGeofence?.takeIf { it.isNotEmpty() }?.let { groupsForThisGeofence ->
            val groupsForThisGeofenceData = groupsForThisGeofence.map { geoFencesGroup ->
                geoFencesGroup.run {
                    GeoFencesGroupData(
                        geoFencesGroupId = geoFencesGroupId,
                        resourceId = resourceId,
                        name = name,
                        description = description,
                        geoFencesIds = geoFencesIds?.map { id -> if (id == -1L) geoFence.geoFenceId else id }
                    )
                }
            }
            geoFenceRemote.updateGroupsForGeofence(
                groupsForThisGeofenceData,
                geoFence.geoFenceId,
                sessionLocal.sid
            )
            geoFenceLocal.updateGeoFenceGroups(groupsForThisGeofenceData)
        }
    }

    /**
     * Pending 500 ms batching job of getGeoFencesByPoint. While it is active, later calls only add
     * their position.
     */
    var zoneJob: Job? = null
    /**
     * Positions waiting to be resolved. It is shared between callers and the batch coroutine, so
     * every access locks on the list itself.
     */
    val unitsZonePositions = mutableListOf<Position>()

    /**
     * With loadPoints false the cached details are used when present. With loadPoints true, or on
     * a cache miss, the details are fetched remotely and written back to the cache before mapping.
     */
    override fun getGeoFenceDetails(resId: Long, zoneId: Long, loadPoints: Boolean): GeoFenceDetails {
        val geoFenceDetails = if (!loadPoints) {
            geoFenceLocal.getGeoFenceDetails(resId, zoneId)?.toDomain()
        } else
            null
        return geoFenceDetails ?: geoFenceRemote.getGeoFenceDetails(resId, zoneId, sessionLocal.sid)
            .also { geoFenceLocal.setGeoFenceDetails(it) }
            .toDomain()
    }

    override fun resolveZonesForDashboard(
        unitPairs: List<Pair<AppUnit, UnitState?>>,
        resZoneIds: List<String>
    ): Map<GeoFenceDomainEntity, List<Pair<AppUnit, UnitState?>>> {
        // Each resZoneIds entry becomes a key mapped to an empty JSON array in the request body.
        val responseEntity = JsonObject()
        resZoneIds.forEach { responseEntity.add(it, JsonArray()) }
        // Units without a position are not sent and cannot appear in the result.
        val unitsWithPosition = unitPairs.mapNotNull { it.first.position }
        val zonesResults = geoFenceRemote.getGeoFencesByPoints(
            sid = sessionLocal.sid,
            responseEntity = responseEntity,
            latLangArray = unitsWithPosition.toDomain()
        )
        // Flattens the per-point results into one entry per zone, each keeping the coordinates of
        // the point that matched. Points with no zones are dropped.
        val zonesResultsWithGeofencesIds =
            zonesResults.filter { !it.zones.isNullOrEmpty() }.flatMap { unitZoneData ->
                unitZoneData.zones.map { zoneData ->
                    ZoneWithCoordsAndGeofenceData(
                        lat = unitZoneData.latitude,
                        lon = unitZoneData.longitude,
                        zone = zoneData
                    )
                }
            }
        //refill zones with geofences
        val geofenceDomainEntities = getGeoFences(null)
        // Links each zone to a cached geofence by both resourceId and geofence id. Zones with no
        // cached match stay null and are dropped below.
        zonesResultsWithGeofencesIds.forEach {
            it.geoFenceDomainEntity = geofenceDomainEntities.find { entity ->
                entity.resourceId == it.zone.resourceId && entity.id == it.zone.geoFenceId
            }
        }
        // Units are matched to zone entries by exact equality of latitude and longitude. A unit
        // inside two geofences is listed under both. Units at identical coordinates share the same
        // zones.
        val zoneGeoUnitPairs = unitPairs.filter { it.first.position != null }.flatMap { unitWithState ->
            zonesResultsWithGeofencesIds.filter { zone ->
                zone.lat == unitWithState.first.position?.latitude && zone.lon == unitWithState.first.position?.longitude
            }.mapNotNull { zone ->
                zone.geoFenceDomainEntity?.let { it to unitWithState }
            }
        }
        // For example, units A and B inside geofence G, with A also inside H, give G→[A, B] and
        // H→[A].
        return zoneGeoUnitPairs.groupBy { it.first }.mapValues { it.value.map { pair -> pair.second } }
    }


    /**
     * The remote delete runs first; if it throws, the cache and observers are left unchanged.
     */
    override fun deleteGeoFence(resId: Long, zoneId: Long) {
        geoFenceRemote.deleteGeoFence(resId, zoneId, sessionLocal.sid)
        geoFenceLocal.removeGeoFence(zoneId, resId)
        eventObservable.notify(Event.GEOFENCES_UPDATED)
    }

    override fun deleteGeoFencesGroup(resId: Long, zoneId: Long) {
        geoFenceRemote.deleteGeoFencesGroup(resId, zoneId, sessionLocal.sid)
        geoFenceLocal.removeGeoFencesGroup(zoneId, resId)
        eventObservable.notify(Event.GEOFENCES_UPDATED)
    }

    /**
     * The cached list is trusted only for the sid that filled it. A new sid clears the geofence
     * cache, subscribes again, stores both geofences and groups, and records the sid. A null resId
     * returns every geofence; otherwise only that resource's.
     */
    override fun getGeoFences(resId: Long?): List<GeoFenceDomainEntity> =
        (if (geoFenceLocal.subscribedSid == sessionLocal.sid)
            geoFenceLocal.geoFences.toDomain(sessionLocal.sid)
        else {
            geoFenceLocal.clearGeoFencesCache()
            geoFenceRemote.subscribeToGeoFences(sessionLocal.resourceId, sessionLocal.sid).also {
                geoFenceLocal.setGeoFences(it.first, it.second)
                geoFenceLocal.subscribedSid = sessionLocal.sid
            }.first.toDomain(sessionLocal.sid)
        }).filter { if (resId != null) it.resourceId == resId else true }

    /**
     * Same refresh rule as getGeoFences, but only the groups cache is cleared first. A refill
     * still stores geofences and groups together.
     */
    override fun getGeoFencesGroups(resId: Long?): List<GeoFencesGroup> =
        (if (geoFenceLocal.subscribedSid == sessionLocal.sid)
            geoFenceLocal.geoFencesGroups.toDomainGroups()
        else {
            geoFenceLocal.clearGeoFencesGroupsCache()
            geoFenceRemote.subscribeToGeoFences(sessionLocal.resourceId, sessionLocal.sid).also {
                geoFenceLocal.setGeoFences(it.first, it.second)
                geoFenceLocal.subscribedSid = sessionLocal.sid
            }.second.toDomainGroups()
        }).filter { if (resId != null) it.resourceId == resId else true }

    /**
     * Answers only from the local cache; no remote request is made.
     */
    override fun getGeoFenceNameByPoint(position: Position): List<Address> {
        return geoFenceLocal.getPointWithGeoFence(position.latitude, position.longitude).toAddress()
    }

    override fun getGeoFencesByPoint(position: Position, resZoneIds: List<String>) {
        // The position is queued before the active-job check, so a call that returns early is
        // still served by the pending batch.
        synchronized(unitsZonePositions) { unitsZonePositions.add(position) }
        // Only the responseEntity of the call that starts a batch is sent. Calls that join a
        // pending batch build theirs without it being used.
        val responseEntity = JsonObject()
        resZoneIds.forEach { responseEntity.add(it, JsonArray()) }
        if (zoneJob?.isActive == true)
            return
        // Positions collected during the delay are resolved in a single request
        zoneJob = GlobalScope.launch {
            // The outer job ends once it has launched the request, so zoneJob stays active only
            // during this delay. Calls made during the request start a new batch.
            delay(500)
            repositoryScope.launch {
                // Serializes batches. One batch's snapshot and removal finish before the next
                // takes its snapshot, so the first positions.size entries are exactly the ones
                // sent, given that callers only append.
                mutex.withLock {
                    val positions = synchronized(unitsZonePositions) { unitsZonePositions.toList() }
                    val results = geoFenceRemote.getGeoFencesByPoints(
                        sid = sessionLocal.sid,
                        responseEntity = responseEntity,
                        latLangArray = positions.toDomain()
                    )
                    // Only the positions sent are removed once the request returns. Positions added
                    // during the request stay for the next batch.
                    synchronized(unitsZonePositions) { unitsZonePositions.subList(0, positions.size).clear() }
                    // Becomes true only when a geofence goes from hidden or unknown to visible.
                    // Zones that are already visible do not trigger a notification.
                    var found = false
                    // The zones found are looked up in the local cache: it is filled for this
                    // session first, as resolveZonesForDashboard does.
                    getGeoFences(null)

                    results.forEach { data ->
                        if (!data.zones.isNullOrEmpty()) {
                            for (result in data.zones) {
                                // Known geofences are switched visible in place; found changes
                                // only if one was hidden before.
                                val geoFenceVisibility = geoFenceLocal.getGeoFenceVisibility(result.geoFenceId)
                                if (geoFenceVisibility != null) {
                                    found = found || !geoFenceVisibility.isVisible
                                    geoFenceVisibility.updateVisibility(true)
                                } else {
                                    // Zones with no visibility entry are looked up in the cache,
                                    // and a visible entry is created for them. Zones missing from
                                    // the cache are ignored.
                                    val geo = geoFenceLocal.getGeoFence(result.geoFenceId, result.resourceId)
                                    geo?.let { _geoFence ->
                                        found = true
                                        geoFenceLocal.setGeoFenceVisibility(
                                            geoFenceId = _geoFence.geoFenceId,
                                            geoFenceData = _geoFence,
                                            isVisible = true
                                        )
                                    }
                                }
                            }
                        }

                    }
                    // The address rows waiting for the zones of their points (GetAddress'
                    // UnresolvedZone) ask again once a geofence of a point is known.
                    if (found) eventObservable.notify(Event.ZONE_UPDATE)
                }
            }
        }
    }

    /**
     * Shared by every batch launched from getGeoFencesByPoint. It is declared after its use, but
     * is initialized when the repository is built, before any batch can run.
     */
    private val mutex = Mutex()
}
