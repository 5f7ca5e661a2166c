/*
 * Turns a NotificationType into a localized string from resources, either a display name or a body
 * text. getNameForType covers most types, and some types share a string.
 * getTextForNotificationType covers only a few. Both functions throw IllegalArgumentException
 * naming type.type for any type they do not list, so a caller must pass only supported types or
 * catch the exception.
 */
package com.jalberix.wialon.presentation.notifications

import android.content.Context

import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.NotificationType

/**
 * IDLE maps to notification_idle while IDLING and DOWNTIME share notification_idle_1, so the two
 * kinds of idle show different names.
 */
fun getNameForType(context: Context, type: NotificationType): String {
    return when (type) {
        NotificationType.GEOFENCES -> context.getString(R.string.notification_geofences_name)
        NotificationType.MESSAGES_COUNTER -> context.getString(R.string.notification_messages_counter)
        NotificationType.IDLE -> context.getString(R.string.notification_idle)
        NotificationType.DRIVER -> context.getString(R.string.notification_driver)
        NotificationType.TRAILER -> context.getString(R.string.notification_trailer)
        NotificationType.TAG -> context.getString(R.string.notification_tag)
        NotificationType.TAG_ALARM -> context.getString(R.string.notification_tag_alarm)
        NotificationType.FUEL_FILLING -> context.getString(R.string.notification_fuel_filling)
        NotificationType.FUEL_THEFT -> context.getString(R.string.notification_fuel_theft)
        NotificationType.ROUTE_CONTROL -> context.getString(R.string.notification_route_control)
        NotificationType.INTERPOSITION -> context.getString(R.string.notification_interposition)
        NotificationType.ADDRESS -> context.getString(R.string.notification_address)
        // Both speed kinds share one name, so the list cannot tell them apart by name.
        NotificationType.SPEED, NotificationType.SPEED_GIS -> context.getString(R.string.notification_speed_name)
        NotificationType.SMS -> context.getString(R.string.notification_sms)
        NotificationType.DIGITAL_INPUT -> context.getString(R.string.notification_digital_input)
        NotificationType.SENSOR_VALUE -> context.getString(R.string.notification_sensor_value)
        NotificationType.OUTAGE -> context.getString(R.string.notification_outage)
        NotificationType.SERVICE_INTERVALS -> context.getString(R.string.notification_service_intervals)
        NotificationType.IDLING, NotificationType.DOWNTIME -> context.getString(R.string.notification_idle_1)
        NotificationType.PARAMETER_IN_MESSAGE -> context.getString(R.string.notification_param_in_msg_name)
        NotificationType.SOS -> context.getString(R.string.notification_alarm_name)
        else -> throw IllegalArgumentException("Type ${type.type} not supported")
    }
}

/**
 * Only SOS, GEOFENCES, the two speed kinds and PARAMETER_IN_MESSAGE have a body text; a type such
 * as IDLE, which is valid for getNameForType, throws here.
 */
fun getTextForNotificationType(context: Context, currentType: NotificationType): String {
    return when (currentType) {
        NotificationType.SOS -> context.getString(R.string.notification_alarm_text)
        NotificationType.GEOFENCES -> context.getString(R.string.notification_geofences_text)
        NotificationType.SPEED, NotificationType.SPEED_GIS -> context.getString(R.string.notification_speed_text)
        NotificationType.PARAMETER_IN_MESSAGE -> context.getString(R.string.notification_param_in_msg_text)
        else -> throw IllegalArgumentException("Type ${currentType.type} not supported")
    }
}
