/*
 * Asks the server for the account's expiration data and returns it once checkError has unwrapped
 * the response.
 */
package com.jalberix.wialon.remote.expiration

import com.google.gson.JsonObject
import com.jalberix.wialon.data.UrlHelper
import com.jalberix.wialon.data.repository.expiration.ExpirationData
import com.jalberix.wialon.data.repository.expiration.ExpirationRemote
import com.jalberix.wialon.remote.api.BaseService

/**
 * The account's expiration state, from core/get_account_data with {"type": 1}.
 */
class ExpirationService(
    private val expirationApi: ExpirationApiImpl,
    private val urlHelper: UrlHelper
) : BaseService(), ExpirationRemote {

    override fun getExpirationData(sid: String): ExpirationData {
        // The request always carries type 1; this service sends no other value.
        val params = JsonObject().apply { addProperty("type", 1) }
        // The api url is read from UrlHelper on every call.
        return checkError(expirationApi.getExpirationData(urlHelper.getApiUrl(), params.toString(), sid))
    }
}
