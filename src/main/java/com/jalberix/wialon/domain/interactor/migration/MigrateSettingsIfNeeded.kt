/*
 * Runs the settings migration only when the migration repository reports it is needed, then saves
 * settings through the settings repository; when nothing is needed it does no work and still
 * succeeds.
 */
package com.jalberix.wialon.domain.interactor.migration

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.AppSettingsRepository
import com.jalberix.wialon.domain.repository.MigrationRepository
import com.jalberix.wialon.domain.repository.SettingsRepository

import javax.inject.Inject

/**
 * Moves settings stored by an older version into the current stores when that has not been done yet,
 * then saves the user settings so the server gets the migrated values.
 */
class MigrateSettingsIfNeeded @Inject constructor(
    private val migrationRepository: MigrationRepository,
    private val settingsRepository: SettingsRepository,
    private val appSettingsRepository: AppSettingsRepository
) : UseCase<Unit>() {
    override suspend fun run(): Either<Failure, Unit> {
        // Checking first means a call when no migration is needed touches neither migrate() nor
        // saveSettings().
        if (migrationRepository.isMigrationNeeded()) {
            migrationRepository.migrate()
            // Saving comes after migrate() so that the values saved are the migrated ones.
            settingsRepository.saveSettings()
        }
        return right(Unit)
    }
}
