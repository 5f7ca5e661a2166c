/*
 * Stores a unit id and a list of per-camera triples. run() hands both to
 * ItemRepository.updateVideoSettings.
 */
package com.jalberix.wialon.domain.interactor.video

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.ItemRepository

import javax.inject.Inject

/**
 * Saves the camera settings (flags, channel, name per camera) of the unit given through params().
 */
class UpdateUnitVideoSettings @Inject constructor(
    private val itemRepository: ItemRepository
) : UseCase<Unit>() {

    private var unitId: Long? = null
    /**
     * Empty by default and passed on unchanged; unitId must be set by params(), or unitId!! in
     * run() throws.
     */
    private var settings: List<Triple<Int, Int, String>> = emptyList()

    fun params(unitId: Long, settings: List<Triple<Int, Int, String>>): UpdateUnitVideoSettings {
        this.unitId = unitId
        this.settings = settings
        return this
    }

    override suspend fun run(): Either<Failure, Unit> = right(itemRepository.updateVideoSettings(unitId!!, settings))
}
