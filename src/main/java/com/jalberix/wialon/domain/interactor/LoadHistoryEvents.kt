/*
 * Forwards a history request to the history repository. params() stores the unit id, day offset,
 * the three optional speeding settings and the clear flag. run() then passes all six through in
 * the same order and wraps the returned events as a success. params() must be called before each
 * run, because the values live on the instance.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.domain.repository.HistoryRepository

import javax.inject.Inject

/**
 * Loads the history events of a unit for the day [offsetFromNow] days back (0 is today), with the
 * speeding settings used to mark speeding; clearCache drops the days loaded before.
 */
class LoadHistoryEvents @Inject constructor(
    private val historyRepository: HistoryRepository
) : UseCase<List<UnitEvent>>() {

    /**
     * This stays null until params() is called, and run() unwraps it with !!. Skipping params()
     * makes it throw NullPointerException.
     */
    private var unitId: Long? = null
    private var offsetFromNow: Int = 0
    /**
     * The speeding fields may stay null; they are passed on as null, with no defaults applied
     * here.
     */
    private var speedingMode: Int? = null
    private var speedLimit: Int? = null
    private var speedingMinDuration: Int? = null
    /**
     * Each params() call resets this to false unless true is given. A clearing load therefore does
     * not carry over into the next request on the same instance.
     */
    private var clearCache: Boolean = false

    fun params(
        unitId: Long,
        offsetFromNow: Int,
        speedingMode: Int?,
        speedLimit: Int?,
        speedingMinDuration: Int?,
        clearCache: Boolean = false
    ): LoadHistoryEvents {
        this.unitId = unitId
        this.offsetFromNow = offsetFromNow
        this.speedingMode = speedingMode
        this.speedLimit = speedLimit
        this.speedingMinDuration = speedingMinDuration
        this.clearCache = clearCache
        return this
    }

    override suspend fun run(): Either<Failure, List<UnitEvent>> = right(
        historyRepository.loadHistoryEvents(unitId!!, offsetFromNow, speedingMode, speedLimit, speedingMinDuration, clearCache)
    )
}
