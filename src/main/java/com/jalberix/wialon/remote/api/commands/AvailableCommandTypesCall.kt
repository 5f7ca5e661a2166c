/*
 * Fetches the command templates available for the request in paramsJson through the
 * core/get_hw_cmds service and returns them as a list of CommandTemplate. Invoking the object
 * makes the POST. A non-successful HTTP status is passed to throwNetworkException, and the
 * response then goes to parseAvailableCommands.
 */
package com.jalberix.wialon.remote.api.commands

import com.jalberix.wialon.remote.api.ApiClient
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.commands.CommandTemplate
import com.jalberix.wialon.remote.events.parseAvailableCommands

class AvailableCommandTypesCall(
    private val endpoint: String,
    private val api: CommandApiImpl,
    private val paramsJson: String,
    private val sid: String
) : Function0<RemoteResponse<List<CommandTemplate>>> {

    override fun invoke(): RemoteResponse<List<CommandTemplate>> {
        val url = endpoint + "/wialon/ajax.html"
        val apiClient = api.client

        val params = ApiClient.Params()
        params.put("svc", "core/get_hw_cmds")
        params.put("params", paramsJson)
        params.put("sid", sid)

        val response = apiClient.callPost(url, params)

        if (!response.isSuccessful) {
            api.throwNetworkException(response)
        }
        return parseAvailableCommands(response)
    }
}
