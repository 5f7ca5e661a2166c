/*
 * Drives the settings screen: it loads the user and settings when a view attaches, saves settings
 * on detach, writes each changed option through ApplyAppSettings, and manages the push switch and
 * the badges. Push state comes from CheckPushes. A failed check refreshes the device token through
 * Huawei or Firebase and then re-enters the same check method once, guarded by one retry flag per
 * path. The switch-init path only sets the switch, while checkPushes acts on the result by
 * registering or asking the view about duplication. Loading settings starts the message fetch,
 * which then starts the expiration check, and two flags decide together when the settings badge
 * may be hidden.
 */
package com.jalberix.wialon.presentation.settings

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.messaging.FirebaseMessaging
import com.jalberix.wialon.data.Features
import com.jalberix.wialon.domain.entities.AppUser
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.ApplyAppSettings
import com.jalberix.wialon.domain.interactor.CheckAccountExpiration
import com.jalberix.wialon.domain.interactor.GetIsNotificationEnabledByUser
import com.jalberix.wialon.domain.interactor.GetUser
import com.jalberix.wialon.domain.interactor.IsLocalVersionLowerThan2204
import com.jalberix.wialon.domain.interactor.LoadSettings
import com.jalberix.wialon.domain.interactor.SetIsNotificationEnabledByUser
import com.jalberix.wialon.domain.interactor.menu.GetNavigationMenuItems
import com.jalberix.wialon.domain.interactor.notifications.CheckPushes
import com.jalberix.wialon.domain.interactor.notifications.PushesCheckResult
import com.jalberix.wialon.domain.interactor.notifications.RegisterPushes
import com.jalberix.wialon.domain.interactor.notifications.UnregisterPushes
import com.jalberix.wialon.domain.interactor.notifications.UpdateFcmToken
import com.jalberix.wialon.domain.interactor.notifications.UpdateHuaweiPushToken
import com.jalberix.wialon.domain.interactor.notifications.UpdatePushes
import com.jalberix.wialon.domain.interactor.usermessages.GetUserMessages
import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.BaseMvpPresenter
import com.jalberix.wialon.presentation.IntentNavigator
import com.huawei.agconnect.config.AGConnectServicesConfig
import com.huawei.hms.aaid.HmsInstanceId
import com.huawei.hms.api.HuaweiApiAvailability
import com.huawei.hms.common.ApiException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingsPresenter @Inject constructor(
    private var context: Context,
    private var loadSettings: LoadSettings,
    private var loadUser: GetUser,
    private var checkAccountExpiration: CheckAccountExpiration,
    private var registerPushes: RegisterPushes,
    private val updatePushes: UpdatePushes,
    private var unregisterPushes: UnregisterPushes,
    private val updateFcmToken: UpdateFcmToken,
    private val updateHuaweiPushToken: UpdateHuaweiPushToken,
    private var checkPushes: CheckPushes,
    private var getUserMessages: GetUserMessages,
    private var saveSettings: ApplyAppSettings,
    private var intentNavigator: IntentNavigator,
    private var appNavigator: AppNavigator,
    private val getNavigationMenuItems: GetNavigationMenuItems,
    private var isNotificationEnabledByUser: GetIsNotificationEnabledByUser,
    private var setIsNotificationEnabledByUser: SetIsNotificationEnabledByUser,
    private var isLocalVersionLowerThan2204: IsLocalVersionLowerThan2204,
    subscriber: EventSubscriber,
) : BaseMvpPresenter<SettingsContract.ContractView>(subscriber), SettingsContract.Presenter {

    /**
     * Filled by loadUser and null until that succeeds, so showFeedback can pass a null name.
     */
    var user: AppUser? = null

    /**
     * The settings badge has two reasons to show, one flag per reason, and the code hides the
     * badge only when the other reason's flag is false.
     */
    private var shouldShowBadgeBecauseOfExpiration: Boolean = false
    private var shouldShowBadgeBecauseOfNewMessages: Boolean = false

    // Set while a token refresh triggered by a failed check is pending, so a refresh runs once.
    private var switchInitCheckRetried: Boolean = false
    /**
     * The same one-shot guard for the checkPushes path: the first failure sets it, and the next
     * outcome of that path, success or failure, clears it.
     */
    private var pushesCheckRetried: Boolean = false


    override fun detachView() {
        super.detachView()
        // Runs after super.detachView and does not touch the view, so settings are written each
        // time the screen detaches.
        saveSettings()
    }

    override fun showFeedback() {
        intentNavigator.showFeedback(user?.name)
    }

    override fun saveSettings() {
        // Runs ApplyAppSettings with no explicit arguments and ignores the outcome.
        saveSettings.params().execute { }
    }

    override fun attachView(view: SettingsContract.ContractView) {
        super.attachView(view)
        // The user and settings loads start here; the settings result then fetches messages, which
        // in turn runs the account expiration check.
        loadUser()
        loadSettings()
        // Message updates re-run the full fetch, while removals use a lighter path that only
        // updates counts and hide states and skips the expiration check.
        subscribe(Event.CMS_MESSAGES_UPDATED, { getUserMessages() })
        subscribe(Event.CMS_MESSAGES_REMOVED, { checkRemovedMessages() })
    }

    override fun checkPushesForSwitchInit(
        currentAppName: String,
        currentAppId: String,
        currentDevice: String
    ) {
        // With the feature off, the switch is disabled and no check or token refresh happens.
        if (!Features.isNotificationsAvailable()) {
            ifViewAttached { it.disableNotifications() }
            return
        }

        ifViewAttached { it.enableNotifications() }
        checkPushes.params(currentAppName, currentAppId, currentDevice).execute {
            it.either(
                {
                    // The first failure sets the flag and refreshes the token with forSwitchInit
                    // true, so the refresh comes back into this method; a failure on that recheck
                    // clears the flag and stops. Example: fail, refresh, fail ends with the flag
                    // false and no third check.
                    if (switchInitCheckRetried) {
                        switchInitCheckRetried = false
                    } else {
                        switchInitCheckRetried = true
                        updateToken(currentAppName, currentAppId, currentDevice, true)
                    }
                },
                {
                    // Any success resets the guard, so a later failure may retry once again.
                    switchInitCheckRetried = false
                    ifViewAttached { view ->
                        when (it) {
                            is PushesCheckResult.HaveValidSubscription -> {
                                if (Features.isNotificationsAvailable()) {
                                    view.togglePushesSwitch(true)
                                } else {
                                    view.togglePushesSwitch(false)
                                    setIsNotificationEnabledByUser.params(true).execute()
                                    unregisterPushes.params(currentAppName, currentAppId, currentDevice)
                                        .execute()
                                }
                            }

                            is PushesCheckResult.NoSubscription -> {
                                // The switch starts off; the stored opt-in read below may turn it
                                // back on through NotificationsEnabledCallback, which also runs
                                // checkPushes. A failed read leaves the switch off.
                                view.togglePushesSwitch(false)
                                isNotificationEnabledByUser.execute {
                                    it.either(
                                        { },
                                        NotificationsEnabledCallback(
                                            view,
                                            this@SettingsPresenter,
                                            currentAppName,
                                            currentAppId,
                                            currentDevice,
                                        )
                                    )
                                }
                            }

                            is PushesCheckResult.HaveSubscriptionWithAnotherToken -> {
                                // On this path a subscription held by another token only shows the
                                // switch as off; checkPushes is the path that asks the user about
                                // it.
                                view.togglePushesSwitch(false)
                            }
                        }
                    }
                })
        }
    }

    /**
     * A failed check refreshes the push token and then calls this method again. A second failure
     * in a row stops there.
     */
    override fun checkPushes(currentAppName: String, currentAppId: String, currentDevice: String) {
        checkPushes.params(currentAppName, currentAppId, currentDevice).execute {
            it.either(
                {
                    // Same pattern as in checkPushesForSwitchInit, but updateToken's default
                    // forSwitchInit of false makes the refresh come back here.
                    if (pushesCheckRetried) {
                        pushesCheckRetried = false
                    } else {
                        pushesCheckRetried = true
                        updateToken(currentAppName, currentAppId, currentDevice)
                    }
                },
                {
                    pushesCheckRetried = false
                    ifViewAttached { view ->
                        when (it) {
                            is PushesCheckResult.HaveValidSubscription -> {
                                // no-op
                            }

                            is PushesCheckResult.HaveSubscriptionWithAnotherToken -> {
                                // Another token already holds the subscription; the view is asked
                                // to resolve it, and nothing is registered here.
                                view.requestAvoidDuplication()
                            }

                            is PushesCheckResult.NoSubscription -> {
                                // No subscription yet, so the device registers with the same app
                                // name, id and device that were used for the check.
                                registerPushes(currentAppName, currentAppId, currentDevice)
                            }
                        }
                    }
                }
            )
        }
    }

    private suspend fun getHuaweiToken(
        currentAppName: String,
        currentAppId: String,
        currentDevice: String,
        forSwitchInit: Boolean,
    ) {
        // Token retrieval runs on the IO dispatcher, so the follow-up check in
        // updateHuaweiPushToken is also started from that context.
        withContext<Unit>(Dispatchers.IO) {
            try {
                val appId =
                    AGConnectServicesConfig.fromContext(context).getString("client/app_id")
                // request an HCM push token for this app id
                val token = HmsInstanceId.getInstance(context)
                    .getToken(appId, "HCM")
                Log.i("RootController", "get token")
                // An empty token or an ApiException ends here without a recheck, so the retry flag
                // set by the failed check stays set until the next outcome on that path.
                if (!TextUtils.isEmpty(token)) {
                    updateHuaweiPushToken(
                        token,
                        currentAppName,
                        currentAppId,
                        currentDevice,
                        forSwitchInit
                    )
                }
            } catch (ex: ApiException) {
                Log.e("RootController", "get token failed, $ex")
            }
        }
    }

    private fun updateToken(currentAppName: String, currentAppId: String, currentDevice: String, forSwitchInit: Boolean = false) {
        // Huawei is used only when HMS is available and Google Play services are not; every other
        // combination, including neither being available, goes through Firebase.
        val isHuaweiAvailable =
            HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context) == ConnectionResult.SUCCESS
        val isGoogleAvailable =
            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
        if (isHuaweiAvailable && !isGoogleAvailable) {
            // GlobalScope is not tied to this presenter, so the coroutine keeps running after the
            // view detaches.
            GlobalScope.launch {
                getHuaweiToken(currentAppName, currentAppId, currentDevice, forSwitchInit)
            }
        } else {
            // Only a success listener is attached, so a failed Firebase token request triggers no
            // recheck. A null token skips saving but still rechecks.
            FirebaseMessaging.getInstance().token
                .addOnSuccessListener { token ->
                    if (token != null) {
                        updateFcmToken.setToken(token)
                    }
                    if (forSwitchInit) {
                        checkPushesForSwitchInit(currentAppName, currentAppId, currentDevice)
                    } else {
                        checkPushes(currentAppName, currentAppId, currentDevice)
                    }
                }
        }
    }

    private fun updateHuaweiPushToken(
        token: String,
        currentAppName: String,
        currentAppId: String,
        currentDevice: String,
        forSwitchInit: Boolean,
    ) {
        // Stores the token, then re-enters whichever check method started the refresh, chosen by
        // forSwitchInit.
        updateHuaweiPushToken.setToken(token)
        if (forSwitchInit) {
            checkPushesForSwitchInit(currentAppName, currentAppId, currentDevice)
        } else {
            checkPushes(currentAppName, currentAppId, currentDevice)
        }
    }

    override fun updatePushes(currentAppName: String, currentAppId: String, currentDevice: String) {
        // Runs UpdatePushes and ignores the result.
        updatePushes.params(currentAppName, currentAppId, currentDevice).execute()
    }

    private fun checkRemovedMessages() {
        // Handles removal events: it updates the unread count and hide states but never sets the
        // new-messages flag to true and does not run the expiration check.
        getUserMessages.params(false).execute {
            it.either({ }, {
                if (it.isNotEmpty()) {
                    // Only messages whose isRead equals false count. Example: three messages, one
                    // of them unread, show a count of 1.
                    val notReadList = it.filter { it.isRead == false }
                    if (notReadList.isNotEmpty()) {
                        ifViewAttached { it.showUnreadMessagesCount(notReadList.size) }
                    } else {
                        ifViewAttached {
                            // The settings badge is hidden only if the expiration flag does not
                            // also need it.
                            shouldShowBadgeBecauseOfNewMessages = false
                            it.hideUnreadMessagesCount()
                            if (!shouldShowBadgeBecauseOfExpiration) {
                                it.hideSettingsBadge()
                            }
                        }
                    }
                } else {
                    // No messages remain, so the messages button is hidden entirely.
                    ifViewAttached {
                        shouldShowBadgeBecauseOfNewMessages = false
                        it.hideInfoMessagesButton()
                        if (!shouldShowBadgeBecauseOfExpiration) {
                            it.hideSettingsBadge()
                        }
                    }
                }
            })
        }
    }

    private fun getUserMessages() {
        getUserMessages.params(false).execute {
            // A failed fetch is ignored, and because checkAccountExpiration is called only on
            // success, the expiration check is skipped too.
            it.either({ }, { messages ->
                val notReadMessages = messages.filter { it.isRead == false }
                val notReadCount: Int = notReadMessages.size

                ifViewAttached { view ->
                    if (messages.isNotEmpty()) {
                        view.showInfoMessagesButton()
                        if (notReadCount > 0) {
                            view.showUnreadMessagesCount(notReadCount)
                            // This flag is what checkAccountExpiration consults before hiding the
                            // settings badge.
                            shouldShowBadgeBecauseOfNewMessages = true
                        } else {
                            shouldShowBadgeBecauseOfNewMessages = false
                            view.hideUnreadMessagesCount()
                            view.hideSettingsBadge()
                        }
                    } else {
                        // An empty list leaves shouldShowBadgeBecauseOfNewMessages unchanged.
                        view.hideInfoMessagesButton()
                    }
                }

                // Runs after the message flag is updated, so its hide decision sees the current
                // message state.
                checkAccountExpiration()
            })
        }
    }

    override fun checkAccountExpiration() {
        checkAccountExpiration.params(true).execute {
            it.either({ }, {
                ifViewAttached { view ->
                    if (it.shouldShowAlert) {
                        // The flag keeps message updates from hiding the badge while the alert
                        // shows the result's daysLeft.
                        shouldShowBadgeBecauseOfExpiration = true
                        view.showExpirationAlert(it.daysLeft)
                    } else {
                        shouldShowBadgeBecauseOfExpiration = false
                        view.hideExpirationAlert()
                        view.showDefaultLogoutBadgeText()
                        // The badge is hidden only if unread messages do not also need it.
                        if (!shouldShowBadgeBecauseOfNewMessages) {
                            view.hideSettingsBadge()
                        }
                    }
                }
            })
        }
    }

    override fun onInfoMessagesClicked() {
        appNavigator.showInfoMessages()
    }

    override fun loadSettings() {
        // A failed load is ignored, so messages and expiration are not fetched either.
        loadSettings.execute {
            it.either({ }, {
                ifViewAttached { view ->
                    view.onSettingsLoaded(it, isLocalVersionLowerThan2204.invoke())
                    getUserMessages()
                }
            })
        }
    }

    override fun setDisplayNotifications(checked: Boolean) {
        // Each setter from here on passes a single named field to ApplyAppSettings and ignores the
        // result; detach later runs the same use case with no arguments.
        saveSettings
            .params(isShowNotificationEventsInHistory = checked)
            .execute()
    }

    override fun setCurrentMapLayer(currentMapLayer: Int) {
        saveSettings
            .params(layer = currentMapLayer)
            .execute()
    }

    override fun loadUser() {
        loadUser.execute {
            it.either({ }, {
                // The user is stored before the view callback, so showFeedback has the name even
                // if no view is attached.
                user = it
                ifViewAttached { view -> view.onUserLoaded(it) }
            })
        }
    }

    override fun setRingtoneId(ringtoneId: Int) {
        saveSettings
            .params(ringtoneId = ringtoneId)
            .execute()
    }

    override fun setBlockScreenSetting(settingId: Int) {
        saveSettings
            .params(blockScreenMode = settingId)
            .execute()
    }

    override fun setUseIcon(isEnable: Boolean) {
        saveSettings
            .params(useIcon = isEnable)
            .execute()
    }

    override fun setUseName(isEnable: Boolean) {
        saveSettings
            .params(useName = isEnable)
            .execute()
    }

    override fun setShowGeofence(isEnable: Boolean) {
        saveSettings
            .params(geofences = isEnable)
            .execute()
    }

    override fun setClusteringEnable(isEnable: Boolean) {
        saveSettings
            .params(isClustering = isEnable)
            .execute()
    }

    override fun setGeofenceInsteadAddressEnable(isEnable: Boolean) {
        saveSettings
            .params(geofenceInsteadAddress = isEnable)
            .execute()
    }

    override fun setShowZoomButtons(isEnable: Boolean) {
        saveSettings
            .params(zoomButton = isEnable)
            .execute()
    }

    override fun setUseGoogleTraffic(isEnable: Boolean) {
        saveSettings
            .params(googleTraffic = isEnable)
            .execute()
    }

    override fun unregisterPushes(currentAppName: String, currentAppId: String, currentDevice: String) {
        // Records the opt-out before unregistering; neither use case takes a result callback.
        setIsNotificationEnabledByUser.params(false).execute()
        unregisterPushes.params(currentAppName, currentAppId, currentDevice)
            .execute()
    }

    override fun registerPushes(currentAppName: String, currentAppId: String, currentDevice: String) {
        // Runs RegisterPushes directly, without checking for an existing subscription first.
        registerPushes.params(currentAppName, currentAppId, currentDevice).execute()
    }

    override fun openDocumentation() {
        intentNavigator.openDocumentation()
    }
}
