/*
 * Unlike the other use cases here, this one builds a Left itself: a null server time from the
 * session repository becomes Failure.UnknownFailure.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.left
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.repository.SessionRepository

import javax.inject.Inject

/**
 * Returns the server time with its time zone; fails while the session has no server time yet.
 */
class GetServerTimeWithZone @Inject constructor(
    private val sessionRepository: SessionRepository
) : UseCase<ServerTime>() {
    /**
     * The elvis branch runs only when the repository returns null; any non-null ServerTime is
     * wrapped as Right exactly as returned.
     */
    override suspend fun run(): Either<Failure, ServerTime> =
        sessionRepository.getServerTimeWithZone()?.right() ?: Failure.UnknownFailure.left()
}
