/*
 * Posts a unit/exec_cmd request with the caller's paramsJson and the session id. The reply carries
 * no payload, so only error parsing applies: after a non-successful HTTP status has been handed to
 * throwNetworkException, ErrorParser turns the response into a RemoteResponse<Unit>.
 */
package com.jalberix.wialon.remote.api.commands

import com.google.gson.Gson
import com.jalberix.wialon.remote.api.ApiClient
import com.jalberix.wialon.remote.api.ErrorParser
import com.jalberix.wialon.remote.api.RemoteResponse

class ExecuteCommandCall(
    private val endpoint: String,
    private val api: CommandApiImpl,
    private val paramsJson: String,
    private val sid: String
) : Function0<RemoteResponse<Unit>> {

    override fun invoke(): RemoteResponse<Unit> {
        val url = endpoint + "/wialon/ajax.html"
        val apiClient = api.client

        val params = ApiClient.Params()
        params.put("svc", "unit/exec_cmd")
        params.put("params", paramsJson)
        params.put("sid", sid)

        val response = apiClient.callPost(url, params)

        if (!response.isSuccessful) {
            api.throwNetworkException(response)
        }

        return ErrorParser(Gson()).parse(response)
    }
}
