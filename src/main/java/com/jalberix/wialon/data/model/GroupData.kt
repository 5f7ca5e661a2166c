package com.jalberix.wialon.data.model

/**
 * A unit group and the ids of its units.
 */
data class GroupData(
    val id: Long,
    val name: String,
    val iconUrl: String?,
    val unitIds: List<Long>
)
