/*
 * Drives the app's root screen: on attach it subscribes to app events, checks account expiration,
 * unread CMS messages and notifications, and loads session items and the bottom menu, turning the
 * results into badges, alerts and navigation on the view. Badge state lives in badgesToShow;
 * showBadge and hideBadge change it and updateBadges redraws all three badge groups from it, so
 * event handlers never touch badge views directly. Push setup starts at updateToken, which picks
 * the HMS or Firebase token source and in both cases ends in checkPushes, which registers a
 * subscription when none is found or the check fails. Rate and survey dialog clicks go to use
 * cases that store "later" dates or never-show flags, and most of them also post analytics events.
 * Event listening is restarted with one of two parameter values, chosen by detachView and the two
 * start methods.
 */
package com.jalberix.wialon.presentation.root

import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.jalberix.wialon.BuildConfig
import com.jalberix.wialon.data.Features
import com.jalberix.wialon.data.UrlSource
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent
import com.jalberix.wialon.domain.interactor.CheckAccountExpiration
import com.jalberix.wialon.domain.interactor.CheckRateMeDialog
import com.jalberix.wialon.domain.interactor.CheckSurveyDialog
import com.jalberix.wialon.domain.interactor.CheckWhatsNew
import com.jalberix.wialon.domain.interactor.GetLaterCount
import com.jalberix.wialon.domain.interactor.GetSurveyLaterCount
import com.jalberix.wialon.domain.interactor.IfDeviceRootedSendAnalyticsEvent
import com.jalberix.wialon.domain.interactor.IsFirstStart
import com.jalberix.wialon.domain.interactor.ListenEvents
import com.jalberix.wialon.domain.interactor.LoadSettings
import com.jalberix.wialon.domain.interactor.NotificationsTabEnabled
import com.jalberix.wialon.domain.interactor.SetDateOfAccountExpirationAlertShown
import com.jalberix.wialon.domain.interactor.SetIsFirstStart
import com.jalberix.wialon.domain.interactor.SetNeverShowRateDialog
import com.jalberix.wialon.domain.interactor.SetNeverShowSurveyDialog
import com.jalberix.wialon.domain.interactor.SetRateLaterDate
import com.jalberix.wialon.domain.interactor.SetSurveyLaterDate
import com.jalberix.wialon.domain.interactor.feedbackinfo.GetFeedbackInfo
import com.jalberix.wialon.domain.interactor.localexpiration.GetLocalExpirationInfo
import com.jalberix.wialon.domain.interactor.localexpiration.GetWialonLocalExpiredDate
import com.jalberix.wialon.domain.interactor.menu.GetNavigationMenuItems
import com.jalberix.wialon.domain.interactor.migration.MigrateSettingsIfNeeded
import com.jalberix.wialon.domain.interactor.monitoring.UpdateSessionItems
import com.jalberix.wialon.domain.interactor.notifications.CheckPushes
import com.jalberix.wialon.domain.interactor.notifications.GetUnreadNotifications
import com.jalberix.wialon.domain.interactor.notifications.PushesCheckResult
import com.jalberix.wialon.domain.interactor.notifications.RegisterPushes
import com.jalberix.wialon.domain.interactor.notifications.UpdateFcmToken
import com.jalberix.wialon.domain.interactor.notifications.UpdateHuaweiPushToken
import com.jalberix.wialon.domain.interactor.notifications.UpdatePushes
import com.jalberix.wialon.domain.interactor.usermessages.GetUserMessages
import com.jalberix.wialon.domain.interactor.usermessages.SetMessageRead
import com.jalberix.wialon.firebase.FirestoreLogger
import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.BaseMvpPresenter
import com.jalberix.wialon.presentation.IntentNavigator
import com.jalberix.wialon.presentation.mapper.toModel
import com.huawei.agconnect.config.AGConnectServicesConfig
import com.huawei.hms.aaid.HmsInstanceId
import com.huawei.hms.api.HuaweiApiAvailability
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every collaborator is constructor-injected; appNavigator is internal rather than private so
 * ExpirationDateResultCallback can navigate with it.
 */
