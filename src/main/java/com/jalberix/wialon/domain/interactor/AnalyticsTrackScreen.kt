/*
 * Sends a screen-view event: params stores the name on the instance, then run passes it to the
 * analytics repository and wraps the result as Right.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.AnalyticsRepository

import javax.inject.Inject

/**
 * Reports that a screen was opened; the screen name is given through params().
 */
class AnalyticsTrackScreen @Inject constructor(
    private val analyticsRepository: AnalyticsRepository
) : UseCase<Unit>() {

    /**
     * If run is called before params, reading this throws UninitializedPropertyAccessException.
     */
    private lateinit var screenName: String

    /**
     * Returns this so the call can be chained; the name stays set for later runs of the same
     * instance.
     */
    fun params(screenName: String): AnalyticsTrackScreen {
        this.screenName = screenName
        return this
    }

    override suspend fun run(): Either<Failure, Unit> = right(analyticsRepository.trackScreen(screenName))
}
