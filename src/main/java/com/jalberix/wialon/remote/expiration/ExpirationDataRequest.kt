package com.jalberix.wialon.remote.expiration

import com.jalberix.wialon.data.repository.expiration.ExpirationData
import com.jalberix.wialon.remote.api.ApiClient
import com.jalberix.wialon.remote.api.RemoteResponse

/**
 * Remote request that loads account expiration data through the "core/get_account_data" service.
 *
 * @param endpoint the base URL of the server
 * @param api the expiration API implementation used to make the request
 * @param paramsJson JSON string containing the request parameters
 * @param sid session identifier for the API call
 */
internal class ExpirationDataRequest(
    private val endpoint: String,
    private val api: ExpirationApiImpl,
    private val paramsJson: String,
    private val sid: String
) : Function0<RemoteResponse<ExpirationData>> {

    /**
     * Executes the expiration data request and returns the parsed response.
     *
     * @return a RemoteResponse containing the parsed expiration data; a network exception is thrown
     * when the HTTP call is not successful
     */
    override fun invoke(): RemoteResponse<ExpirationData> {
        // Requests go to the Wialon AJAX entry point; the service name, its JSON params and the
        // session id travel as form parameters of one POST.
        val url = "$endpoint/wialon/ajax.html"
        val params = ApiClient.Params().apply {
            put("svc", "core/get_account_data")
            put("params", paramsJson)
            put("sid", sid)
        }

        val response = api.client.callPost(url, params)
        // Only a successful HTTP status is parsed; any other status is turned into a thrown
        // network exception, so this never returns for a failed call.
        return if (response.isSuccessful) {
            parseExpirationMessageResponse(response)
        } else {
            api.throwNetworkException(response)
        }
    }
}
