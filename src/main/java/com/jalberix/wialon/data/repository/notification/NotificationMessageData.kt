package com.jalberix.wialon.data.repository.notification

/**
 * A notification message received for a unit; [serverHash] tells which server it came from.
 */
data class NotificationMessageData(
    val time: Long,
    val text: String?,
    val notificationName: String?,
    val unitId: Long?,
    val userId: Long,
    val latitude: Double?,
    val longitude: Double?,
    var serverHash: Int
)
