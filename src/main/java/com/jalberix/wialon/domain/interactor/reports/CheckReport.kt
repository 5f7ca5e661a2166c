/*
 * Passes the repository's report check through as a success value; it takes no params.
 */
package com.jalberix.wialon.domain.interactor.reports

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.ReportsRepository

import javax.inject.Inject

/**
 * Tells whether the stored report settings have to be edited before the report can run (true) or
 * the report may be executed (false).
 */
class CheckReport @Inject constructor(
    private val reportsRepository: ReportsRepository
) : UseCase<Boolean>() {
    /**
     * No failure path here: whatever Boolean checkReport returns becomes the result.
     */
    override suspend fun run(): Either<Failure, Boolean> = right(reportsRepository.checkReport())
}
