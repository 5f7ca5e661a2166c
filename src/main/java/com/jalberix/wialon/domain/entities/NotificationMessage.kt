/*
 * Holds a received notification; isSelected and formattedTime are declared in the body, so equals,
 * hashCode and copy ignore them, and a copy starts unselected with no formatted time.
 */
package com.jalberix.wialon.domain.entities

/**
 * A received notification: when ([time], seconds), what it says, where it happened and for which
 * unit. [serverHash] tells which server it came from. [isSelected] and [formattedTime] belong to
 * the list that shows it.
 */
data class NotificationMessage(
    val time: Long,
    val text: String?,
    val notificationName: String?,
    val userId: Long,
    val latitude: Double?,
    val longitude: Double?,
    val serverHash: Int,
    val unit: Item? = null,
    val userName: String? = null
) {
    var isSelected: Boolean = false
    var formattedTime: String? = null
}
