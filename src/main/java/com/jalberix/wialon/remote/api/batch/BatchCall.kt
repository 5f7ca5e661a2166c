/*
 * Sends every request queued in a BatchBuilder as one core/batch POST with the session id. It then
 * fills the builder's own batch from the JSON reply and returns that batch; if the reply holds an
 * error object, that error is returned instead.
 */
package com.jalberix.wialon.remote.api.batch

import com.jalberix.wialon.remote.api.ApiClient
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.parseError
import com.jalberix.wialon.remote.parser.toJsonTree

class BatchCall(
    private val endpoint: String,
    private val api: BatchApiImpl,
    private val batchBuilder: BatchBuilder,
    private val sid: String
) : Function0<RemoteResponse<Batch>> {

    override fun invoke(): RemoteResponse<Batch> {
        val url = endpoint + "/wialon/ajax.html"
        val apiClient = api.client

        val params = ApiClient.Params()
        params.put("svc", "core/batch")
        params.put("params", batchBuilder.build())
        params.put("sid", sid)

        val response = apiClient.callPost(url, params)
        // The body is read into a JSON tree before the status check and stays null when the
        // response has no body.
        val responseBody = response.body?.toJsonTree()

        if (!response.isSuccessful) {
            api.throwNetworkException(response)
        }

        val responseError = responseBody.parseError()
        if (responseError != null) {
            return RemoteResponse(responseError)
        }

        // The results are parsed into the batch object the builder holds, so the returned batch is
        // that same instance.
        batchBuilder.batch.parse(responseBody!!)
        return RemoteResponse(batchBuilder.batch)
    }
}
