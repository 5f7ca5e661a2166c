/*
 * Reads the unit info tab pair from the session repository and returns it as a success. This class
 * stores nothing and adds no logic of its own.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.SessionRepository

import javax.inject.Inject

/**
 * Returns the stored unit info tab and its open state.
 */
class GetUnitInfoTab @Inject constructor(
    private val sessionRepository: SessionRepository
) : UseCase<Pair<Int, Int>>() {

    /**
     * An exception from getUnitInfoTab is not caught here, so it leaves run() instead of becoming
     * a left value.
     */
    override suspend fun run(): Either<Failure, Pair<Int, Int>> = right(sessionRepository.getUnitInfoTab())
}
