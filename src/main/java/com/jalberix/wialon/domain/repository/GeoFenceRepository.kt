/*
 * Declares create, read, update and delete calls for geofences and groups, keyed by resource id
 * and zone or group id. It also declares lookups by point and the grouping of units by zone.
 * Creating, copying and updating take GeoFenceDetails and return a GeoFenceDomainEntity.
 */
package com.jalberix.wialon.domain.repository

import com.jalberix.wialon.domain.entities.Address
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup

/**
 * Geofences and geofence groups of the resources: reading, editing and matching positions to them.
 */
interface GeoFenceRepository {

    fun copyGeoFence(geoFenceDetails: GeoFenceDetails): GeoFenceDomainEntity

    fun createGeoFence(geoFenceDetails: GeoFenceDetails): GeoFenceDomainEntity

    fun createGeoFencesGroup(geoFencesGroup: GeoFencesGroup): GeoFencesGroup

    fun updateGeoFence(geoFenceDetails: GeoFenceDetails): GeoFenceDomainEntity

    fun updateGeoFencesGroup(geoFencesGroup: GeoFencesGroup): GeoFencesGroup

    /**
     * Nullable result, unlike getGeoFenceDetails, which always returns details.
     */
    fun getGeoFencesGroup(resId: Long, geoFencesGroupId: Long): GeoFencesGroup?

    fun getGeoFenceDetails(resId: Long, zoneId: Long, loadPoints: Boolean): GeoFenceDetails

    /**
     * Maps each zone to the unit and state pairs assigned to it, where a state may be null;
     * resZoneIds lists the zones to consider.
     */
    fun resolveZonesForDashboard(
        unitPairs: List<Pair<AppUnit, UnitState?>>,
        resZoneIds: List<String>
    ): Map<GeoFenceDomainEntity, List<Pair<AppUnit, UnitState?>>>

    fun deleteGeoFence(resId: Long, zoneId: Long)

    fun deleteGeoFencesGroup(resId: Long, zoneId: Long)

    /**
     * GetItemsForReports passes null here and to getGeoFencesGroups.
     */
    fun getGeoFences(resId: Long?): List<GeoFenceDomainEntity>

    fun getGeoFencesGroups(resId: Long?): List<GeoFencesGroup>

    fun getGeoFenceNameByPoint(position: Position): List<Address>

    /**
     * Unit return: unlike getGeoFenceNameByPoint, it gives no list back.
     */
    fun getGeoFencesByPoint(position: Position, resZoneIds: List<String>)
}