class RootPresenter @Inject constructor(private val context: Context,
                                        private val listenEvents: ListenEvents,
                                        private val isFirstStart: IsFirstStart,
                                        private val checkWhatsNew: CheckWhatsNew,
                                        private val checkRateMeDialog: CheckRateMeDialog,
                                        private val checkSurveyDialog: CheckSurveyDialog,
                                        private val setRateLaterDate: SetRateLaterDate,
                                        private val setAccountExpirationAlertShownDate: SetDateOfAccountExpirationAlertShown,
                                        private val setSurveyLaterDate: SetSurveyLaterDate,
                                        private val setNeverShowRateDialog: SetNeverShowRateDialog,
                                        private val setNeverShowSurveyDialog: SetNeverShowSurveyDialog,
                                        private val getFeedbackInfo: GetFeedbackInfo,
                                        private val getLaterCount: GetLaterCount,
                                        private val getSurveyLaterCount: GetSurveyLaterCount,
                                        private val setIsFirstStart: SetIsFirstStart,
                                        subscriber: EventSubscriber,
                                        private val checkAccountExpiration: CheckAccountExpiration,
                                        private val loadSettings: LoadSettings,
                                        private val getUserMessages: GetUserMessages,
                                        internal val appNavigator: AppNavigator,
                                        private val intentNavigator: IntentNavigator,
                                        private val setMessageRead: SetMessageRead,
                                        private val checkPushes: CheckPushes,
                                        private val registerPushes: RegisterPushes,
                                        private val updatePushes: UpdatePushes,
                                        private val updateFcmToken: UpdateFcmToken,
                                        private val updateHuaweiPushToken: UpdateHuaweiPushToken,
                                        private val getWialonLocalExpiredDate: GetWialonLocalExpiredDate,
                                        private val getUnreadNotifications: GetUnreadNotifications,
                                        private val migrateSettingsIfNeeded: MigrateSettingsIfNeeded,
                                        private val getLocalExpirationInfo: GetLocalExpirationInfo,
                                        private val analyticsPostEvent: AnalyticsPostEvent,
                                        private val ifDeviceRootedSendAnalyticsEvent: IfDeviceRootedSendAnalyticsEvent,
                                        private val getNavigationMenuItems: GetNavigationMenuItems,
                                        private var updateSessionItems: UpdateSessionItems,
                                        private val notificationsTabEnabled: NotificationsTabEnabled)
    : BaseMvpPresenter<RootContract.ContractView>(subscriber), RootContract.Presenter {

    // After the base detach, listenEvents is restarted with the same parameters as
    // startBackgroundAvailableEventsUpdate, so a detach leaves listening in that mode rather than
    // the 10000L one.
    override fun detachView() {
        super.detachView()
        listenEvents.params(true, 240000L).execute()
    }

    // Posts a Rate/Like/no analytics event with an empty result handler, then asks the view for
    // the feedback dialog; the never-show flag is set only later, in onNeedsWorkSubmitted.
    override fun onNeedsWorkClicked() {
        analyticsPostEvent.params(AnalyticsEvent(
                "Rate",
                "Like",
                "no"
        )
        ).execute {
        }
        ifViewAttached {
            it.showFeedbackDialog()
        }
    }

    // Stores the "later" date and then runs GetLaterCount; a failure in either makes error() throw
    // an IllegalStateException inside its result handler, and a successful count is not used here.
    override fun onRateLaterClicked() {
        setRateLaterDate.execute {
            it.either({ error("SetRateLaterDate failed") }, {})
        }
        getLaterCount.execute {
            it.either({ error("GetLaterCount failed") }, {})
        }
    }

    // Mirrors onNeedsWorkClicked with a "yes" label, shows the system rating dialog and sets the
    // never-show flag; onNoThanksClicked and onNeedsWorkSubmitted set the same flag.
    override fun onRateClicked() {
        analyticsPostEvent.params(AnalyticsEvent(
                "Rate",
                "Like",
                "yes"
        )
        ).execute {
        }
        ifViewAttached {
            it.showSystemRateDialog()
        }
        setNeverShowRateDialog.execute {}
    }

    override fun onNoThanksClicked() {
        setNeverShowRateDialog.execute {}
    }

    // GetFeedbackInfo runs only when at least one FirebaseApp is initialised; the never-show flag
    // is set either way.
    override fun onNeedsWorkSubmitted(text: String) {
        if (FirebaseApp.getApps(context).isNotEmpty()) {
            getFeedbackInfo.execute {
            }
        }
        setNeverShowRateDialog.execute {}
    }

    // Computed in attachView and consumed in onViewAttached, which clears it after showing What's
    // New once; attachView must run before onViewAttached for the screen to appear.
    private var shouldShowWhatNew = false

    override fun attachView(view: RootContract.ContractView) {
        super.attachView(view)
        // Settings migration is skipped only when the build's application id equals this one
        // client id.
        if (BuildConfig.APPLICATION_ID != "com.jalberix.wialon_client_new") {
            migrateSettingsIfNeeded.execute {}
        }
        shouldShowWhatNew = checkWhatsNew.shouldShowWhatsNew()

        subscribe(Event.ALL_NOTIFICATIONS_READ) {
            ifViewAttached { hideBadge(BadgeType.NOTIFICATIONS) }
        }
        subscribe(Event.NEW_NOTIFICATION_MESSAGE_RECEIVED) {
            ifViewAttached { showBadge(BadgeType.NOTIFICATIONS) }
        }
        subscribe(Event.REPORT_READY) {
            ifViewAttached { showBadge(BadgeType.REPORTS) }
        }
        subscribe(Event.REPORT_SHOWN) {
            ifViewAttached { hideBadge(BadgeType.REPORTS) }
        }
        subscribe(Event.CMS_MESSAGES_UPDATED) {
            checkMessages()
        }
        subscribe(Event.CMS_MESSAGES_REMOVED) {
            checkRemovedMessages()
        }
        // Clearing wasMessageShown before checkMessages lets the new-message alert appear again;
        // the plain CMS_MESSAGES_UPDATED path only refreshes the badge once an alert has been
        // shown.
        subscribe(Event.CMS_MESSAGES_UPDATED_FROM_AVL_EVENTS) {
            wasMessageShown = false
            checkMessages()
        }
        subscribe(Event.HIDE_ACCOUNT_EXPIRATION_BADGE) {
            ifViewAttached { hideBadge(BadgeType.EXPIRATION) }
        }
        subscribe(Event.SHOW_ACCOUNT_EXPIRATION_BADGE) {
            // The loaded settings are not read: on success ExpirationBadgeSettingsCallback only
            // adds the EXPIRATION badge, and a failure is ignored.
            loadSettings.execute {
                it.either({}, ExpirationBadgeSettingsCallback(this))
            }
        }
        subscribe(Event.SESSION_EXPIRED) {
            ifViewAttached { appNavigator.goToAccountsListActiveLogin() }
        }

        subscribe(Event.MENU_UPDATED) {
            ifViewAttached { getBottomMenus() }
        }

        // The result carries two independent flags: shouldShowAlert adds the EXPIRATION badge and
        // shouldShowPopupAlert opens the popup with daysLeft, so both, one or neither may happen,
        // and both steps sit inside ifViewAttached.
        checkAccountExpiration.params(true).execute {
            it.either({ error("CheckAccountExpiration failed") },
                    {
                        ifViewAttached { view ->
                            if (it.shouldShowAlert) {
                                showBadge(BadgeType.EXPIRATION)
                            }
                            if (it.shouldShowPopupAlert) {
                                view.showAccountExpirationAlert(it.daysLeft)
                            }
                        }
                    })
        }
        // Build.MODEL is passed to the rooted-device check, whose result handler is empty.
        ifDeviceRootedSendAnalyticsEvent.params(Build.MODEL).execute {
        }
        // The initial message, notification and session-item loads run on every attach, after the
        // event subscriptions are registered.
        checkMessages()
        checkUnreadNotifications()
        loadUnits()
    }

    // Starts at Long.MAX_VALUE so that, until onViewAttached stores a real time, currentTimeMillis
    // minus it is negative and onAnyTabClicked never shows the rate dialog.
    var viewAttachedTimeStamp = Long.MAX_VALUE

    override fun onViewAttached() {
        viewAttachedTimeStamp = System.currentTimeMillis()
        if (shouldShowWhatNew) {
            appNavigator.showWhatsNew()
            shouldShowWhatNew = false
        }
        // getBottomMenus runs on every attach and again on MENU_UPDATED; its success path ends in
        // checkNotificationsDialog.
        getBottomMenus()
    }

    // Marks the message read and only on success opens the info messages screen; onShowAllClicked
    // does the same.
    override fun onAlertMessageOkClicked(messageId: Long) {
        setMessageRead.params(messageId).execute {
            it.either({ error("SetMessageRead failed") },
                    {
                        ifViewAttached { appNavigator.showInfoMessages() }
                    }
            )
        }
    }

    override fun onAccountExpirationAlertMessageOkClicked() {
        // Runs with no result handler, so its outcome is not observed here.
        setAccountExpirationAlertShownDate.execute()
    }

    override fun showLocalExpiredAlert(message: String) {
        getLocalExpirationInfo.execute {
            it.either({ error("getLocalExpirationInfo") },
                    {
                        if (FirebaseApp.getApps(context).isNotEmpty()) {
                            FirestoreLogger.createCollection(
                                    UrlSource.mainApiUrl.replace("http://", "").replace("https://", ""),
                                    it,
                                    UrlSource.ajaxVersion,
                                    UrlSource.localVersion,
                                    true
                            )
                        }
                    })
        }
        analyticsPostEvent.params(AnalyticsEvent(
                "Local_alert",
                "server_name",
                UrlSource.mainApiUrl
        )
        ).execute {
        }
        appNavigator.showLocalExpiredAlert(message)
    }

    // Example: view attached at time T and tab clicked at T + 12000 ms gives 12000 > 10000, so the
    // rate dialog shows if checkRateMeDialog allows it; at T + 8000 it does not.
    override fun onAnyTabClicked() {
        if (checkRateMeDialog.shouldShowRateMeDialog() && System.currentTimeMillis() - viewAttachedTimeStamp > RATE_DIALOG_WAIT_TIME_MILLIS) {
            ifViewAttached { it.showRateMeDialog() }
        } else {
            // The survey dialog is disabled; these lookups have no effect.
            Locale.getDefault().language
            FirebaseApp.getApps(context).isEmpty()
        }
    }

    companion object {
        /**
         * Milliseconds the view must have been attached before a tab click may bring up the rate
         * dialog; the Int is widened when compared with the Long difference.
         */
        const val RATE_DIALOG_WAIT_TIME_MILLIS = 10000
    }

    private fun showSurveyDialogOnView(view: RootContract.ContractView) {
        view.showSurveyDialog()
    }

    // Opens the survey URL, sets the never-show survey flag and posts a Survey1 "yes" event;
    // onSurveyNoClicked does the same without opening a URL.
    override fun onSurveyOkClicked(url: String) {
        intentNavigator.openUrl(url)
        setNeverShowSurveyDialog.execute {}
        analyticsPostEvent.params(AnalyticsEvent(
                "Survey1",
                "take_a_survey",
                "yes"
        )
        ).execute {

        }
    }


    override fun onSurveyLaterClicked() {

        // Same pattern as onRateLaterClicked: store the survey later date, then fetch the survey
        // later count, each throwing via error() on failure.
        setSurveyLaterDate.execute {
            it.either({ error("SetSurveyPositiveLaterDate failed") },
                    {
                    })
        }
        getSurveyLaterCount.execute {
            it.either({ error("GetLaterCount failed") }, {})
        }

    }

    override fun onSurveyNoClicked() {
        setNeverShowSurveyDialog.execute {}
        analyticsPostEvent.params(AnalyticsEvent(
                "Survey1",
                "take_a_survey",
                "no"
        )
        ).execute {

        }
    }



    // Set once a new-message alert has been shown, and only inside ifViewAttached, so later
    // checkMessages runs only update the badge; only the CMS_MESSAGES_UPDATED_FROM_AVL_EVENTS
    // handler resets it.
    private var wasMessageShown = false

    // Stores itself in onSessionRestored before updating session items, so a later call of that
    // hook repeats the whole load.
    private fun loadUnits() {
        onSessionRestored = { loadUnits() }
        updateSessionItems.execute {}
    }

    // An item that is not both visible and available clears its Features flag, and one that is
    // both sets it; only the second group goes to the view. Example: id 3 with isAvailable true
    // and isVisible false sets isNotificationsTabEnabledLocal to false and is not shown, while ids
    // other than 2, 3 and 4 touch no flag.
    private fun getBottomMenus() {
        getNavigationMenuItems.execute {
            it.either({ error("GetBottomMenuItems failed") }, {
                ifViewAttached { view ->
                    for (menuItem in it.toModel().filter {
                        !it.isAvailable || it.isAvailable && !it.isVisible
                    }) {
                        when (menuItem.id) {
                            2 -> Features.isShowReportsLocal = false
                            3 -> Features.isNotificationsTabEnabledLocal = false
                            4 -> Features.isShowGeoFencesEditorLocal = false
                        }
                    }
                    val visibleMenus = it.toModel().filter {
                        it.isVisible && it.isAvailable
                    }
                    for (menu in visibleMenus) {
                        when (menu.id) {
                            2 -> Features.isShowReportsLocal = true
                            3 -> Features.isNotificationsTabEnabledLocal = true
                            4 -> Features.isShowGeoFencesEditorLocal = true
                        }
                    }

                    view.setMenu(visibleMenus)

                }
                // Runs after the flags above are set, on every successful load, even when no view
                // is attached.
                checkNotificationsDialog()
            })
        }


    }

    // On a first start with notifications available, the view is asked to enable them;
    // setIsFirstStart then runs after any successful read, true or false, while a failed read
    // changes nothing.
    private fun checkNotificationsDialog() {
        isFirstStart.execute {
            it.either({}) {
                if (it && Features.isNotificationsAvailable()) {
                    ifViewAttached {
                        it.requestEnablingNotification()
                    }
                }
                setIsFirstStart.execute { }
            }
        }
    }

    override fun onReportsTabClicked() {
        // Only removes the REPORTS entry; the badge comes back on the next REPORT_READY event.
        hideBadge(BadgeType.REPORTS)
    }

    override fun onShowAllClicked(messageId: Long) {
        setMessageRead.params(messageId).execute {
            it.either({ error("SetMessageRead failed") },
                    {
                        ifViewAttached { appNavigator.showInfoMessages() }
                    }
            )
        }
    }

    private fun checkRemovedMessages() {
        // Unlike checkMessages, this path only ever hides the CMS badge; it never shows the badge
        // or an alert.
        getUserMessages.params(false).execute {
            it.either({ error("GetUserMessages failed") }, {
                // The badge is hidden only when no message has isRead equal to false, that is,
                // when no unread message remains.
                if (it.filter { it.isRead == false }.isEmpty()) {
                    ifViewAttached { hideBadge(BadgeType.CMS_MESSAGES) }
                }
            })
        }
    }

    override fun checkPushes(currentAppName: String, currentAppId: String, currentDevice: String) {
        // A failed check or NoSubscription registers pushes, and a subscription with another token
        // asks the view to resolve the duplicate. The failure branch registers even without a
        // view, while the success branch acts only inside ifViewAttached.
        checkPushes.params(currentAppName, currentAppId, currentDevice).execute {
            it.either({
                registerPushes(currentAppName, currentAppId, currentDevice)
            }, {
                ifViewAttached { view ->
                    when (it) {
                        is PushesCheckResult.HaveValidSubscription -> {
                            // nothing to do
                        }
                        is PushesCheckResult.HaveSubscriptionWithAnotherToken -> {
                            view.requestAvoidDuplication()
                        }
                        is PushesCheckResult.NoSubscription -> {
                            registerPushes(currentAppName, currentAppId, currentDevice)
                        }
                    }
                }
            })
        }
    }

    // Reads the app id from the AGConnect config and requests an HCM token on the IO dispatcher;
    // an empty or null token is dropped, and an ApiException is logged and swallowed so the
    // coroutine ends without rethrowing.
    private suspend fun getHuaweiToken(currentAppName: String, currentAppId: String, currentDevice: String) {
        withContext<Unit>(Dispatchers.IO) {
            try {
                val config = AGConnectServicesConfig.fromContext(context)
                val appId = config.getString("client/app_id")
                val pushToken = HmsInstanceId.getInstance(context).getToken(appId, "HCM")

                android.util.Log.i("RootController", "get token: received")
                if (!TextUtils.isEmpty(pushToken)) {
                    updateHuaweiPushToken(pushToken, currentAppName, currentAppId, currentDevice)
                }
            } catch (e: com.huawei.hms.common.ApiException) {
                android.util.Log.e("RootController", "get token failed, $e")
            }
        }
    }


    // Both branches end in checkPushes: the HMS path through updateHuaweiPushToken from a
    // coroutine, and the Firebase path from the token listener, which ignores a null token.
    internal fun updateToken(currentAppName: String, currentAppId: String, currentDevice: String) {
        // Huawei push is used only when HMS is available and Google Play services are not
        val HMSAvailable = (HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context) == com.huawei.hms.api.ConnectionResult.SUCCESS).run {
            this
        }
        val GMSAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
        if (HMSAvailable && !GMSAvailable) {
            // GlobalScope ties the coroutine to no presenter or view lifetime, so it can complete
            // after detach.
            GlobalScope.launch {
                getHuaweiToken(currentAppName, currentAppId, currentDevice)
            }
        } else {
            FirebaseMessaging.getInstance().token
                    .addOnSuccessListener(object : OnSuccessListener<String> {
                        override fun onSuccess(token: String?) {
                            if (token != null) {
                                updateFcmToken.setToken(token)
                                checkPushes(currentAppName, currentAppId, currentDevice)
                            }
                        }

                    })
        }
    }

    // Stores the HMS token before running checkPushes, as updateFcmToken.setToken does in the
    // Firebase branch of updateToken.
    override fun updateHuaweiPushToken(token: String?, currentAppName: String, currentAppId: String, currentDevice: String) {
        updateHuaweiPushToken.setToken(token)
        checkPushes(currentAppName, currentAppId, currentDevice)
    }

    override fun registerPushes(currentAppName: String, currentAppId: String, currentDevice: String) {
        // Runs with no result handler; checkPushes calls this on a failed check or when no
        // subscription exists.
        registerPushes.params(currentAppName, currentAppId, currentDevice).execute()
    }

    override fun updatePushes(currentAppName: String, currentAppId: String, currentDevice: String) {
        updatePushes.params(currentAppName, currentAppId, currentDevice).execute()
    }

    private fun checkUnreadNotifications() {
        // Shows the NOTIFICATIONS badge when the lookup returns any item; an empty list or a
        // failure leaves the badge as it is and never hides it.
        getUnreadNotifications.params(1).execute {
            it.either({
            }, {
                if (it.isNotEmpty()) {
                    ifViewAttached { showBadge(BadgeType.NOTIFICATIONS) }
                }
            })
        }
    }

    private fun checkMessages() {
        // Example: three unread messages with wasMessageShown false show the badge and the
        // multiple-messages alert for the first of them, then set the flag; one unread message
        // uses the single alert instead; none hides the CMS badge.
        getUserMessages.params(false).execute {
            it.either({ error("GetUserMessages failed") }, {
                // A null isRead counts as read here. checkRemovedMessages uses the same test,
                // == false.
                val unreadMessages = it.filter { it.isRead == false }
                if (unreadMessages.isNotEmpty()) {
                    ifViewAttached {
                        showBadge(BadgeType.CMS_MESSAGES)
                        if (!wasMessageShown) {
                            if (unreadMessages.size == 1) {
                                it.showSingleNewMessageAlert(unreadMessages.first())
                            } else {
                                it.showMultipleNewMessagesAlert(unreadMessages.first())
                            }
                            wasMessageShown = true
                        }
                    }
                } else {
                    ifViewAttached { hideBadge(BadgeType.CMS_MESSAGES) }
                }
            })
        }
    }

    // Badge types currently wanted; as a set, showing the same type twice keeps one entry, and a
    // single hide removes it.
    private val badgesToShow = mutableSetOf<BadgeType>()

    internal fun showBadge(badgeType: BadgeType) {
        badgesToShow.add(badgeType)
        updateBadges()
    }

    private fun hideBadge(badgeType: BadgeType) {
        badgesToShow.remove(badgeType)
        updateBadges()
    }

    // Recomputes every badge from the set and Features on each call. CMS_MESSAGES and EXPIRATION
    // share the settings badge, so hiding EXPIRATION while CMS_MESSAGES remains keeps it visible.
    // A NOTIFICATIONS or REPORTS entry stays in the set while its feature is off and appears on a
    // later update once Features allows it.
    private fun updateBadges() {
        val hasCmsMessages = badgesToShow.contains(BadgeType.CMS_MESSAGES)
        val hasExpiration = badgesToShow.contains(BadgeType.EXPIRATION)
        val hasNotifications = Features.isNotificationsAvailable() && badgesToShow.contains(BadgeType.NOTIFICATIONS)
        val hasReports = badgesToShow.contains(BadgeType.REPORTS) && Features.isShowReports()
        ifViewAttached { rootView ->
            if (hasCmsMessages || hasExpiration) {
                rootView.showSettingsBadge()
            } else {
                rootView.hideSettingsBadge()
            }
            if (hasNotifications) {
                rootView.showNotificationsBadge()
            } else {
                rootView.hideNotificationsBadge()
            }
            if (hasReports) {
                rootView.showReportsBadge()
            } else {
                rootView.hideReportsBadge()
            }
        }
    }

    override fun startBackgroundAvailableEventsUpdate() {
        listenEvents.params(true, 240000L).execute()
    }

    // The two start modes differ only in the second argument, 10000L here against 240000L in the
    // background mode that detachView also uses.
    override fun startRegularAvailableEventsUpdate() {
        listenEvents.params(true, 10000L).execute()
    }
}
