/*
 * Fetches the expiration info from the repository, passing along whether it should be refreshed
 * first, and always wraps the result as Right.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.ExpirationInfo
import com.jalberix.wialon.domain.repository.ExpirationInfoRepository

import javax.inject.Inject

/**
 * Reads how soon the account expires and whether the badge and the popup alert are due. With
 * params(true) the data is refreshed from the server first.
 */
class CheckAccountExpiration @Inject constructor(
    private val expirationInfoRepository: ExpirationInfoRepository
) : UseCase<ExpirationInfo>() {

    /**
     * Defaults to false, so without params run reads the stored info without refreshing. The value
     * persists across later runs of the same instance.
     */
    private var isNeedToUpdate: Boolean = false

    /**
     * Returns this so that setting the flag and running can be chained.
     */
    fun params(isNeedToUpdate: Boolean): CheckAccountExpiration {
        this.isNeedToUpdate = isNeedToUpdate
        return this
    }

    override suspend fun run(): Either<Failure, ExpirationInfo> =
        right(expirationInfoRepository.getExpirationInfo(isNeedToUpdate))
}
