/*
 * Reads the measure-system code of the current resource from the session repository and returns it
 * as Right. The use case takes no parameters and has no failure path of its own.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.SessionRepository

import javax.inject.Inject

/**
 * Returns the measure system of the current resource.
 */
class GetCurrentResourceMeasure @Inject constructor(
    private val sessionRepository: SessionRepository
) : UseCase<Int>() {

    override suspend fun run(): Either<Failure, Int> = right(sessionRepository.getCurrentResourceMeasureSystem())
}
