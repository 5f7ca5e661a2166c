/*
 * Exposes the repository's executing flag both as a plain call and as a use case result.
 */
package com.jalberix.wialon.domain.interactor.reports

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.ReportsRepository

import javax.inject.Inject

/**
 * Tells whether a report is being executed right now; can also be asked directly.
 */
class IsReportExecuting @Inject constructor(
    private val reportsRepository: ReportsRepository
) : UseCase<Boolean>() {

    /**
     * Plain call for callers that cannot suspend; run() reads the flag through it, so both paths
     * give the same answer at the moment of the call.
     */
    fun isReportExecuting(): Boolean = reportsRepository.isReportExecuting()

    override suspend fun run(): Either<Failure, Boolean> = right(isReportExecuting())
}
