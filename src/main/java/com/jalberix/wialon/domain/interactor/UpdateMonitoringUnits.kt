/*
 * Compares the requested per-unit monitoring flags with the units the item repository holds and
 * splits the ids into units to add, to remove and to monitor. These lists go to the batch
 * repository together with the user and session ids. Afterwards the session records the monitoring
 * mode and the monitored ids. params must run first, since unitStates is lateinit and isHosting
 * starts null.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.EnterpriseException
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.repository.BatchRepository
import com.jalberix.wialon.domain.repository.ItemRepository
import com.jalberix.wialon.domain.repository.SessionRepository

import javax.inject.Inject

class UpdateMonitoringUnits @Inject constructor(
    private val itemRepository: ItemRepository,
    private val batchRepository: BatchRepository,
    private val session: SessionRepository
) : UseCase<Unit>() {
    private lateinit var unitStates: Map<Long, Boolean>
    private val addUnits: MutableList<Long> = mutableListOf()
    private val removeUnits: MutableList<Long> = mutableListOf()
    private val monitoringUnits: MutableList<Long> = mutableListOf()
    private var isHosting: Boolean? = null

    fun params(unitStates: Map<Long, Boolean>, isHosting: Boolean): UpdateMonitoringUnits {
        this.unitStates = unitStates
        this.isHosting = isHosting
        return this
    }

    @Throws(EnterpriseException::class)
    override suspend fun run(): Either<Failure, Unit> {
        group(itemRepository.getAllUnits())
        batchRepository.updateMonitoringUnits(
            session.getUserId(),
            addUnits, removeUnits, monitoringUnits,
            isHosting!!, session.getSid()
        )
        session.setMonitoringMode(isHosting!!)
        session.updateMonitoringIds(monitoringUnits, isHosting!!)
        return right(Unit)
    }

    // Grouping units to add/remove/monitoring
    private fun group(sessionUnits: List<AppUnit>) {
        // Example: with stored units {1, 2} and unitStates {1: true, 2: false, 3: true},
        // monitoring gets 1 and 3, add gets 3 and remove gets 2. An id that is both stored and
        // monitored goes only to monitoring.
        for ((id, isMonitored) in unitStates) {
            val isExistInDb: Boolean = sessionUnits.find { it.id == id } != null

            if (isMonitored) monitoringUnits.add(id)
            if (!isExistInDb && isMonitored) addUnits.add(id)
            if (isExistInDb && !isMonitored) removeUnits.add(id)
        }
    }
}
