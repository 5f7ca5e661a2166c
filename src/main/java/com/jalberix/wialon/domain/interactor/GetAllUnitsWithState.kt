/*
 * Pairs every unit from the item repository with its current state, if it has one, then sets
 * command and report-template flags directly on those unit objects. run fills the map first and
 * then calls checkCommands and checkReportTemplates. Both checks change the AppUnit keys in place,
 * so the returned map carries the flags.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.domain.repository.CommandRepository
import com.jalberix.wialon.domain.repository.ItemRepository
import com.jalberix.wialon.domain.repository.ReportsRepository
import javax.inject.Inject

class GetAllUnitsWithState @Inject constructor(
    private val itemRepository: ItemRepository,
    private val commandRepository: CommandRepository,
    private val reportsRepository: ReportsRepository,
    ) : UseCase<Map<AppUnit, UnitState?>>() {

    override suspend fun run(): Either<Failure, Map<AppUnit, UnitState?>> {
        // unitStates may be null, in which case every unit is mapped to a null state instead of
        // the call failing.
        val unitStates = itemRepository.getUnitStates()
        val allUnits = itemRepository.getAllUnits()
        val result = mutableMapOf<AppUnit, UnitState?>()

        for (unit in allUnits) {
            val state = unitStates?.get(unit.id)
            result[unit] = state
        }

        // Both checks write to the keys of result, so they must run only after the map is fully
        // built.
        checkCommands(result)
        checkReportTemplates(result)

        return right(result)
    }

    private fun checkCommands(units: Map<AppUnit, UnitState?>) {
        for (unit in units) {
            val id = unit.key.id
            // A unit with no access level is skipped.
            val accessLevel = unit.key.userAccessLevel ?: continue
            val commands = commandRepository.getCommands(id, accessLevel)
            // hasCommands is only ever set to true here and never cleared, so a unit whose flag
            // was already true stays true.
            if (commands.isNotEmpty()) {
                unit.key.hasCommands = true
            }
        }
    }

    private fun checkReportTemplates(units: Map<AppUnit, UnitState?>) {
        val templates = reportsRepository.getCachedTemplates()
        for (unit in units) {
            // True when any template has type UNITS and no unit bindings, which flags every unit.
            // For example, one such unbound template marks all units.
            val checkTemplatesForUnits = templates?.firstOrNull { item -> (item.itemType == com.jalberix.wialon.domain.entities.reports.ItemType.UNITS && item.bindings?.unitBindings.isNullOrEmpty()) } != null
            // True when some template lists this unit's id in its unit bindings. For example,
            // bindings [5] flag only the unit whose id is 5.
            val checkUnitInTemplates = templates?.firstOrNull { item -> (item.bindings?.unitBindings?.contains(unit.key.id) == true) } != null
            // A null or empty template list leaves every unit's flag unchanged.
            if (!templates.isNullOrEmpty() && (checkUnitInTemplates || checkTemplatesForUnits)) {
                unit.key.hasReportTemplates = true
            }
        }
    }
}
