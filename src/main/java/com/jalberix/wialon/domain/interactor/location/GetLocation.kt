/*
 * Use case that hands the repository's last location to callers as an Either, so a missing
 * location becomes a typed failure instead of a null.
 */
package com.jalberix.wialon.domain.interactor.location

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.left
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.Location
import com.jalberix.wialon.domain.repository.LocationRepository

import javax.inject.Inject

/**
 * Returns the last known location of the device; fails while none is known.
 */
class GetLocation @Inject constructor(
    private val locationRepository: LocationRepository
) : UseCase<Location>() {
    /**
     * A null from getLocation skips right() through the safe call, so the Elvis branch returns
     * NotFoundFailure as the left value.
     */
    override suspend fun run(): Either<Failure, Location> = locationRepository.getLocation()?.right() ?: Failure.NotFoundFailure.left()
}
