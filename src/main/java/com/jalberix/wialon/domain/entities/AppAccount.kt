package com.jalberix.wialon.domain.entities

/**
 * An account signed in on the device, with its server address and token.
 */
data class AppAccount(
    val name: String,
    val type: String,
    val sdkUrl: String?,
    val token: String?
)
