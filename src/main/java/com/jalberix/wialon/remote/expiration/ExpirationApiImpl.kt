/*
 * Wraps the account data request. It builds an ExpirationDataRequest from the endpoint, the params
 * and the session, and runs it inside withTry, which yields a RemoteResponse of ExpirationData.
 */
package com.jalberix.wialon.remote.expiration

import com.jalberix.wialon.data.repository.expiration.ExpirationData
import com.jalberix.wialon.remote.api.ApiClient
import com.jalberix.wialon.remote.api.BaseApi
import com.jalberix.wialon.remote.api.RemoteResponse

/**
 * The account data call (core/get_account_data).
 */
class ExpirationApiImpl(val client: ApiClient) : BaseApi() {

    fun getExpirationData(endpoint: String, paramsJson: String, sid: String): RemoteResponse<ExpirationData> =
        withTry { ExpirationDataRequest(endpoint, this, paramsJson, sid).invoke() }
}
