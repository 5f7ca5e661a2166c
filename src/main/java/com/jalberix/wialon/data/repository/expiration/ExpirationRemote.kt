/*
 * Fetches the account's expiration data for the given session id.
 */
package com.jalberix.wialon.data.repository.expiration

/**
 * The account's expiration state on the server.
 */
interface ExpirationRemote {
    fun getExpirationData(sid: String): ExpirationData
}
