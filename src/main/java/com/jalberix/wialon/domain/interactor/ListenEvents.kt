/*
 * Starts or stops polling of item-state events through the repository, depending on the flag set
 * by params. params must be called before run, because run dereferences start with !! and throws
 * NullPointerException otherwise.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.ItemStateRepository

import javax.inject.Inject

class ListenEvents @Inject constructor(private val itemStateRepository: ItemStateRepository) :
    UseCase<Unit>() {
    private var unitId: Long? = null
    private var start: Boolean? = null
    private val enable: Boolean = true
    private var intervalMs: Long = 10000

    /**
     * Each call overwrites all three fields. A stop call made with defaults therefore also resets
     * intervalMs to 10000 and unitId to null.
     */
    fun params(start: Boolean, intervalMs: Long = 10000, unitId: Long? = null): ListenEvents {
        this.unitId = unitId
        this.start = start
        this.intervalMs = intervalMs
        return this
    }

    override suspend fun run(): Either<Failure, Unit> {
        if (!enable) {
            return right(Unit)
        }

        if (start!!) {
            itemStateRepository.startListenEvents(intervalMs, unitId)
        } else {
            itemStateRepository.stopListenEvents()
        }
        return right(Unit)
    }
}
