package com.jalberix.wialon.data.model

/**
 * A device account of the app with its server address and token.
 */
data class AppAccount(
    val name: String,
    val type: String,
    val sdkUrl: String?,
    val token: String?
)
