/*
 * Passes ReportsRepository.getTemplates() straight through as the result. Unlike
 * getCachedTemplates() it has no null case, so even an empty list comes back as a right result.
 */
package com.jalberix.wialon.domain.interactor.reports

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.reports.Template
import com.jalberix.wialon.domain.repository.ReportsRepository

import javax.inject.Inject

/**
 * Returns the report templates of the user's resources.
 */
class GetTemplates @Inject constructor(
    private val reportsRepository: ReportsRepository
) : UseCase<List<Template>>() {
    override suspend fun run(): Either<Failure, List<Template>> = right(reportsRepository.getTemplates())
}
