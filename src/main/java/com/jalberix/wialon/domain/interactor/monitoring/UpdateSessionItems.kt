/*
 * Asks ItemRepository to update its session items for the units tab or the other tab, then returns
 * right(Unit).
 */
package com.jalberix.wialon.domain.interactor.monitoring

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.ItemRepository
import com.jalberix.wialon.domain.repository.SessionRepository
import javax.inject.Inject

class UpdateSessionItems @Inject constructor(
        private val itemRepository: ItemRepository,
        private val sessionRepository: SessionRepository
) : UseCase<Unit>() {

    private var isUnitsTab: Boolean? = null

    fun params(isUnitsTab: Boolean): UpdateSessionItems {
        this.isUnitsTab = isUnitsTab
        return this
    }

    override suspend fun run(): Either<Failure, Unit> {
        // If params was never called, the session's current mode is read here and stored in the
        // field. Later runs on this instance then reuse the stored value instead of reading the
        // mode again.
        if (isUnitsTab == null) isUnitsTab = sessionRepository.isUnitsMonitoringMode()
        itemRepository.updateSessionItems(isUnitsTab!!)
        return right(Unit)
    }
}
