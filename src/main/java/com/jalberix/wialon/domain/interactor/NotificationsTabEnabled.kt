/*
 * Checks the navigation menu items from the session and succeeds with true when any item has the
 * notifications id and is both available and visible. Only the item id and those two flags are
 * consulted.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.SessionRepository

import javax.inject.Inject

/**
 * Tells whether the notifications tab is both available and visible in the navigation menu.
 */
class NotificationsTabEnabled @Inject constructor(
    private val sessionRepository: SessionRepository
) : UseCase<Boolean>() {

    companion object {
        /**
         * Menu id of the notifications section.
         */
        const val NOTIFICATIONS_MENU_ID = 3
    }

    /**
     * For example, items [id 3 available but hidden, id 5 visible] give false. An id 3 item that
     * is both available and visible gives true, and an empty list gives false.
     */
    override suspend fun run(): Either<Failure, Boolean> = right(sessionRepository.getNavigationMenuItems().any { it.id == NOTIFICATIONS_MENU_ID && it.isAvailable && it.isVisible })
}
