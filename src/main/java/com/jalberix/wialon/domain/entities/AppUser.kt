package com.jalberix.wialon.domain.entities

/**
 * The signed-in user with the settings of the current session.
 */
data class AppUser(
    val userId: Long,
    val name: String,
    val email: String?,
    val settings: Settings
)
