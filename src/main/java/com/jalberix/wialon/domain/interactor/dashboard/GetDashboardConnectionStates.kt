/*
 * Splits every unit from the item repository into online and offline groups, pairing each unit
 * with its state looked up by id. Before grouping, it sets hasCommands and hasReportTemplates
 * flags on the unit objects themselves, so the returned keys carry them. The session's GPRS
 * duration picks the online test: when it is zero or absent, connectionStatus decides; otherwise,
 * the age of lastUpdate against server time decides.
 */
package com.jalberix.wialon.domain.interactor.dashboard

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.domain.entities.reports.ItemType
import com.jalberix.wialon.domain.interactor.commands.Command
import com.jalberix.wialon.domain.repository.CommandRepository
import com.jalberix.wialon.domain.repository.ItemRepository
import com.jalberix.wialon.domain.repository.ReportsRepository
import com.jalberix.wialon.domain.repository.SessionRepository
import javax.inject.Inject

class GetDashboardConnectionStates @Inject internal constructor(
    private val itemRepository: ItemRepository,
    private val commandRepository: CommandRepository,
    private val reportsRepository: ReportsRepository,
    private val sessionRepo: SessionRepository
) : UseCase<Map<UnitStatus, List<Map.Entry<AppUnit, UnitState?>>>>() {

    override suspend fun run(): Either<Failure, Map<UnitStatus, List<Map.Entry<AppUnit, UnitState?>>>> {
        val stateList = itemRepository.getUnitStates()
        val unitList = itemRepository.getAllUnits()
        // A null state map or a missing id gives a null state; units that are equal as keys
        // collapse to one entry, and the later one wins.
        val withStates = unitList.associate {
            it to stateList?.get(it.id)
        }
// also we need to check command list and report templates
        checkCommands(withStates)
        // Both checks only ever set flags to true and never clear them, and they run before
        // grouping.
        checkReportTemplates(withStates)
        val availableCommands = hashMapOf<Long, List<Command>>()
        withStates.forEach {
            if (it.key.userAccessLevel != null) {
                // Units without an access level get no entry here, so the lookup below yields null
                // for them.
                availableCommands[it.key.id] = commandRepository.getCommands(
                    it.key.id,
                    it.key.userAccessLevel!!
                )
            }
        }
// separate lists for online and offline units
        val connectionStates = mutableMapOf(
            UnitStatus.ONLINE to mutableListOf<Map.Entry<AppUnit, UnitState?>>(),
            UnitStatus.OFFLINE to mutableListOf<Map.Entry<AppUnit, UnitState?>>()
        )
// GPRS duration, used as the time window for the online status
        val timestampDiff = sessionRepo.getGPRSDuration() ?: 0L

        // With a non-zero duration, a unit is online when lastUpdate plus the duration is later
        // than server time. For example, lastUpdate 1000 with duration 600 gives 1600: online at
        // server time 1500, offline at 1700. A null lastUpdate means offline. Server time is
        // fetched only when both values are present, and the !! throws if it is null.
        withStates.forEach { unit ->
            val lastUpdate = unit.key.lastUpdate
            val commands = availableCommands[unit.key.id]
// if unit has command with tcp or udp type we can ping it
            var canPing = commands?.firstOrNull { it.connectionType == "tcp" || it.connectionType == "udp" } != null
// connection status of current unit
// 1 - online, 0 - offline
            var isOnline = unit.key.connectionStatus == 1
// without GPRS duration the connection status is used instead of ping
            if (timestampDiff == 0L) canPing = isOnline
// if we have GPRS duration we will count units as online by last update time
            isOnline =
                timestampDiff == 0L && canPing ||
                        timestampDiff != 0L && lastUpdate != null &&
                        (lastUpdate + timestampDiff) > sessionRepo.getServerTimeWithZone()!!.time
// select online and offline units
            if (isOnline) {
                // Both keys are created above, so the safe call always finds its list.
                connectionStates[UnitStatus.ONLINE]?.add(unit)
            } else {
                connectionStates[UnitStatus.OFFLINE]?.add(unit)
            }
        }
        // Both groups are always present, possibly empty, and no failure value is produced.
        return connectionStates.right()
    }

    private fun checkCommands(units: Map<AppUnit, UnitState?>) {
        units.forEach {
            // Units with no access level are skipped, and their flag stays as it was.
            val accessLevel = it.key.userAccessLevel ?: return@forEach
            val commands = commandRepository.getCommands(it.key.id, accessLevel)
            // getCommands is called for these units here and again in run.
            if (commands.isNotEmpty()) it.key.hasCommands = true
        }
    }

    private fun checkReportTemplates(units: Map<AppUnit, UnitState?>) {
        val reportTemplates = reportsRepository.getCachedTemplates()
        units.forEach { entry ->
            val noUnitReports = reportTemplates?.firstOrNull {
                // A UNITS template whose bindings are null or whose unit binding list is empty
                // applies to every unit; this result does not depend on the current entry.
                it.itemType == ItemType.UNITS && it.bindings?.unitBindings
                    .isNullOrEmpty()
            } != null
            val nUnitReports = reportTemplates?.firstOrNull {
                // Otherwise, a template counts when its unit bindings contain this unit's id.
                it.bindings?.unitBindings?.contains(entry.key.id) == true
            } != null
            // A null or empty template cache leaves every flag unchanged.
            if (!reportTemplates.isNullOrEmpty() && (nUnitReports || noUnitReports)) {
                entry.key.hasReportTemplates = true
            }
        }
    }
}
