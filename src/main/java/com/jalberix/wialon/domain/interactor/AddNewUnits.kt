/*
 * Asks the session repository to add the new units and always wraps its result as Right. Any
 * exception the repository throws escapes run instead of becoming a Left.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.SessionRepository

import javax.inject.Inject

/**
 * Adds the units that appeared since the last session to the monitoring list.
 */
class AddNewUnits @Inject constructor(
    private val sessionRepository: SessionRepository
) : UseCase<Unit>() {

    override suspend fun run(): Either<Failure, Unit> = right(sessionRepository.addNewUnits())
}
