/*
 * Turns a tab index into the stored units/groups monitoring flag that GetMonitoringTab reads back.
 */
package com.jalberix.wialon.domain.interactor.monitoring

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.SessionRepository

import javax.inject.Inject

/**
 * Stores the monitoring tab given through params(); tab 0 is the units tab.
 */
class SetMonitoringTab @Inject constructor(
    private val sessionRepository: SessionRepository
) : UseCase<Unit>() {

    /**
     * Defaults to the units tab, so run() without params() stores units mode.
     */
    private var tab: Int = GetMonitoringTab.UNITS_TAB

    fun params(tab: Int): SetMonitoringTab {
        this.tab = tab
        return this
    }

    /**
     * Only UNITS_TAB yields true; GROUPS_TAB and any other number, say 5, store groups mode.
     */
    override suspend fun run(): Either<Failure, Unit> = right(sessionRepository.setIsUnitsMonitoringMode(tab == GetMonitoringTab.UNITS_TAB))
}
