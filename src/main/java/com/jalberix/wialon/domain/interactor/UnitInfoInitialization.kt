/*
 * Asks the events repository to update the data-flag events for a single unit, telling it whether
 * this follows a session restore.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.data.EnterpriseException
import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.EventsRepository

import javax.inject.Inject

class UnitInfoInitialization @Inject constructor(
    private val eventsRepository: EventsRepository
) : UseCase<Unit>() {
    private var unitId: Long? = null
    private var afterSessionRestore: Boolean = false

    /**
     * afterSessionRestore defaults to false on each call, so a call that omits it clears an
     * earlier true.
     */
    fun params(unitId: Long, afterSessionRestore: Boolean = false): UnitInfoInitialization {
        this.unitId = unitId
        this.afterSessionRestore = afterSessionRestore
        return this
    }

    @Throws(EnterpriseException::class)
    override suspend fun run(): Either<Failure, Unit> {
        // unitId!! throws NullPointerException if params was never called.
        eventsRepository.updateUnitDataFlagsEvents(unitId!!, afterSessionRestore)
        return right(Unit)
    }
}
