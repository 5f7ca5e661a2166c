/*
 * Turns command requests for units into remote API calls. Parameters are built as JSON and sent
 * with the session id to the api url from UrlHelper, and every reply passes through checkError.
 * Single-unit calls go through CommandApiImpl. Calls for many units add one request per unit to a
 * BatchBuilder and send it once through BatchApi. The replies of a batch come back as a list in
 * the same order as the requests, which is how results are matched to units.
 */
package com.jalberix.wialon.remote.commands

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.jalberix.wialon.data.UrlHelper
import com.jalberix.wialon.data.repository.command.CommandRemote
import com.jalberix.wialon.data.repository.command.CommandTemplateData
import com.jalberix.wialon.remote.api.BaseService
import com.jalberix.wialon.remote.api.ErrorParser
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.ResponseParser
import com.jalberix.wialon.remote.api.batch.BatchApi
import com.jalberix.wialon.remote.api.batch.BatchBuilder
import com.jalberix.wialon.remote.api.commands.CommandApiImpl
import com.jalberix.wialon.remote.api.parseError

/**
 * Commands of units: templates through core/get_hw_cmds {"unitId"}, running through unit/exec_cmd
 * (one batch for several units) and sending through unit/send_cmd.
 */
class CommandService(
    private val commandApi: CommandApiImpl,
    private val urlHelper: UrlHelper,
    private val batchApi: BatchApi
) : BaseService(), CommandRemote {

    override fun getCommandTemplates(unitId: Long, sid: String): List<CommandTemplateData> {
        val params = JsonObject().apply { addProperty("unitId", unitId) }
        // checkError unwraps the response before CommandTemplatesParser turns it into templates.
        return CommandTemplatesParser.parse(
            checkError(commandApi.getAvailableCommandTypes(urlHelper.getApiUrl(), params.toString(), sid))
        )
    }

    /**
     * Each unit gets {"itemId", "commandName", "linkType": "", "param", "timeout": 0, "flags": 0}.
     */
    override fun executeCommand(unitIds: LongArray, commandName: String, params: String, sid: String) {
        // With an empty unitIds the batch is still sent, holding no requests.
        val builder = BatchBuilder()
        unitIds.forEach { unitId ->
            builder.add("unit/exec_cmd", JsonObject().apply {
                addProperty("itemId", unitId)
                addProperty("commandName", commandName)
                // Every unit is sent an empty link type, unlike sendCommand, which passes the
                // caller's linkType.
                addProperty("linkType", "")
                addProperty("param", params)
                addProperty("timeout", 0)
                addProperty("flags", 0)
            }, ErrorParser(Gson()))
        }
        val batch = checkError(batchApi.batch(urlHelper.getApiUrl(), builder, sid))
        // Every per-unit reply, read by ErrorParser, also goes through checkError, in unit order,
        // after the batch as a whole has passed. A null list skips this step.
        batch.allResponse?.forEach { checkError(it) }
    }

    /**
     * One core/get_hw_cmds request per unit in one batch; each reply gives the command types the
     * unit offers, in the order of [unitIds].
     */
    override fun getAvailableVideoCommands(unitIds: LongArray, sid: String): List<List<String>> {
        val builder = BatchBuilder()
        unitIds.forEach { unitId ->
            builder.add("core/get_hw_cmds", JsonObject().apply { addProperty("unitId", unitId) }, CommandTypesParser())
        }
        val batch = checkError(batchApi.batch(urlHelper.getApiUrl(), builder, sid))
        @Suppress("UNCHECKED_CAST")
        return batch.allResponse?.map { (if (it.isSuccessful) it.result as List<String> else null) ?: emptyList() }
            ?: emptyList()
    }

    /**
     * Sends {"itemId", "commandName", "linkType", "param"} through unit/send_cmd.
     */
    override fun sendCommand(unitId: Long, commandName: String, linkType: String, params: String, sid: String) {
        val json = JsonObject().apply {
            addProperty("itemId", unitId)
            addProperty("commandName", commandName)
            addProperty("linkType", linkType)
            addProperty("param", params)
        }
        checkError(commandApi.sendCommand(urlHelper.getApiUrl(), json.toString(), sid))
    }

    /**
     * Reads the command types, the keys of a core/get_hw_cmds reply.
     */
    private class CommandTypesParser : ResponseParser<List<String>>() {
        override fun parse(je: JsonElement?): RemoteResponse<List<String>> {
            parseError(je)?.let { return RemoteResponse(it) }
            // The command types are the keys of the reply object, so {"a": ..., "b": ...} gives
            // ["a", "b"]. A null or non-object reply gives an empty list.
            return RemoteResponse(if (je != null && je.isJsonObject) je.asJsonObject.keySet().toList() else emptyList())
        }
    }
}
