/*
 * Maps the stored units/groups monitoring flag to a tab index; SetMonitoringTab turns an index
 * back into that flag using the same constants.
 */
package com.jalberix.wialon.domain.interactor.monitoring

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.SessionRepository

import javax.inject.Inject

/**
 * Returns the selected monitoring tab: [UNITS_TAB] or [GROUPS_TAB].
 */
class GetMonitoringTab @Inject constructor(
    private val sessionRepository: SessionRepository
) : UseCase<Int>() {

    /**
     * Tab indices read by both this class and SetMonitoringTab.
     */
    companion object {
        const val UNITS_TAB = 0
        const val GROUPS_TAB = 1
    }

    /**
     * Only two outcomes: any mode that is not units mode reads as GROUPS_TAB.
     */
    override suspend fun run(): Either<Failure, Int> = right(if (sessionRepository.isUnitsMonitoringMode()) UNITS_TAB else GROUPS_TAB)
}
