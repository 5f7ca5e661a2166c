/*
 * Declares the settings store that the repositories read and write: app identity and version data,
 * push tokens, dialog and rating flags, and values keyed per user or per server.
 * AnalyticsDataRepository uses lastPostLoginDate and the units monitoring flag, while
 * AppSettingsDataRepository passes many of the other members through unchanged.
 */
package com.jalberix.wialon.data.repository.application

import com.jalberix.wialon.data.model.NavigationMenuItemData

interface AppSettingsLocal {
    val userUniqueId: String

    /**
     * Read as a property but written only through setIsUnitsMonitoringMode.
     */
    val isUnitsMonitoringMode: Boolean

    fun setIsUnitsMonitoringMode(isUnits: Boolean)

    var isClusteringAlreadyChangedAutomatically: Boolean

    /**
     * AnalyticsDataRepository treats 0 as no earlier login and replaces the value with the current
     * millis on each setUserProperties call.
     */
    var lastPostLoginDate: Long

    val isAppWhiteLabeled: Boolean

    var ringtoneId: Int

    val isRingtoneIdPropertyNotExist: Boolean

    fun setFcmToken(token: String)

    fun setHuaweiPushToken(token: String)

    val fcmOrHuaweiToken: String

    val pushType: String

    var dateOfLastAccountExpirationAlert: Long

    var isFirstStart: Boolean

    var blockScreenMode: Int

    var isFontScaleEventSent: Boolean

    val isDeviceRooted: Boolean

    val osVersion: String

    /**
     * currentVersionCode may be null, unlike appVersionCode.
     */
    val currentVersionCode: Long?

    val lastVersionCode: Long?

    fun setLastVersionCode(versionCode: Long)

    val appVersionCode: Long

    val versionName: String

    var rateLaterDate: Long

    var surveyLaterDate: Long

    var firstInstallDate: Long

    var lastUpdateDate: Long

    var neverShowRateDialog: Boolean

    var showZoomButton: Boolean

    var neverShowSurveyDialog: Boolean

    var isRateDialogShown: Boolean

    var isPushesDialogShown: Boolean

    var mostUsedNavigationApps: Map<String, Int>

    var unitInfoTab: Pair<Int, Int>?

    var versionCodeToSkip: Int

    val appName: String

    val appId: String

    /**
     * The setter takes no value, so the interface offers only a way to raise this flag.
     */
    fun getIsRootDeviceAnalyticsEventSent(): Boolean

    fun setIsRootDeviceAnalyticsEventSent()

    fun getIncrementedLaterCount(userId: Long): Int

    fun getIncrementedSurveyLaterCount(userId: Long): Int

    /**
     * Menu items are keyed by userId plus baseUrl; the functions below key by serverUrl, and some
     * also by userId.
     */
    fun getNavigationMenuItems(userId: Long, baseUrl: String): MutableList<NavigationMenuItemData>

    fun setNavigationMenuItems(userId: Long, baseUrl: String, items: MutableList<NavigationMenuItemData>)

    fun getDateOfLastLocalExpirationAlert(serverUrl: String): Long

    fun setDateOfLastLocalExpirationAlert(serverUrl: String, date: Long)

    fun isAlreadyLoggingExpiration(serverUrl: String): Boolean

    fun setIsAlreadyLoggingExpiration(serverUrl: String, isAlreadyLoggingExpiration: Boolean)

    fun getNotificationSwitchStatus(userId: Long, serverUrl: String): Boolean

    fun setNotificationSwitchStatus(userId: Long, serverUrl: String, isEnabled: Boolean)

    fun isShowNotificationEventsInHistory(userId: Long, serverUrl: String): Boolean

    fun setShowNotificationEventsInHistory(userId: Long, serverUrl: String, show: Boolean)

}
