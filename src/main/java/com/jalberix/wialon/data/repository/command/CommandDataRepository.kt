/*
 * Serves a unit's commands from local storage, filtered by the user's access bits. Command
 * templates are fetched from the server, and one unit's templates are kept in memory.
 * getCommandTemplate only reads that memory, so it returns null until getCommandTemplates has
 * loaded a non-empty set for the same unit.
 */
package com.jalberix.wialon.data.repository.command

import com.google.gson.JsonObject
import com.jalberix.wialon.data.EnterpriseException
import com.jalberix.wialon.data.mapper.toDomain
import com.jalberix.wialon.data.mapper.toDomainCommand
import com.jalberix.wialon.data.repository.session.SessionLocal
import com.jalberix.wialon.data.wialon.UnitAccessFlag
import com.jalberix.wialon.domain.interactor.commands.Command
import com.jalberix.wialon.domain.interactor.commands.CommandTemplate
import com.jalberix.wialon.domain.repository.CommandRepository

class CommandDataRepository(private val remote: CommandRemote, private val local: CommandLocal, private val sessionLocal: SessionLocal) : CommandRepository {

    /**
     * Single-entry cache of a unit id and its templates; a non-empty load for another unit
     * replaces it.
     */
    private var commandTemplates: Pair<Long, Set<CommandTemplate>>? = null

    override fun getCommands(unitId: Long, accessLevel: Long): List<Command> {
        val commandsDomain = local.getCommands(unitId).toDomainCommand()

        // A command stays only if the user holds all its access bits and may execute commands at
        // all. Its type must also be supported and its name must not start with __app__.
        return commandsDomain.filter { command ->
            hasAccessToCommand(command.access, accessLevel) && (canExecuteCommands(accessLevel)) && isSupportedCommand(command.commandType) && !command.name.startsWith("__app__")
        }
    }

    private fun isSupportedCommand(commandType: String) = commandType !in UNSUPPORTED_COMMAND_TYPES

    private fun canExecuteCommands(userAccessLevel: Long) = (userAccessLevel and UnitAccessFlag.EXECUTE_COMMANDS.value) == UnitAccessFlag.EXECUTE_COMMANDS.value

    /**
     * Subset test on bits: command access 6 (110) with user level 7 (111) gives 6 and passes; with
     * user level 3 (011) it gives 2 and fails.
     */
    private fun hasAccessToCommand(commandAccess: Long, userAccessLevel: Long) = (userAccessLevel and commandAccess) == commandAccess

    override fun getCommand(unitId: Long, commandName: String): Command {
        // With no matching name, firstOrNull yields null and !! throws, so callers must pass the
        // name of an existing command.
        return local.getCommands(unitId).firstOrNull { command -> command.name == commandName }!!.toDomain()
    }

    override fun getCommandTemplates(unitId: Long) : Set<CommandTemplate> {
        val commandTemplates = commandTemplates
        return if (commandTemplates == null || unitId != commandTemplates.first) {
            val commandTemplateData = remote.getCommandTemplates(unitId, sessionLocal.sid)
            val commandTemplateDomainList = commandTemplateData.map { it.toDomain() }.toSet()
            // An empty result is returned but not cached, so the next call for that unit asks the
            // server again.
            if (commandTemplateDomainList.isNotEmpty()) {
                this.commandTemplates = unitId to commandTemplateDomainList
            }
            commandTemplateDomainList
        } else {
            commandTemplates.second
        }
    }

    override fun getCommandTemplate(unitId: Long, commandType: String) : CommandTemplate? {
        val commandTemplates = commandTemplates
        return if (commandTemplates == null || unitId != commandTemplates.first) {
            null
        } else {
            // Returns null when the cached set has no template of this type.
            commandTemplates.second.toList().firstOrNull { it.type == commandType }
        }
    }

    @Throws(EnterpriseException::class)
    override fun executeCommand(unitId: LongArray, commandName: String, params: String) {
        remote.executeCommand(unitId, commandName, params, sessionLocal.sid)
    }

    override fun getAvailableVideoCommands(unitIds: LongArray): Map<Long, List<String>> {
        val availableVideoCommandsUnits = remote.getAvailableVideoCommands(unitIds, sessionLocal.sid)
        return linkedMapOf<Long, List<String>>().apply {
            // Pairs each unit id with the remote result at the same position, so the result needs
            // an entry for every index. The linked map keeps input order, and a repeated id keeps
            // its last entry.
            unitIds.forEachIndexed { index, unitId ->
                put(unitId, availableVideoCommandsUnits[index])
            }
        }
    }

    override fun loadPlayback(unitId: Long, timeFromInSec : Long, timeToInSec : Long, camId : Int) {
        val jsonParams = JsonObject()
        jsonParams.addProperty("start_time", timeFromInSec)
        jsonParams.addProperty("end_time", timeToInSec)
        jsonParams.addProperty("cha_ns", camId)
        remote.sendCommand(unitId, "_vt", "_video_timeline", jsonParams.toString(), sessionLocal.sid)
    }

    companion object {

        /**
         * getCommands drops these types whatever the user's access.
         */
        private val UNSUPPORTED_COMMAND_TYPES: HashSet<String> = hashSetOf("send_position", "download_msgs", "request_log_file")
    }

}
