/*
 * Asks the session repository to clear the new units. The result is always Right, and this code
 * does not catch the repository's exceptions.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.SessionRepository

import javax.inject.Inject

/**
 * Forgets the units that appeared since the last session without adding them.
 */
class ClearNewUnits @Inject constructor(
    private val sessionRepository: SessionRepository
) : UseCase<Unit>() {

    override suspend fun run(): Either<Failure, Unit> = right(sessionRepository.clearNewUnits())
}
