/*
 * Receives the stored user opt-in flag and sets the push switch to match, running the presenter's
 * push check only when notifications are available.
 */
package com.jalberix.wialon.presentation.settings

import com.jalberix.wialon.data.Features

internal class NotificationsEnabledCallback(
    private val view: SettingsContract.ContractView,
    private val presenter: SettingsPresenter,
    private val currentAppName: String,
    private val currentAppId: String,
    private val currentDevice: String,
) : (Boolean) -> Unit {
    override fun invoke(isEnabled: Boolean) {
        if (Features.isNotificationsAvailable() && isEnabled) {
            view.togglePushesSwitch(true)
            // checkPushes registers the device when no subscription is found.
            presenter.checkPushes(currentAppName, currentAppId, currentDevice)
        } else {
            view.togglePushesSwitch(false)
        }
    }
}
