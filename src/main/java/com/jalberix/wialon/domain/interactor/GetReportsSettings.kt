/*
 * Fetches a unit's speeding settings from the reports repository and returns them as Right.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.reports.ReportSettings
import com.jalberix.wialon.domain.repository.ReportsRepository

import javax.inject.Inject

/**
 * Returns the speeding settings of the unit given through params(), used when its history is built.
 */
class GetReportsSettings @Inject constructor(
    private val reportsRepository: ReportsRepository
) : UseCase<ReportSettings>() {

    /**
     * Stays null until params is called, so calling run first throws NullPointerException at
     * unitId!!.
     */
    private var unitId: Long? = null

    /**
     * Returns this for chaining; the id stays set for later runs of this instance.
     */
    fun params(unitId: Long): GetReportsSettings {
        this.unitId = unitId
        return this
    }

    override suspend fun run(): Either<Failure, ReportSettings> = right(reportsRepository.getReportSettings(unitId!!))
}
