/*
 * Returns monitored unit ids for an explicit or the stored monitoring mode; params() sets the mode
 * in a field that run() reads, so it must be called first when a fixed mode is wanted.
 */
package com.jalberix.wialon.domain.interactor.monitoring

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.SessionRepository

import javax.inject.Inject

/**
 * Returns the ids of the monitored units in the mode given through params(), or in the stored mode for null.
 */
class GetMonitoringUnitIds @Inject constructor(
    private val sessionRepository: SessionRepository
) : UseCase<List<Long>>() {

    /**
     * Null means the stored mode is looked up when run() executes, not when params() is called.
     */
    private var isHosting: Boolean? = null

    fun params(isHosting: Boolean?): GetMonitoringUnitIds {
        this.isHosting = isHosting
        return this
    }

    /**
     * The second argument is always true here; example: params(true) requests hosting unit ids
     * regardless of the stored mode.
     */
    override suspend fun run(): Either<Failure, List<Long>> = right(sessionRepository.getMonitoringUnitIds(isHosting ?: sessionRepository.isHostingMonitoringMode(), true))
}
