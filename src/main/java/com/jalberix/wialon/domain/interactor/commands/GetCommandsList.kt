/*
 * Loads the commands for a set of units and returns one sorted list of distinct commands. Each
 * command lists the units that lack it and carries the template matching its type. Call params
 * before run. Units with no access level are skipped, and if none remain a failure is returned.
 */
package com.jalberix.wialon.domain.interactor.commands

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.NaturalOrderComparator
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.left
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.repository.CommandRepository
import com.jalberix.wialon.domain.repository.ItemRepository

import javax.inject.Inject

class GetCommandsList @Inject constructor(
    private val repository: CommandRepository,
    private val itemRepository: ItemRepository
) :
    UseCase<List<Command>>() {

    private var unitId: LongArray? = null
    private val units = mutableMapOf<Long, AppUnit>()

    fun params(unitId: LongArray) = this.apply { this.unitId = unitId }

    override suspend fun run(): Either<Failure, List<Command>> {
        unitId?.forEach {
            units[it] = itemRepository.getUnit(it)
        }
        val commandMap = hashMapOf<Long, List<Command>>()
        val templates = mutableSetOf<CommandTemplate>()
        units.values.forEach { unit ->
            if (null != unit.userAccessLevel) {
                val commands = repository.getCommands(unit.id, unit.userAccessLevel)
                templates.addAll(repository.getCommandTemplates(unit.id))
                commandMap[unit.id] = commands
            }
        }
        if (commandMap.isNotEmpty()) {
            val allCommands = commandMap.values.flatten().toSet()
            // Pairs each distinct command with the ids of units whose lists lack it, using
            // data-class equality; e.g. command A only in unit 1's list, with units 1 and 2, gives
            // A to [2].
            val missingUnits = allCommands.map { command ->
                command to commandMap.keys.filter { unitId -> !commandMap[unitId]!!.contains(command) }
            }
            missingUnits.forEach { (command, unitIds) ->
                unitIds.forEach { unitId ->
                    command.notAvailableFor.add(units[unitId]!!)
                }
            }
            // Takes the first template whose type equals the command type, or null if none
            // matches.
            allCommands.forEach { command ->
                command.template = templates.firstOrNull { it.type == command.commandType }
            }

            // Filter commands and remove those which contains fileField
            return right(allCommands
                .filter {
                    // Drops commands whose template has a field of type file; commands without a
                    // template are kept.
                    !(it.template?.fields?.map { it.type }?.contains("file") ?: false)
                }
                .sortedWith(Comparator { o1, o2 -> NaturalOrderComparator().compare(o1.name, o2.name) }))
        }
        // Reached when no unit had an access level or no ids were given.
        return left(Failure.UnknownFailure)
    }
}
