package com.jalberix.wialon.domain.interactor.reports

import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Group
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup

/**
 * The objects a report can run on, as returned by [GetItemsForReports].
 */
data class ItemsForReports(
    val units: List<AppUnit>,
    val groups: List<Group>,
    val geoFenceDomainEntities: List<GeoFenceDomainEntity>,
    val geoFencesGroup: List<GeoFencesGroup>
)
