/*
 * Callback interface with one method, which receives the whole parameter string each time.
 */
package com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit

/**
 * Receives the control parameters (a JSON string) chosen on a trigger type screen.
 */
interface TriggerParameterListnerer {
    fun parametersChanged(parameters: String)
}
