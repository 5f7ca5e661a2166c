/*
 * Builds one ItemsForReports from four repository calls in run(). The units and groups come from
 * ItemRepository, and the geofences and geofence groups come from GeoFenceRepository.
 */
package com.jalberix.wialon.domain.interactor.reports

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.GeoFenceRepository
import com.jalberix.wialon.domain.repository.ItemRepository

import javax.inject.Inject

/**
 * Collects everything a report can run on: the monitored units, the unit groups, the geofences and
 * the geofence groups.
 */
class GetItemsForReports @Inject constructor(
    private val itemRepository: ItemRepository,
    private val geoFenceRepository: GeoFenceRepository
) : UseCase<ItemsForReports>() {
    /**
     * The calls run in order, units first; if one throws, the later ones are never made and no
     * result is returned.
     */
    override suspend fun run(): Either<Failure, ItemsForReports> = right(
        ItemsForReports(
            units = itemRepository.getAllUnits(),
            groups = itemRepository.searchGroups(),
            geoFenceDomainEntities = geoFenceRepository.getGeoFences(null),
            geoFencesGroup = geoFenceRepository.getGeoFencesGroups(null)
        )
    )
}
