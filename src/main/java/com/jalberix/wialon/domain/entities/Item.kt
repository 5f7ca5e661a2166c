package com.jalberix.wialon.domain.entities

/**
 * A unit or a unit group that a notification is bound to; a group lists its units.
 */
data class Item(
    val id: Long,
    val name: String,
    val iconUrl: String?,
    val isGroup: Boolean,
    val containedUnitIds: List<Long>? = null
)
