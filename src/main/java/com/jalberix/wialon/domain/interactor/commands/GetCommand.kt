/*
 * Builds a Command for several units. The first unit id supplies the command and its matching
 * template, and every unit, the first included, is checked against the commands its access level
 * allows.
 */
package com.jalberix.wialon.domain.interactor.commands

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.CommandRepository
import com.jalberix.wialon.domain.repository.ItemRepository

import javax.inject.Inject

/**
 * Returns the named command of the first unit given through params(), with its template and the
 * units among the given ones that cannot execute it.
 */
class GetCommand @Inject constructor(
    private val commandRepository: CommandRepository,
    private val itemRepository: ItemRepository
) : UseCase<Command>() {

    private var unitIds: LongArray = LongArray(0)
    private lateinit var commandName: String

    fun params(unitIds: LongArray, commandName: String): GetCommand {
        this.unitIds = unitIds
        this.commandName = commandName
        return this
    }

    override suspend fun run(): Either<Failure, Command> {
        // params() must get at least one id, because first() throws on an empty array.
        val firstUnitId = unitIds.first()
        val command = commandRepository.getCommand(firstUnitId, commandName)
        // The template is the first one whose type equals the command's type, or null when none
        // matches.
        command.template = commandRepository.getCommandTemplates(firstUnitId).firstOrNull { it.type == command.commandType }
        unitIds.forEach { unitId ->
            val unit = itemRepository.getUnit(unitId)
            val accessLevel = unit.userAccessLevel
            // A unit with no access level counts as unable. For example, with ids 1 and 2 where
            // the command list of unit 2 lacks the name, only unit 2 goes into notAvailableFor.
            if (accessLevel == null || commandRepository.getCommands(unitId, accessLevel).none { it.name == commandName }) {
                command.notAvailableFor.add(unit)
            }
        }
        return right(command)
    }
}
