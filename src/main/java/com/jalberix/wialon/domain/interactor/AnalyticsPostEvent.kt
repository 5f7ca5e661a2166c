/*
 * Use case that posts one analytics event through the repository. params must be called before
 * run, because run reads the event field.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.repository.AnalyticsRepository

import javax.inject.Inject

class AnalyticsPostEvent @Inject constructor(
    private val analyticsRepository: AnalyticsRepository
) : UseCase<Unit>() {

    /**
     * Reading this before either params overload has set it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var event: AnalyticsEvent

    fun params(event: AnalyticsEvent): AnalyticsPostEvent {
        this.event = event
        return this
    }

    /**
     * Posts an event that has only a name.
     */
    fun params(eventName: String): AnalyticsPostEvent = params(AnalyticsEvent(eventName))

    override suspend fun run(): Either<Failure, Unit> {
        // Whatever postEvent returns is wrapped with right(); this method builds no left result.
        return analyticsRepository.postEvent(event).right()
    }
}
