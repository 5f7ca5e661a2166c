/*
 * Returns the groups the item repository reports for the session's current hosting monitoring
 * mode, without their units.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.Group
import com.jalberix.wialon.domain.repository.ItemRepository
import com.jalberix.wialon.domain.repository.SessionRepository
import javax.inject.Inject

class GetGroups @Inject constructor(
    private val itemRepository: ItemRepository,
    private val session: SessionRepository,
) : UseCase<List<Group>>() {
    override suspend fun run(): Either<Failure, List<Group>> {
        val hostingMonitoringMode = session.isHostingMonitoringMode()
        val groupedUnits = itemRepository.getGroupedUnits(hostingMonitoringMode)
        val groups = mutableListOf<Group>()
        // The list keeps the map's iteration order. Each group appears once, because map keys are
        // unique.
        for (groupedUnit in groupedUnits.entries) {
            groups.add(groupedUnit.key)
        }
        return right(groups)
    }
}
