/*
 * Returns the new-units flag kept by the session repository as a success. The check itself happens
 * entirely in the repository.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.ItemRepository
import com.jalberix.wialon.domain.repository.SessionRepository

import javax.inject.Inject

/**
 * Tells whether units appeared that are not yet in the monitoring list.
 */
class IsNewUnitsAvailable @Inject constructor(
    private val sessionRepository: SessionRepository,
    private val itemRepository: ItemRepository
) : UseCase<Boolean>() {

    /**
     * Only the session repository is consulted, and each run reads the current flag again.
     */
    override suspend fun run(): Either<Failure, Boolean> = right(sessionRepository.isNewUnitsAvailable())
}
