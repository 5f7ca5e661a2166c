/*
 * Fetches the measure-system code for the resource given through param and returns it as Right.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.SessionRepository

import javax.inject.Inject

/**
 * Returns the measure system of the resource given through param().
 */
class GetResourceMeasure @Inject constructor(
    private val sessionRepository: SessionRepository
) : UseCase<Int>() {

    /**
     * Stays null until param is called, so calling run first throws NullPointerException at
     * resourceId!!.
     */
    private var resourceId: Long? = null

    /**
     * Returns this for chaining; the id stays set for later runs of the same instance.
     */
    fun param(resourceId: Long): GetResourceMeasure {
        this.resourceId = resourceId
        return this
    }

    override suspend fun run(): Either<Failure, Int> = right(sessionRepository.getResourceMeasureSystem(resourceId!!))
}
