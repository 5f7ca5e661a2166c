/*
 * Renames one unit through ItemRepository.updateUnitName, using the id and name stored by
 * params(). Both must be set first, because unitId!! and the lateinit name throw otherwise.
 */
package com.jalberix.wialon.domain.interactor.item

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.ItemRepository

import javax.inject.Inject

/**
 * Renames the unit given through params().
 */
class UpdateUnitName @Inject constructor(
    private val itemRepository: ItemRepository
) : UseCase<Unit>() {

    private var unitId: Long? = null
    private lateinit var unitName: String

    fun params(unitId: Long, unitName: String): UpdateUnitName {
        this.unitId = unitId
        this.unitName = unitName
        return this
    }

    override suspend fun run(): Either<Failure, Unit> = right(itemRepository.updateUnitName(unitId!!, unitName))
}
