/*
 * Read-only use case that wraps the session repository's stored menu items as a success; it takes
 * no params and produces no failure value itself.
 */
package com.jalberix.wialon.domain.interactor.menu

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.menu.NavigationMenuItem
import com.jalberix.wialon.domain.repository.SessionRepository

import javax.inject.Inject

/**
 * Returns the navigation menu items of the user, in their stored order and visibility.
 */
class GetNavigationMenuItems @Inject constructor(
    private val sessionRepository: SessionRepository
) : UseCase<List<NavigationMenuItem>>() {
    /**
     * Whatever list the repository returns, an empty one included, is wrapped as is.
     */
    override suspend fun run(): Either<Failure, List<NavigationMenuItem>> = right(sessionRepository.getNavigationMenuItems())
}
