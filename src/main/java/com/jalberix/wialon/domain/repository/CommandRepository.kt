/*
 * Declares per-unit command lookups and sending a command by name. It also declares the video
 * batch and playback requests that the video use cases use.
 */
package com.jalberix.wialon.domain.repository

import com.jalberix.wialon.domain.interactor.commands.Command
import com.jalberix.wialon.domain.interactor.commands.CommandTemplate

/**
 * Commands that units accept, their templates, and sending them.
 */
interface CommandRepository {

    fun getCommands(unitId: Long, accessLevel: Long): List<Command>

    fun getCommand(unitId: Long, commandName: String): Command

    fun getCommandTemplates(unitId: Long): Set<CommandTemplate>

    fun getCommandTemplate(unitId: Long, commandType: String): CommandTemplate?

    fun executeCommand(unitId: LongArray, commandName: String, params: String)

    /**
     * Keyed by unit id; SearchVideoUnits treats a missing or empty list as a unit without video
     * commands.
     */
    fun getAvailableVideoCommands(unitIds: LongArray): Map<Long, List<String>>

    fun loadPlayback(unitId: Long, timeFromInSec: Long, timeToInSec: Long, camId: Int)
}
