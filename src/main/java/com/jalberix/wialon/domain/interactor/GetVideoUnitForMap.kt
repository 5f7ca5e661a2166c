/*
 * Reads the unit stored in the session for the video map. It offers that unit both through a
 * synchronous call and as an Either result.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.repository.SessionRepository

import javax.inject.Inject

/**
 * Returns the unit whose video is open, for showing it on the video map; null when there is none.
 */
class GetVideoUnitForMap @Inject constructor(
    private val sessionRepository: SessionRepository
) : UseCase<AppUnit?>() {

    /**
     * Lets callers get the value directly, without the coroutine path. run() delegates here, so
     * both paths return the same unit.
     */
    fun getVideoUnitForMap(): AppUnit? = sessionRepository.getVideoUnitForMap()

    /**
     * A null unit still counts as success, so callers must check the value rather than the Either
     * side.
     */
    override suspend fun run(): Either<Failure, AppUnit?> = right(getVideoUnitForMap())
}
