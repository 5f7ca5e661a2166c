/*
 * params stores an expiry time and unit ids, then run asks the session repository for a locator
 * URL and returns it as Right.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.SessionRepository

import javax.inject.Inject

/**
 * Creates a locator link that shows the units given through params() until the given time.
 */
class CreateLocatorUrl @Inject constructor(
    private val sessionRepository: SessionRepository
) : UseCase<String>() {

    /**
     * Time 0 and an empty id array are passed as they are if params was never called.
     */
    private var time: Long = 0
    private var unitIds: LongArray = LongArray(0)

    /**
     * Keeps a reference to the caller's array rather than copying it, so later changes to that
     * array affect the next run.
     */
    fun params(time: Long, unitIds: LongArray): CreateLocatorUrl {
        this.time = time
        this.unitIds = unitIds
        return this
    }

    override suspend fun run(): Either<Failure, String> = right(sessionRepository.createLocatorUrl(time, unitIds))
}
