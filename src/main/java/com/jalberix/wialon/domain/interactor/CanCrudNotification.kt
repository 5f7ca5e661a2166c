/*
 * Reads the notification edit permission from the settings repository and returns it as Right.
 * This use case never builds a Left itself, so repository exceptions leave run unchanged.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.SettingsRepository

import javax.inject.Inject

/**
 * Tells whether the user may create, edit and delete notifications.
 */
class CanCrudNotification @Inject constructor(
    private val settingsRepository: SettingsRepository
) : UseCase<Boolean>() {
    override suspend fun run(): Either<Failure, Boolean> = right(settingsRepository.canCrudNotification())
}
