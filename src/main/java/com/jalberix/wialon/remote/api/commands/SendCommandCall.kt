/*
 * Posts a unit/send_cmd request with the caller's paramsJson and the session id, and reduces the
 * reply to a RemoteResponse<Unit> through ErrorParser. A non-successful HTTP status goes to
 * throwNetworkException first. Apart from the service name, the code matches ExecuteCommandCall.
 */
package com.jalberix.wialon.remote.api.commands

import com.google.gson.Gson
import com.jalberix.wialon.remote.api.ApiClient
import com.jalberix.wialon.remote.api.ErrorParser
import com.jalberix.wialon.remote.api.RemoteResponse

class SendCommandCall(
    private val endpoint: String,
    private val api: CommandApiImpl,
    private val paramsJson: String,
    private val sid: String
) : Function0<RemoteResponse<Unit>> {

    override fun invoke(): RemoteResponse<Unit> {
        val url = endpoint + "/wialon/ajax.html"
        val apiClient = api.client

        val params = ApiClient.Params()
        params.put("svc", "unit/send_cmd")
        params.put("params", paramsJson)
        params.put("sid", sid)

        val response = apiClient.callPost(url, params)

        if (!response.isSuccessful) {
            api.throwNetworkException(response)
        }

        return ErrorParser(Gson()).parse(response)
    }
}
