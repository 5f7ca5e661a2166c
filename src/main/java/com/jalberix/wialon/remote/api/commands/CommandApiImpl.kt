/*
 * Each method builds one call object from the endpoint, this API and the session id, then runs it
 * inside withTry. An EnterpriseException becomes an Error with its code, and any other exception
 * becomes an Error with code 0.
 */
package com.jalberix.wialon.remote.api.commands

import com.jalberix.wialon.remote.api.ApiClient
import com.jalberix.wialon.remote.api.BaseApi
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.commands.CommandTemplate

/**
 * Command calls: the templates a unit offers, and running or sending a command.
 */
class CommandApiImpl(val client: ApiClient) : BaseApi() {

    /**
     * The templates come back as a list, while executing or sending yields only Unit or an error.
     */
    fun getAvailableCommandTypes(endpoint: String, paramsJson: String, sid: String): RemoteResponse<List<CommandTemplate>> =
        withTry { AvailableCommandTypesCall(endpoint, this, paramsJson, sid).invoke() }

    fun executeCommand(endpoint: String, paramsJson: String, sid: String): RemoteResponse<Unit> =
        withTry { ExecuteCommandCall(endpoint, this, paramsJson, sid).invoke() }

    fun sendCommand(endpoint: String, paramsJson: String, sid: String): RemoteResponse<Unit> =
        withTry { SendCommandCall(endpoint, this, paramsJson, sid).invoke() }
}
