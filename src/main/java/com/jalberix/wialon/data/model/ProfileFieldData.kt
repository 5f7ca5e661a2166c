package com.jalberix.wialon.data.model

/**
 * One profile field of a unit.
 */
data class ProfileFieldData(
    val id: Int,
    val unitId: Long,
    val name: String?,
    val value: String?
)
