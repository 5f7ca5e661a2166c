/*
 * Reads the stored monitoring mode flag; GetMonitoringUnitIds and GetMonitoringGroupIds read the
 * same flag when their params are null.
 */
package com.jalberix.wialon.domain.interactor.monitoring

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.SessionRepository

import javax.inject.Inject

/**
 * Tells whether monitoring follows the hosting (server side) list.
 */
class IsHostingMonitoringMode @Inject constructor(
    private val sessionRepository: SessionRepository
) : UseCase<Boolean>() {

    /**
     * The flag becomes the success value with no failure path.
     */
    override suspend fun run(): Either<Failure, Boolean> = right(sessionRepository.isHostingMonitoringMode())
}
