/*
 * Use case that switches location updates on or off through the repository; params() keeps the
 * switch in a field that run() reads, so params() must be called before run().
 */
package com.jalberix.wialon.domain.interactor.location

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.LocationRepository

import javax.inject.Inject

/**
 * Starts (params(true)) or stops (params(false)) listening to location updates of the device.
 */
class ListenLocation @Inject constructor(
    private val locationRepository: LocationRepository
) : UseCase<Unit>() {

    /**
     * Defaults to false, so running without params() stops listening rather than starting.
     */
    private var start: Boolean = false

    fun params(start: Boolean): ListenLocation {
        this.start = start
        return this
    }

    /**
     * Whichever repository call runs, the result is success with Unit.
     */
    override suspend fun run(): Either<Failure, Unit> {
        if (start) locationRepository.startListenLocation() else locationRepository.stopListenLocation()
        return right(Unit)
    }
}
