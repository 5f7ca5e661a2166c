package com.jalberix.wialon.data.model

/**
 * A command available on a unit; [id] is 0 until it is stored.
 */
data class CommandData(
    val id: Long = 0,
    val name: String?,
    val commandType: String?,
    val params: String?,
    val accessLevel: Long,
    val connectionType: String?
)
