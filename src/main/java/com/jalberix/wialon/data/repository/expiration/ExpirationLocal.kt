/*
 * A get and set pair for the one cached ExpirationData value.
 */
package com.jalberix.wialon.data.repository.expiration

/**
 * The last expiration state read from the server, kept on the device.
 */
interface ExpirationLocal {
    fun getExpirationData(): ExpirationData
    fun setExpirationData(expirationData: ExpirationData)
}
