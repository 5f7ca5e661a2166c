/*
 * Holds action type codes. The mapper compares against REGISTER_EVENT_FOR_UNIT's value to add or
 * remove that action.
 */
package com.jalberix.wialon.data.repository.notification

/**
 * Notification actions the app manages; [value] is the action type the server uses.
 */
enum class NotificationAction(val value: String) {
    REGISTER_EVENT_FOR_UNIT("event")
}
