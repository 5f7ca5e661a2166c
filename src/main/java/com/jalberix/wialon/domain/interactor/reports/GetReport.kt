/*
 * Reads the last report from ReportsRepository and turns a missing report into a failure instead
 * of a value.
 */
package com.jalberix.wialon.domain.interactor.reports

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.left
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.reports.Report
import com.jalberix.wialon.domain.repository.ReportsRepository

import javax.inject.Inject

/**
 * Returns the last generated report; fails when there is none.
 */
class GetReport @Inject constructor(
    private val reportsRepository: ReportsRepository
) : UseCase<Report>() {
    /**
     * A null from getReport() falls through the elvis operator to Failure.NotFoundFailure on the
     * left side; any report is wrapped on the right.
     */
    override suspend fun run(): Either<Failure, Report> =
        reportsRepository.getReport()?.right() ?: Failure.NotFoundFailure.left()
}
