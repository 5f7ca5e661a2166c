/*
 * Builds a map from each group to its units and their current states, then sets command and
 * report-template flags on both the Group keys and the AppUnit keys. The hosting monitoring mode
 * read from the session decides which groups and units the item repository returns. States are
 * merged first. Then checkCommands and checkReportTemplates change the flags in place, so the
 * order inside run matters.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Group
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.domain.repository.CommandRepository
import com.jalberix.wialon.domain.repository.ItemRepository
import com.jalberix.wialon.domain.repository.ReportsRepository
import com.jalberix.wialon.domain.repository.SessionRepository
import javax.inject.Inject

class GetGroupedUnitsWithState @Inject constructor(
    private val itemRepository: ItemRepository,
    private val session: SessionRepository,
    private val commandRepository: CommandRepository,
    private val reportsRepository: ReportsRepository
) : UseCase<Map<Group, Map<AppUnit, UnitState?>>>() {

    override suspend fun run(): Either<Failure, Map<Group, Map<AppUnit, UnitState?>>> {
        val hostingMonitoringMode = session.isHostingMonitoringMode()
        val unitStates = itemRepository.getUnitStates()
        // A unit that belongs to several groups is looked up and stored separately under each
        // group, but the same state map is used for all of them.
        val groupedUnits = itemRepository.getGroupedUnits(hostingMonitoringMode)

        // merge states into result
        val result = mutableMapOf<Group, Map<AppUnit, UnitState?>>()

        for (groupedUnit in groupedUnits) {
            val units = mutableMapOf<AppUnit, UnitState?>()
            for (unit in groupedUnit.value) {
                // When unitStates is null, or has no entry for this id, the unit is stored with a
                // null state.
                val state = unitStates?.get(unit.id)
                units[unit] = state
            }
            result[groupedUnit.key] = units
        }

        checkCommands(result)
        checkReportTemplates(result)

        return right(result)
    }

    private fun checkCommands(groupedUnits: Map<Group, Map<AppUnit, UnitState?>>) {
        for (groupedUnit in groupedUnits) {
            val units = groupedUnit.value
            for (unit in units.keys) {
                // A unit with no access level is skipped.
                val accessLevel = unit.userAccessLevel ?: continue
                val commands = commandRepository.getCommands(unit.id, accessLevel)
                if (commands.isNotEmpty()) {
                    // A group is flagged as soon as any one of its units has commands. A group
                    // with no units, or whose units all lack an access level, is left unchanged.
                    groupedUnit.key.hasCommands = true
                    unit.hasCommands = true
                }
            }
        }
    }

    /**
     * Group flags are set only from inside the per-unit loop, so a group with no units is never
     * checked and its hasReportTemplates stays as it was.
     */
    private fun checkReportTemplates(groupedUnits: Map<Group, Map<AppUnit, UnitState?>>) {
        val templates = reportsRepository.getCachedTemplates()
        for (groupedUnit in groupedUnits) {
            val units = groupedUnit.value
            for (unit in units.keys) {
                // True when any template has type GROUPS and no group bindings, so every group
                // that has at least one unit gets flagged.
                val checkTemplatesForGroups = templates?.firstOrNull { item -> (item.itemType == com.jalberix.wialon.domain.entities.reports.ItemType.GROUPS && item.bindings?.groupBindings.isNullOrEmpty()) } != null
                // True when some template names this group's id in its group bindings. For
                // example, group bindings [3] flag only the group whose id is 3.
                val checkGroupInTemplates = templates?.firstOrNull { item -> (item.bindings?.groupBindings?.contains(groupedUnit.key.id) == true) } != null
                val checkTemplatesForUnits = templates?.firstOrNull { item -> (item.itemType == com.jalberix.wialon.domain.entities.reports.ItemType.UNITS && item.bindings?.unitBindings.isNullOrEmpty()) } != null
                // True when some template lists this unit's id in its unit bindings. A UNITS
                // template without bindings, checked on the line above, flags every unit instead.
                val checkUnitInTemplates = templates?.firstOrNull { item -> (item.bindings?.unitBindings?.contains(unit.id) == true) } != null
                // A null or empty template list sets no flags. Group and unit flags are decided
                // separately, so a unit can be flagged while its group is not.
                if (!templates.isNullOrEmpty() && (checkGroupInTemplates || checkTemplatesForGroups)) {
                    groupedUnit.key.hasReportTemplates = true
                }
                if (!templates.isNullOrEmpty() && (checkUnitInTemplates || checkTemplatesForUnits)) {
                    unit.hasReportTemplates = true
                }
            }
        }
    }
}
