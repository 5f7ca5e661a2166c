package com.jalberix.wialon.remote.commands

/**
 * One field of a command template as core/get_hw_cmds describes it.
 */
data class Field(
    val label: String?,
    val type: String?,
    val title: String?,
    val defaultValue: String?,
    val validate: String?,
    val min: Double?,
    val max: Double?,
    val maxLength: Int?,
    val required: Boolean,
    val value: String?
)
