package com.jalberix.wialon.data.repository.notification

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * A notification template of a resource; [controlType] names the trigger and [controlParameters]
 * holds its settings, [actions] the server's action array.
 */
data class NotificationData(
    val id: Long,
    val name: String?,
    val text: String?,
    val resourceId: Long,
    val flags: Int,
    var actions: JsonArray,
    val controlType: String?,
    val minDurationPreviousState: Long,
    val timeOfAlarm: Long,
    val maxAlarmCount: Int,
    val maxTimeBetween: Long,
    val activationTime: Long,
    val deactivationTime: Long,
    val alarmCount: Int,
    val minDurationAlertState: Long,
    val periodOfControl: Long,
    val itemsIds: List<Long>,
    val timezone: Int,
    val controlParameters: JsonObject,
    val language: String?
)
