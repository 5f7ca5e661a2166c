/*
 * Turns the body of the account data reply into ExpirationData, returning a body error first if
 * there is one.
 */
package com.jalberix.wialon.remote.expiration

import com.google.gson.Gson
import com.jalberix.wialon.data.repository.expiration.ExpirationData
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.parseError
import com.jalberix.wialon.remote.parser.toJsonTree
import okhttp3.Response

/**
 * Reads core/get_account_data: {"daysLeft", "alertDays", "checkTime", "showMessage",
 * "showNotificationForVersionChange"}; a missing field reads as 0 or false.
 */
internal fun parseExpirationMessageResponse(response: Response): RemoteResponse<ExpirationData> {
    val json = response.body?.toJsonTree()
    parseError(json)?.let { return RemoteResponse(it) }
    // Gson fills the class straight from the tree once parseError has found no error; a missing
    // body makes fromJson return null.
    return RemoteResponse(Gson().fromJson(json, ExpirationData::class.java))
}
