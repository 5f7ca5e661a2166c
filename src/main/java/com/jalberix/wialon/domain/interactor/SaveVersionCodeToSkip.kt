/*
 * Stores a skipped version code in app settings. setVersionCodeToSkip() writes it at once and also
 * remembers it. run() then repeats the write with the last code given.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.AppSettingsRepository

import javax.inject.Inject

/**
 * Remembers a version the user chose to skip, so its update dialog is not offered again.
 */
class SaveVersionCodeToSkip @Inject constructor(
    private val appSettingsRepository: AppSettingsRepository
) : UseCase<Unit>() {

    /**
     * This stays null until setVersionCodeToSkip() is called; until then run() writes nothing.
     */
    private var versionCode: Int? = null

    /**
     * Writes immediately and also keeps the code, so a later run() repeats the same write.
     */
    fun setVersionCodeToSkip(versionCode: Int) {
        this.versionCode = versionCode
        appSettingsRepository.setVersionCodeToSkip(versionCode)
    }

    /**
     * When versionCode is null the elvis yields Unit, so run() still succeeds without touching
     * settings.
     */
    override suspend fun run(): Either<Failure, Unit> = right(versionCode?.let { appSettingsRepository.setVersionCodeToSkip(it) } ?: Unit)
}
