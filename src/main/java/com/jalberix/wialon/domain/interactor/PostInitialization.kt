/*
 * Runs the post-login batch setup by passing the current user id and session id to the batch
 * repository, then reports success. Unlike the other use cases shown, it hands an analytics
 * repository to the UseCase base.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.EnterpriseException
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.AnalyticsRepository
import com.jalberix.wialon.domain.repository.BatchRepository
import com.jalberix.wialon.domain.repository.SessionRepository

import javax.inject.Inject

class PostInitialization @Inject constructor(
    private val session: SessionRepository,
    private val batchRepository: BatchRepository,
    analyticsRepository: AnalyticsRepository
) : UseCase<Unit>(analyticsRepository) {

    @Throws(EnterpriseException::class)
    override suspend fun run(): Either<Failure, Unit> {
        // Both ids are read from the session on every run rather than kept in fields.
        val sid = session.getSid()
        val userId = session.getUserId()
        batchRepository.doPostLoginInitialization(userId, sid)
        return right(Unit)
    }
}
