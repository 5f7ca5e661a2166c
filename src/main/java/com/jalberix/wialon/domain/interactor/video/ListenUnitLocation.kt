/*
 * Stores a unit id and a subscribe flag. run() passes the id as a one-item list, together with the
 * flag, to ItemRepository.updateDataFlagsPositionData.
 */
package com.jalberix.wialon.domain.interactor.video

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.ItemRepository

import javax.inject.Inject

/**
 * Subscribes to (params(unitId, true)) or unsubscribes from (false) the position updates of a unit.
 */
class ListenUnitLocation @Inject constructor(
    private val itemRepository: ItemRepository
) : UseCase<Unit>() {

    private var unitId: Long? = null
    private var subscribe: Boolean = false

    fun params(unitId: Long, subscribe: Boolean): ListenUnitLocation {
        this.unitId = unitId
        this.subscribe = subscribe
        return this
    }

    override suspend fun run(): Either<Failure, Unit> {
        // unitId!! throws if params() was never called; the repository result is ignored, and Unit
        // is always returned on the right.
        itemRepository.updateDataFlagsPositionData(listOf(unitId!!), subscribe)
        return right(Unit)
    }
}
