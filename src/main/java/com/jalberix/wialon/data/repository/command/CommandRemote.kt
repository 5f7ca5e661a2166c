/*
 * Server access for commands: executeCommand targets several units at once, while sendCommand
 * targets one unit over the given link type.
 */
package com.jalberix.wialon.data.repository.command

/**
 * Commands on the server: their templates and their execution.
 */
interface CommandRemote {
    fun getCommandTemplates(unitId: Long, sid: String): List<CommandTemplateData>
    fun executeCommand(unitIds: LongArray, commandName: String, params: String, sid: String)

    /**
     * The video commands each unit accepts, in the order of [unitIds].
     */
    fun getAvailableVideoCommands(unitIds: LongArray, sid: String): List<List<String>>
    fun sendCommand(unitId: Long, commandName: String, linkType: String, params: String, sid: String)
}
