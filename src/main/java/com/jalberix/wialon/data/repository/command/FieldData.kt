package com.jalberix.wialon.data.repository.command

/**
 * One input field of a command template.
 */
data class FieldData(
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
