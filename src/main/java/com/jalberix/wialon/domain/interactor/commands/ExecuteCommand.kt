/*
 * Sends a command through CommandRepository. params() stores the unit ids, command name and
 * parameter string on the instance, and run() passes them unchanged in one executeCommand call.
 */
package com.jalberix.wialon.domain.interactor.commands

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.CommandRepository

import javax.inject.Inject

/**
 * Sends the named command with its parameters to the units given through params().
 */
class ExecuteCommand @Inject constructor(
    private val commandRepository: CommandRepository
) : UseCase<Unit>() {

    private var unitIds: LongArray = LongArray(0)
    /**
     * The name is lateinit with no default, so run() throws if params() has not been called first.
     */
    private lateinit var commandName: String
    private var commandParams: String = ""

    fun params(unitIds: LongArray, commandName: String, commandParams: String): ExecuteCommand {
        this.unitIds = unitIds
        this.commandName = commandName
        this.commandParams = commandParams
        return this
    }

    override suspend fun run(): Either<Failure, Unit> =
        right(commandRepository.executeCommand(unitIds, commandName, commandParams))
}
