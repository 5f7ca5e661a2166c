/*
 * Sorts every unit into dashboard motion-status buckets. It pairs each unit with its state by id,
 * keeping the units' order. It then sets the command and report-template flags on the AppUnit
 * objects themselves. Finally it files each pair into exactly one of six status lists. The flags
 * are set before classification, so the returned entries carry them.
 */
package com.jalberix.wialon.domain.interactor.dashboard

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.domain.entities.reports.ItemType
import com.jalberix.wialon.domain.repository.CommandRepository
import com.jalberix.wialon.domain.repository.ItemRepository
import com.jalberix.wialon.domain.repository.ReportsRepository
import com.jalberix.wialon.domain.repository.SessionRepository

import javax.inject.Inject

class GetDashboardMotionTypes @Inject constructor(
        private val itemRepository: ItemRepository,
        private val commandRepository: CommandRepository,
        private val reportsRepository: ReportsRepository,
        private val sessionRepo: SessionRepository
) : UseCase<Map<UnitStatus, List<Map.Entry<AppUnit, UnitState?>>>>() {

    override suspend fun run(): Either<Failure, Map<UnitStatus, List<Map.Entry<AppUnit, UnitState?>>>> {

        val unitsStates = itemRepository.getUnitStates()
        val units = itemRepository.getAllUnits()

        val unitsStatesMap: Map<AppUnit, UnitState?> = LinkedHashMap()
        // A unit whose id has no state, or a null states map, gets a null state.
        units.forEach { au -> (unitsStatesMap as LinkedHashMap<AppUnit, UnitState?>)[au] = unitsStates?.get(au.id) }

        // Both checks mutate the AppUnit keys and never reset a flag to false.
        checkCommands(unitsStatesMap)
        checkReportTemplates(unitsStatesMap)

        // All six keys are created up front, so callers get empty lists for unused statuses and
        // the later ?.add calls always find a list.
        val map = mutableMapOf<UnitStatus, MutableList<Map.Entry<AppUnit, UnitState?>>>()
        map[UnitStatus.STATIONARY] = mutableListOf()
        map[UnitStatus.STATIONARY_IGNITION_ON] = mutableListOf()
        map[UnitStatus.MOVING] = mutableListOf()
        map[UnitStatus.DATA_DETERMINED_BY_LBS] = mutableListOf()
        map[UnitStatus.NO_CURRENT_DATA] = mutableListOf()
        map[UnitStatus.NO_MESSAGES] = mutableListOf()

        unitsStatesMap.forEach {
            val au = it.key
            val pos = au.position
            val us = it.value
            // A missing state counts as ignition off.
            var unitIgnition = us?.ignition ?: false

            val animationDurationInMinutes = sessionRepo.getUserMoveDuration()
            val serverTime = sessionRepo.getServerTimeWithZone()!!

            var dataDeterminedByLBS = false
            var noCurrentDataAvailable = false
            var carMoving = false
            if (pos != null) {
                carMoving = pos.speed > 0
                if (pos.speed <= 0) {
                    // A stopped unit counts as LBS-determined when it has no flag or bit 17 is
                    // set; for example, flag 0x20000 matches and 0x10000 does not.
                    if (pos.flag == null || pos.flag and (1L shl 17) != 0L) {
                        dataDeterminedByLBS = true
                    }
                }
                var durationInSeconds = animationDurationInMinutes
                // Out-of-range values fall back to 3600. For example, 30 becomes 3600 and 600
                // stays 600.
                if (durationInSeconds < 60 || durationInSeconds > 59940) { // 3600=1hr 2400=40min 59940=999min
                    durationInSeconds = 3600
                }
                // The position age is compared directly with the threshold. For example, threshold
                // 3600, server time 10000 and position time 6000 give 4000, which marks the unit
                // as having no current data.
                if (durationInSeconds < (serverTime.time - pos.time)) {
                    noCurrentDataAvailable = true
                }
            } else {
                // without a position the ignition state is not taken into account
                unitIgnition = false
            }

            when {
                // The first match wins. No lastUpdate beats everything, and staleness beats LBS.
                // Ignition on while stopped is checked before moving, although moving already
                // excludes that case.
                au.lastUpdate == null -> map[UnitStatus.NO_MESSAGES]?.add(it)
                noCurrentDataAvailable -> map[UnitStatus.NO_CURRENT_DATA]?.add(it)
                dataDeterminedByLBS -> map[UnitStatus.DATA_DETERMINED_BY_LBS]?.add(it)
                unitIgnition && !carMoving -> map[UnitStatus.STATIONARY_IGNITION_ON]?.add(it)
                carMoving -> map[UnitStatus.MOVING]?.add(it)
                else -> map[UnitStatus.STATIONARY]?.add(it)
            }
        }

        return right(map)
    }

    /**
     * Only units with a non-null access level are looked up. A non-empty command list sets
     * hasCommands.
     */
    private fun checkCommands(unitsStatesMap: Map<AppUnit, UnitState?>) {
        unitsStatesMap.forEach {
            val unitId = it.key.id
            // A unit with no access level is skipped.
            val accessLevel = it.key.userAccessLevel ?: return@forEach
            val commands = commandRepository.getCommands(unitId, accessLevel)
            if (commands.isNotEmpty()) {
                it.key.hasCommands = true
            }
        }
    }

    private fun checkReportTemplates(unitsStatesMap: Map<AppUnit, UnitState?>) {
        val templates = reportsRepository.getCachedTemplates()
        unitsStatesMap.forEach {
            // a units template without unit bindings applies to every unit
            val globalReportTemplate = templates?.find {
                // The global template does not depend on the unit, so every unit gets the same
                // result.
                it.itemType == ItemType.UNITS && it.bindings?.unitBindings?.isNotEmpty() != true
            }
            val templateBinding = globalReportTemplate != null

            // A template matches when its unit bindings contain this unit's id, whatever its item
            // type.
            val unitTemplate = templates?.find { template ->
                template.bindings?.unitBindings?.any { bindings ->
                    bindings == it.key.id
                } == true
            }
            val unitBinding = unitTemplate != null

            // A null or empty template list leaves every flag unset.
            if (templates != null && templates.isNotEmpty() && (unitBinding || templateBinding)) {
                it.key.hasReportTemplates = true
            }
        }
    }
}
