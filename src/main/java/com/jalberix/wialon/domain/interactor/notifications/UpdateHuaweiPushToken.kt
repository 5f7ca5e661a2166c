/*
 * Stores the Huawei push token both when the property is assigned and when run() executes; a null
 * token is kept in the field but never written.
 */
package com.jalberix.wialon.domain.interactor.notifications

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.AppSettingsRepository

import javax.inject.Inject

/**
 * Stores the Huawei push token; setting [token] stores it at once.
 */
class UpdateHuaweiPushToken @Inject constructor(
    private val appSettingsRepository: AppSettingsRepository
) : UseCase<Unit>() {

    var token: String? = null
        set(value) {
            // The field is set first, so run() later sees the same value that was just stored.
            field = value
            value?.let { appSettingsRepository.setHuaweiPushToken(it) }
        }

    /**
     * Same as assigning [token].
     */
    @JvmName("storeToken")
    fun setToken(token: String?) {
        // Goes through the property setter, so the token is written to the repository here too;
        // @JvmName avoids a clash with the setter's own JVM name setToken.
        this.token = token
    }

    /**
     * With a null token nothing is written and the result is success with Unit.
     */
    override suspend fun run(): Either<Failure, Unit> = right(token?.let { appSettingsRepository.setHuaweiPushToken(it) } ?: Unit)
}
