/*
 * Builds the dashboard's geofence-to-units mapping. It pairs every unit with its state, flags
 * units that have commands or report templates, and hands the pairs plus the ids of all searched
 * resources to the geofence repository. The flag checks must run before resolveZonesForDashboard
 * so that the units it receives already carry hasCommands and hasReportTemplates. The repository's
 * result is always wrapped as a right value.
 */
package com.jalberix.wialon.domain.interactor.dashboard

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.entities.reports.ItemType
import com.jalberix.wialon.domain.repository.CommandRepository
import com.jalberix.wialon.domain.repository.GeoFenceRepository
import com.jalberix.wialon.domain.repository.ItemRepository
import com.jalberix.wialon.domain.repository.ReportsRepository
import com.jalberix.wialon.domain.repository.SessionRepository
import javax.inject.Inject

class GetDashboardGeoFences @Inject internal constructor(
    private val geoFenceRepository: GeoFenceRepository,
    private val itemRepository: ItemRepository,
    private val session: SessionRepository,
    private val commandRepository: CommandRepository,
    private val reportsRepository: ReportsRepository
) : UseCase<Map<GeoFenceDomainEntity, List<Pair<AppUnit, UnitState?>>>>() {
    override suspend fun run(): Either<Failure, Map<GeoFenceDomainEntity, List<Pair<AppUnit, UnitState?>>>> {
        // Resource ids are converted to strings before being passed on.
        val resources = itemRepository.searchResources().map { it.id.toString() }
        val stateList = itemRepository.getUnitStates()
        val unitList = itemRepository.getAllUnits()
        // A unit with no state entry, or a null state map, is paired with null.
        val withStates = unitList.associate {
            it to stateList?.get(it.id)
        }
// also we need to check command list and report templates
        checkCommands(withStates)
        checkReportTemplates(withStates)
        // toList turns each map entry into a Pair, matching the Pair-based result type.
        return geoFenceRepository.resolveZonesForDashboard(withStates.toList(), resources).right()
    }

    private fun checkCommands(units: Map<AppUnit, UnitState?>) {
        units.forEach {
            // Units lacking an access level keep hasCommands unchanged.
            val accessLevel = it.key.userAccessLevel ?: return@forEach
            val commands = commandRepository.getCommands(it.key.id, accessLevel)
            if (commands.isNotEmpty()) it.key.hasCommands = true
        }
    }

    private fun checkReportTemplates(units: Map<AppUnit, UnitState?>) {
        val reportTemplates = reportsRepository.getCachedTemplates()
        units.forEach { entry ->
            val noUnitReports = reportTemplates?.firstOrNull {
                // A UNITS template with null bindings or no unit bindings applies to every unit.
                // For example, a single such template in a non-empty cache flags all units.
                it.itemType == ItemType.UNITS && it.bindings?.unitBindings
                    .isNullOrEmpty()
            } != null
            val nUnitReports = reportTemplates?.firstOrNull {
                // A template of any type whose unit bindings include this unit's id also sets the
                // flag.
                it.bindings?.unitBindings?.contains(entry.key.id) == true
            } != null
            // Flags are only raised here and never reset to false.
            if (!reportTemplates.isNullOrEmpty() && (nUnitReports || noUnitReports)) {
                entry.key.hasReportTemplates = true
            }
        }
    }
}
