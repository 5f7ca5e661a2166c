/*
 * Applies per-group monitoring flags through the item-state repository, then stores the monitoring
 * mode in the session. The repository update runs first, so if it throws, the session mode is left
 * unchanged. params must be called first, because states is lateinit and isHosting starts null.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.Group
import com.jalberix.wialon.domain.repository.ItemStateRepository
import com.jalberix.wialon.domain.repository.SessionRepository

import javax.inject.Inject

class UpdateMonitoringGroups @Inject constructor(
    private val itemStateRepository: ItemStateRepository,
    private val sessionRepository: SessionRepository
) : UseCase<Unit>() {
    private lateinit var states: MutableMap<Group, Boolean>
    private var isHosting: Boolean? = null

    /**
     * isHosting selects the monitoring mode that both calls in run act on.
     */
    fun params(states: MutableMap<Group, Boolean>, isHosting: Boolean): UpdateMonitoringGroups {
        this.states = states
        this.isHosting = isHosting
        return this
    }

    override suspend fun run(): Either<Failure, Unit> {
        itemStateRepository.updateMonitoringGroups(isHosting!!, states)
        sessionRepository.setMonitoringMode(isHosting!!)
        return right(Unit)
    }
}
