/*
 * Holds one notification template whose id, name and text are fixed while the other fields can be
 * reassigned.
 */
package com.jalberix.wialon.domain.entities

class NotificationTemplate(
    val id: Long,
    val name: String?,
    val text: String?,
    var flags: Int,
    var items: List<Item>,
    var actions: String,
    var controlType: NotificationType?,
    var resourceId: Long,
    var controlParameters: String,
    var userMeasureSistem: Int = 1,
)
