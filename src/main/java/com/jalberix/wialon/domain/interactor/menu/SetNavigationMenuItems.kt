/*
 * Write counterpart of GetNavigationMenuItems: params() holds the list in a field and run() hands
 * it to the session repository, so the two calls must be made in that order.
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
 * Stores the order and visibility of the navigation menu items given through params().
 */
class SetNavigationMenuItems @Inject constructor(
    private val sessionRepository: SessionRepository
) : UseCase<Unit>() {

    /**
     * Starts empty, so run() without params() passes an empty list to the repository.
     */
    private var items: List<NavigationMenuItem> = emptyList()

    fun params(items: List<NavigationMenuItem>): SetNavigationMenuItems {
        this.items = items
        return this
    }

    /**
     * The result of setNavigationMenuItems is wrapped by right(), so the use case succeeds once
     * that call returns.
     */
    override suspend fun run(): Either<Failure, Unit> = right(sessionRepository.setNavigationMenuItems(items))
}
