/*
 * Finds the video units, then loads their available video commands and their camera settings in
 * two batch calls keyed by unit id. Both results are written onto each unit, and only units with a
 * non-empty command list are kept.
 */
package com.jalberix.wialon.domain.interactor.video

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.repository.CommandRepository
import com.jalberix.wialon.domain.repository.ItemRepository

import javax.inject.Inject

/**
 * Returns the units with video whose devices accept at least one video command, with their
 * commands and camera settings.
 */
class SearchVideoUnits @Inject constructor(
    private val itemRepository: ItemRepository,
    private val commandRepository: CommandRepository
) : UseCase<List<AppUnit>>() {
    override suspend fun run(): Either<Failure, List<AppUnit>> {
        val units = itemRepository.searchVideoUnits()
        // An empty search returns at once, so no batch call is ever made with an empty id array.
        if (units.isEmpty()) return right(units)
        val unitIds = units.map { it.id }.toLongArray()
        val videoCommands = commandRepository.getAvailableVideoCommands(unitIds)
        val videoSettings = itemRepository.getVideoSettings(unitIds)
        units.forEach {
            it.videoCommands = videoCommands[it.id]
            // A missing map entry leaves the property null; null entries inside a settings list
            // are dropped.
            it.videoSettings = videoSettings[it.id]?.filterNotNull()
        }
        // Example: with commands {1: [a], 2: []} and unit 3 absent from the map, only unit 1 is
        // returned. Units filtered out here were still given their values above.
        return right(units.filter { !videoCommands[it.id].isNullOrEmpty() })
    }
}
