package com.jalberix.wialon.domain.interactor.localexpiration

/**
 * What is known about an expired local server licence for the session user; dates are in
 * milliseconds, null when unknown.
 */
data class LocalExpirationInfo(
    val userId: Long,
    val userName: String,
    val dateOfLocalExpiration: Long?,
    val dateOfLastLocalExpirationAlert: Long
)
