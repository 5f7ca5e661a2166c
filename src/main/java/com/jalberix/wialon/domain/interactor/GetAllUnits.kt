/*
 * Use case that fetches all units from the item repository and returns them as a success. run
 * first calls the session's hosting-monitoring check and then the unit fetch, and builds no left
 * result itself.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.repository.ItemRepository
import com.jalberix.wialon.domain.repository.SessionRepository

import javax.inject.Inject

class GetAllUnits @Inject constructor(
    private val itemRepository: ItemRepository,
    private val session: SessionRepository,
) : UseCase<List<AppUnit>>() {

    override suspend fun run(): Either<Failure, List<AppUnit>> {
        session.isHostingMonitoringMode()
        return itemRepository.getAllUnits().right()
    }

    sealed class Params
}
