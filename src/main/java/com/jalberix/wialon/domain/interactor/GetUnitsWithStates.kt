/*
 * Loads the units visible in the session's current monitoring mode, pairs each with its stored
 * state, and flags each unit with whether it has commands and report templates. The result is
 * returned as a success. The flags are written into the AppUnit keys themselves. Both checks
 * therefore run after the map is built and before it is returned.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.domain.entities.reports.ItemType
import com.jalberix.wialon.domain.repository.CommandRepository
import com.jalberix.wialon.domain.repository.ItemRepository
import com.jalberix.wialon.domain.repository.ReportsRepository
import com.jalberix.wialon.domain.repository.SessionRepository

import javax.inject.Inject

class GetUnitsWithStates @Inject constructor(
    private val itemRepository: ItemRepository,
    private val session: SessionRepository,
    private val commandRepository: CommandRepository,
    private val reportsRepository: ReportsRepository
) : UseCase<Map<AppUnit, UnitState?>>() {
    override suspend fun run(): Either<Failure, Map<AppUnit, UnitState?>> {
        val hostingMonitoringMode = session.isHostingMonitoringMode()
        val unitStates = itemRepository.getUnitStates()
        // A unit with no entry in unitStates maps to null, and every unit maps to null when
        // unitStates itself is null.
        val units = itemRepository.getUnits(hostingMonitoringMode).associateWithTo(mutableMapOf()) {
            unitStates?.get(it.id)
        }
        checkCommands(units)
        checkReportTemplates(units)
        return right(units)
    }

    private fun checkCommands(units: MutableMap<AppUnit, UnitState?>) {
        for (unit in units) {
            // A unit with no access level is skipped.
            val accessLevel = unit.key.userAccessLevel ?: continue
            // The flag is only ever set to true here, never cleared, so a unit that already had it
            // set keeps it.
            if (commandRepository.getCommands(unit.key.id, accessLevel).isNotEmpty()) {
                unit.key.hasCommands = true
            }
        }
    }

    private fun checkReportTemplates(units: MutableMap<AppUnit, UnitState?>) {
        val cachedTemplates = reportsRepository.getCachedTemplates()
        units.forEach { unit ->
            val hasGeneralTemplate = (cachedTemplates?.firstOrNull {
                it.itemType == ItemType.UNITS && it.bindings?.unitBindings.isNullOrEmpty()
            } != null)

            // A unit-specific template is any cached template whose unit bindings contain this
            // unit's id, whatever its item type.
            val hasUnitTemplate = cachedTemplates?.firstOrNull {
                it.bindings?.unitBindings?.any { it == unit.key.id } == true
            } != null

            // A null or empty cache leaves the flag untouched. For example, a cache holding one
            // UNITS template with empty bindings marks every unit.
            val cacheNotSynced = cachedTemplates.isNullOrEmpty()
            if (!cacheNotSynced && (hasUnitTemplate || hasGeneralTemplate)) {
                unit.key.hasReportTemplates = true
            }
        }
    }
}
