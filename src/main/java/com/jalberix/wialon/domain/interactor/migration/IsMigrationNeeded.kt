/*
 * Exposes the migration repository's check as a use case, so callers can ask before
 * MigrateSettingsIfNeeded runs, which makes the same check itself.
 */
package com.jalberix.wialon.domain.interactor.migration

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.MigrationRepository

import javax.inject.Inject

/**
 * Tells whether settings stored by an older version still have to be migrated.
 */
class IsMigrationNeeded @Inject constructor(
    private val migrationRepository: MigrationRepository
) : UseCase<Boolean>() {
    /**
     * The repository's answer becomes the success value; no failure is produced here.
     */
    override suspend fun run(): Either<Failure, Boolean> = right(migrationRepository.isMigrationNeeded())
}
