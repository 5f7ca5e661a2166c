/*
 * Defines the MVP contract for the settings screen as two nested interfaces: the presenter side
 * takes single setting changes, load and save calls, push-registration requests and navigation
 * actions, and the view side receives loaded settings and user data, notification toggles,
 * expiration and unread-message indicators, and requests to open dialogs. Being interfaces only,
 * they fix the method names both sides must agree on and hold no state or call order of their own.
 */
package com.jalberix.wialon.presentation.settings

import com.jalberix.wialon.domain.entities.AppUser
import com.jalberix.wialon.domain.entities.Settings
import com.jalberix.wialon.presentation.BaseMvpView
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

interface SettingsContract {
    interface ContractView : BaseMvpView {
        fun onSettingsLoaded(settings: Settings, isLocalVersionLowerThan2204: Boolean)
        fun enableNotifications()
        fun disableNotifications()
        fun hideExpirationAlert()
        fun showExpirationAlert(daysLeft: Int)
        fun showInfoMessagesButton()
        fun hideInfoMessagesButton()
        fun showDefaultLogoutBadgeText()
        fun showUnreadMessagesCount(unreadMessCount: Int)
        fun hideUnreadMessagesCount()
        fun onUserLoaded(settings: AppUser)
        fun showMapLayerDialog()
        fun showRingtonesDialog()
        fun requestAvoidDuplication()
        fun togglePushesSwitch(isEnable: Boolean)
        fun hideSettingsBadge()
    }

    /**
     * Through Mosby's MvpPresenter it also inherits attachView and detachView, so the view calls
     * above reach the screen only while it is attached.
     */
    interface Presenter : MvpPresenter<ContractView> {
        fun setCurrentMapLayer(currentMapLayer: Int)
        fun setDisplayNotifications(checked: Boolean)
        fun setUseGoogleTraffic(isEnable: Boolean)
        fun setUseName(isEnable: Boolean)
        fun setUseIcon(isEnable: Boolean)
        fun setShowZoomButtons(isEnable: Boolean)
        fun setShowGeofence(isEnable: Boolean)
        fun setClusteringEnable(isEnable: Boolean)
        fun setGeofenceInsteadAddressEnable(isEnable: Boolean)
        fun setBlockScreenSetting(settingId: Int)
        fun setRingtoneId(ringtoneId: Int)
        fun saveSettings()
        fun loadSettings()
        fun loadUser()
        fun onInfoMessagesClicked()
        fun openDocumentation()
        fun showFeedback()
        /**
         * The push methods from here down all take the same three strings: app name, app id and
         * device.
         */
        fun checkPushes(currentAppName: String, currentAppId: String, currentDevice: String)
        fun registerPushes(currentAppName: String, currentAppId: String, currentDevice: String)
        fun unregisterPushes(currentAppName: String, currentAppId: String, currentDevice: String)
        fun checkPushesForSwitchInit(currentAppName: String, currentAppId: String, currentDevice: String)
        fun updatePushes(currentAppName: String, currentAppId: String, currentDevice: String)
        fun checkAccountExpiration()
    }
}
