/*
 * Keeps the app's own settings in one SharedPreferences file and answers AppSettingsLocal from it.
 * Each property reads its key on every access and writes through androidx edit, so no setting
 * value is held in the object. Some values fall back to the package manager (install and update
 * times, version code and name) or to the device (OS release, su files) when they are not stored.
 * Per-user and per-server values build their key by joining a base key with the user id and the
 * server URL. The JSON-valued settings go through one Gson instance and come back empty when
 * missing or unreadable.
 */
package com.jalberix.wialon.local.preferences

import android.content.Context
import android.os.Build
import androidx.core.content.edit
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalberix.wialon.R
import com.jalberix.wialon.data.model.NavigationMenuItemData
import com.jalberix.wialon.data.repository.application.AppSettingsLocal
import java.io.File
import java.util.UUID

/**
 * Application settings in the private "app_settings" preferences file; the values scoped by user
 * and server keep the user id and server URL in their keys. Version and install facts come from
 * the package manager.
 */
class AppPreferences(private val context: Context) : AppSettingsLocal {

    /**
     * The edit blocks below use androidx edit with its default of commit false, so each write
     * reaches memory at once and is saved to disk in the background.
     */
    private val preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    /**
     * One Gson serves both JSON-valued settings: the navigation app counts and the menu items.
     */
    private val gson = Gson()

    /**
     * Asked of the package manager on each read; getPackageInfo can throw, which is why every use
     * below sits in runCatching.
     */
    private val packageInfo
        get() = context.packageManager.getPackageInfo(context.packageName, 0)

    /**
     * Made once, on first read, and kept for the life of the installation.
     */
    override val userUniqueId: String
        get() = preferences.getString(KEY_USER_UNIQUE_ID, null)
            ?: UUID.randomUUID().toString().also { id -> preferences.edit { putString(KEY_USER_UNIQUE_ID, id) } }

    /**
     * Reads true until setIsUnitsMonitoringMode stores a value.
     */
    override val isUnitsMonitoringMode: Boolean
        get() = preferences.getBoolean(KEY_UNITS_MONITORING_MODE, true)

    override fun setIsUnitsMonitoringMode(isUnits: Boolean) {
        preferences.edit { putBoolean(KEY_UNITS_MONITORING_MODE, isUnits) }
    }

    override var isClusteringAlreadyChangedAutomatically: Boolean
        get() = preferences.getBoolean(KEY_CLUSTERING_CHANGED, false)
        set(value) = preferences.edit { putBoolean(KEY_CLUSTERING_CHANGED, value) }

    override var lastPostLoginDate: Long
        get() = preferences.getLong(KEY_LAST_POST_LOGIN_DATE, 0)
        set(value) = preferences.edit { putLong(KEY_LAST_POST_LOGIN_DATE, value) }

    /**
     * This build is one of the white-label flavours, which carry the customer's own brand.
     */
    override val isAppWhiteLabeled: Boolean = true

    /**
     * Reads 0 both when 0 was stored and when nothing was, which is why
     * isRingtoneIdPropertyNotExist checks the key itself.
     */
    override var ringtoneId: Int
        get() = preferences.getInt(KEY_RINGTONE_ID, 0)
        set(value) = preferences.edit { putInt(KEY_RINGTONE_ID, value) }

    override val isRingtoneIdPropertyNotExist: Boolean
        get() = !preferences.contains(KEY_RINGTONE_ID)

    /**
     * The two tokens are kept under separate keys, and neither setter clears the other, so both
     * can be stored at once.
     */
    override fun setFcmToken(token: String) {
        preferences.edit { putString(KEY_FCM_TOKEN, token) }
    }

    override fun setHuaweiPushToken(token: String) {
        preferences.edit { putString(KEY_HUAWEI_TOKEN, token) }
    }

    /**
     * The Firebase token when there is one, else the Huawei one, else empty.
     */
    override val fcmOrHuaweiToken: String
        get() = fcmToken.ifEmpty { huaweiToken }

    /**
     * The service of fcmOrHuaweiToken: "fcm", "hms", or empty without a token.
     */
    override val pushType: String
        get() = when {
            // Checked in the same order as fcmOrHuaweiToken, so the type always names the service
            // whose token that property returns: with both tokens stored, the token is the
            // Firebase one and the type is "fcm".
            fcmToken.isNotEmpty() -> PUSH_TYPE_FCM
            huaweiToken.isNotEmpty() -> PUSH_TYPE_HMS
            else -> ""
        }

    /**
     * A missing key reads as empty, so ifEmpty and isNotEmpty above treat an unset token and an
     * empty one alike.
     */
    private val fcmToken: String
        get() = preferences.getString(KEY_FCM_TOKEN, null) ?: ""

    private val huaweiToken: String
        get() = preferences.getString(KEY_HUAWEI_TOKEN, null) ?: ""

    override var dateOfLastAccountExpirationAlert: Long
        get() = preferences.getLong(KEY_LAST_ACCOUNT_EXPIRATION_ALERT, 0)
        set(value) = preferences.edit { putLong(KEY_LAST_ACCOUNT_EXPIRATION_ALERT, value) }

    /**
     * True until something stores false, so a fresh install reads as a first start.
     */
    override var isFirstStart: Boolean
        get() = preferences.getBoolean(KEY_FIRST_START, true)
        set(value) = preferences.edit { putBoolean(KEY_FIRST_START, value) }

    override var blockScreenMode: Int
        get() = preferences.getInt(KEY_BLOCK_SCREEN_MODE, 0)
        set(value) = preferences.edit { putInt(KEY_BLOCK_SCREEN_MODE, value) }

    override var isFontScaleEventSent: Boolean
        get() = preferences.getBoolean(KEY_FONT_SCALE_EVENT_SENT, false)
        set(value) = preferences.edit { putBoolean(KEY_FONT_SCALE_EVENT_SENT, value) }

    /**
     * True when an su binary is found in one of the usual system folders.
     */
    override val isDeviceRooted: Boolean
        get() = SU_PATHS.any { File(it).exists() }

    /**
     * Falls back to empty if RELEASE is null.
     */
    override val osVersion: String
        get() = Build.VERSION.RELEASE ?: ""

    /**
     * The version code of the installed app; null if the package manager does not know it.
     */
    override val currentVersionCode: Long?
        get() = runCatching { packageInfo.longVersionCode }.getOrNull()

    /**
     * contains tells a stored 0 apart from a missing key, so this is null until setLastVersionCode
     * has run once.
     */
    override val lastVersionCode: Long?
        get() = if (preferences.contains(KEY_LAST_VERSION_CODE)) preferences.getLong(KEY_LAST_VERSION_CODE, 0) else null

    override fun setLastVersionCode(versionCode: Long) {
        preferences.edit { putLong(KEY_LAST_VERSION_CODE, versionCode) }
    }

    /**
     * The installed version code, or 0 where currentVersionCode is null.
     */
    override val appVersionCode: Long
        get() = currentVersionCode ?: 0

    /**
     * Empty both when the lookup throws and when versionName is null.
     */
    override val versionName: String
        get() = runCatching { packageInfo.versionName }.getOrNull() ?: ""

    override var rateLaterDate: Long
        get() = preferences.getLong(KEY_RATE_LATER_DATE, 0)
        set(value) = preferences.edit { putLong(KEY_RATE_LATER_DATE, value) }

    override var surveyLaterDate: Long
        get() = preferences.getLong(KEY_SURVEY_LATER_DATE, 0)
        set(value) = preferences.edit { putLong(KEY_SURVEY_LATER_DATE, value) }

    /**
     * Until set, the time the package manager reports for the installation.
     */
    override var firstInstallDate: Long
        get() = preferences.getLong(KEY_FIRST_INSTALL_DATE, 0).takeIf { it != 0L }
            ?: runCatching { packageInfo.firstInstallTime }.getOrDefault(0)
        set(value) = preferences.edit { putLong(KEY_FIRST_INSTALL_DATE, value) }

    /**
     * Until set, the time the package manager reports for the last update.
     */
    override var lastUpdateDate: Long
        get() = preferences.getLong(KEY_LAST_UPDATE_DATE, 0).takeIf { it != 0L }
            ?: runCatching { packageInfo.lastUpdateTime }.getOrDefault(0)
        set(value) = preferences.edit { putLong(KEY_LAST_UPDATE_DATE, value) }

    override var neverShowRateDialog: Boolean
        get() = preferences.getBoolean(KEY_NEVER_SHOW_RATE, false)
        set(value) = preferences.edit { putBoolean(KEY_NEVER_SHOW_RATE, value) }

    /**
     * Defaults to true, so the zoom button shows until it is turned off.
     */
    override var showZoomButton: Boolean
        get() = preferences.getBoolean(KEY_SHOW_ZOOM_BUTTON, true)
        set(value) = preferences.edit { putBoolean(KEY_SHOW_ZOOM_BUTTON, value) }

    override var neverShowSurveyDialog: Boolean
        get() = preferences.getBoolean(KEY_NEVER_SHOW_SURVEY, false)
        set(value) = preferences.edit { putBoolean(KEY_NEVER_SHOW_SURVEY, value) }

    override var isRateDialogShown: Boolean
        get() = preferences.getBoolean(KEY_RATE_DIALOG_SHOWN, false)
        set(value) = preferences.edit { putBoolean(KEY_RATE_DIALOG_SHOWN, value) }

    override var isPushesDialogShown: Boolean
        get() = preferences.getBoolean(KEY_PUSHES_DIALOG_SHOWN, false)
        set(value) = preferences.edit { putBoolean(KEY_PUSHES_DIALOG_SHOWN, value) }

    /**
     * Use counts by navigation app package, stored as JSON.
     */
    override var mostUsedNavigationApps: Map<String, Int>
        get() = fromJson(preferences.getString(KEY_NAVIGATION_APPS, null), object : TypeToken<Map<String, Int>>() {})
            ?: emptyMap()
        set(value) = preferences.edit { putString(KEY_NAVIGATION_APPS, gson.toJson(value)) }

    /**
     * Whether a pair exists is judged by the first key alone. The setter writes or removes both
     * keys in one edit, so they stay in step: setting Pair(2, 1) reads back as (2, 1), and setting
     * null reads back as null.
     */
    override var unitInfoTab: Pair<Int, Int>?
        get() = if (preferences.contains(KEY_UNIT_INFO_TAB_FIRST)) {
            // The second key falls back to 0 if it is ever missing while the first exists.
            Pair(preferences.getInt(KEY_UNIT_INFO_TAB_FIRST, 0), preferences.getInt(KEY_UNIT_INFO_TAB_SECOND, 0))
        } else {
            null
        }
        set(value) = preferences.edit {
            if (value == null) {
                remove(KEY_UNIT_INFO_TAB_FIRST)
                remove(KEY_UNIT_INFO_TAB_SECOND)
            } else {
                putInt(KEY_UNIT_INFO_TAB_FIRST, value.first)
                putInt(KEY_UNIT_INFO_TAB_SECOND, value.second)
            }
        }

    /**
     * 0 until a version code is stored.
     */
    override var versionCodeToSkip: Int
        get() = preferences.getInt(KEY_VERSION_CODE_TO_SKIP, 0)
        set(value) = preferences.edit { putInt(KEY_VERSION_CODE_TO_SKIP, value) }

    override val appName: String
        get() = context.getString(R.string.app_name)

    override val appId: String
        get() = context.packageName

    /**
     * Once set by the setter below it stays true, as no method here writes false.
     */
    override fun getIsRootDeviceAnalyticsEventSent(): Boolean =
        preferences.getBoolean(KEY_ROOT_EVENT_SENT, false)

    override fun setIsRootDeviceAnalyticsEventSent() {
        preferences.edit { putBoolean(KEY_ROOT_EVENT_SENT, true) }
    }

    /**
     * The key is the prefix followed by the user id; for example, user 42 gives
     * rate_later_count_42, so each user counts separately and the first call returns 1.
     */
    override fun getIncrementedLaterCount(userId: Long): Int = increment("$KEY_LATER_COUNT$userId")

    /**
     * Same scheme with the survey prefix, kept apart from the rate count.
     */
    override fun getIncrementedSurveyLaterCount(userId: Long): Int = increment("$KEY_SURVEY_LATER_COUNT$userId")

    /**
     * Empty when nothing is stored for the user and server.
     */
    override fun getNavigationMenuItems(userId: Long, serverUrl: String): MutableList<NavigationMenuItemData> =
        fromJson(
            preferences.getString(scoped(KEY_NAVIGATION_MENU, userId, serverUrl), null),
            object : TypeToken<MutableList<NavigationMenuItemData>>() {}
        ) ?: mutableListOf()

    /**
     * Stored under the same scoped key that getNavigationMenuItems reads, so a list saved for one
     * user and server is not seen by another.
     */
    override fun setNavigationMenuItems(userId: Long, serverUrl: String, items: MutableList<NavigationMenuItemData>) {
        preferences.edit { putString(scoped(KEY_NAVIGATION_MENU, userId, serverUrl), gson.toJson(items)) }
    }

    /**
     * Keyed by server URL alone, not by user, so every user of that server shares the date; 0 when
     * never set.
     */
    override fun getDateOfLastLocalExpirationAlert(serverUrl: String): Long =
        preferences.getLong("$KEY_LOCAL_EXPIRATION_ALERT$serverUrl", 0)

    override fun setDateOfLastLocalExpirationAlert(serverUrl: String, date: Long) {
        preferences.edit { putLong("$KEY_LOCAL_EXPIRATION_ALERT$serverUrl", date) }
    }

    /**
     * Keyed by server URL alone, like the expiration alert date; false until set.
     */
    override fun isAlreadyLoggingExpiration(serverUrl: String): Boolean =
        preferences.getBoolean("$KEY_LOGGING_EXPIRATION$serverUrl", false)

    override fun setIsAlreadyLoggingExpiration(serverUrl: String, isAlreadyLoggingExpiration: Boolean) {
        preferences.edit { putBoolean("$KEY_LOGGING_EXPIRATION$serverUrl", isAlreadyLoggingExpiration) }
    }

    /**
     * Notifications are on until the user switches them off.
     */
    override fun getNotificationSwitchStatus(userId: Long, serverUrl: String): Boolean =
        preferences.getBoolean(scoped(KEY_NOTIFICATION_SWITCH, userId, serverUrl), true)

    /**
     * Writes the key that getNotificationSwitchStatus reads, scoped by user and server.
     */
    override fun setNotificationSwitchStatus(userId: Long, serverUrl: String, isEnabled: Boolean) {
        preferences.edit { putBoolean(scoped(KEY_NOTIFICATION_SWITCH, userId, serverUrl), isEnabled) }
    }

    /**
     * Defaults to true, like the notification switch, until it is turned off.
     */
    override fun isShowNotificationEventsInHistory(userId: Long, serverUrl: String): Boolean =
        preferences.getBoolean(scoped(KEY_NOTIFICATION_EVENTS_IN_HISTORY, userId, serverUrl), true)

    override fun setShowNotificationEventsInHistory(userId: Long, serverUrl: String, show: Boolean) {
        preferences.edit { putBoolean(scoped(KEY_NOTIFICATION_EVENTS_IN_HISTORY, userId, serverUrl), show) }
    }

    /**
     * Joins key, user id and server URL with underscores: key notification_switch, user 7 and URL
     * srv give notification_switch_7_srv.
     */
    private fun scoped(key: String, userId: Long, serverUrl: String) = "${key}_${userId}_$serverUrl"

    /**
     * Raises the stored count under the key by one and returns the new count.
     */
    private fun increment(key: String): Int {
        // A missing key reads 0, so the first call stores and returns 1 and the second returns 2.
        val count = preferences.getInt(key, 0) + 1
        preferences.edit { putInt(key, count) }
        return count
    }

    /**
     * Returns null for a missing value and also for JSON that Gson cannot parse, since the parse
     * runs in runCatching; callers turn null into an empty map or list.
     */
    private fun <T> fromJson(json: String?, type: TypeToken<T>): T? =
        json?.let { runCatching { gson.fromJson<T>(it, type.type) }.getOrNull() }

    companion object {
        private const val PREF_NAME = "app_settings"
        private const val PUSH_TYPE_FCM = "fcm"
        private const val PUSH_TYPE_HMS = "hms"
        /**
         * Checked by isDeviceRooted. The last entry is an APK file rather than an su binary, and
         * it is found the same way, by existence.
         */
        private val SU_PATHS = listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk")

        /**
         * These strings are the stored key names; renaming one leaves the value under the old name
         * unread, as if it had never been set.
         */
        private const val KEY_USER_UNIQUE_ID = "user_unique_id"
        private const val KEY_UNITS_MONITORING_MODE = "units_monitoring_mode"
        private const val KEY_CLUSTERING_CHANGED = "clustering_changed_automatically"
        private const val KEY_LAST_POST_LOGIN_DATE = "last_post_login_date"
        private const val KEY_RINGTONE_ID = "ringtone_id"
        private const val KEY_FCM_TOKEN = "fcm_token"
        private const val KEY_HUAWEI_TOKEN = "huawei_push_token"
        private const val KEY_LAST_ACCOUNT_EXPIRATION_ALERT = "last_account_expiration_alert"
        private const val KEY_FIRST_START = "first_start"
        private const val KEY_BLOCK_SCREEN_MODE = "block_screen_mode"
        private const val KEY_FONT_SCALE_EVENT_SENT = "font_scale_event_sent"
        private const val KEY_LAST_VERSION_CODE = "last_version_code"
        private const val KEY_RATE_LATER_DATE = "rate_later_date"
        private const val KEY_SURVEY_LATER_DATE = "survey_later_date"
        private const val KEY_FIRST_INSTALL_DATE = "first_install_date"
        private const val KEY_LAST_UPDATE_DATE = "last_update_date"
        private const val KEY_NEVER_SHOW_RATE = "never_show_rate_dialog"
        private const val KEY_SHOW_ZOOM_BUTTON = "show_zoom_button"
        private const val KEY_NEVER_SHOW_SURVEY = "never_show_survey_dialog"
        private const val KEY_RATE_DIALOG_SHOWN = "rate_dialog_shown"
        private const val KEY_PUSHES_DIALOG_SHOWN = "pushes_dialog_shown"
        private const val KEY_NAVIGATION_APPS = "most_used_navigation_apps"
        private const val KEY_UNIT_INFO_TAB_FIRST = "unit_info_tab_first"
        private const val KEY_UNIT_INFO_TAB_SECOND = "unit_info_tab_second"
        private const val KEY_VERSION_CODE_TO_SKIP = "version_code_to_skip"
        private const val KEY_ROOT_EVENT_SENT = "root_device_event_sent"
        /**
         * Prefixes to which the user id is appended directly, with no separator.
         */
        private const val KEY_LATER_COUNT = "rate_later_count_"
        private const val KEY_SURVEY_LATER_COUNT = "survey_later_count_"
        /**
         * Base key passed to scoped, which adds the user id and server URL.
         */
        private const val KEY_NAVIGATION_MENU = "navigation_menu"
        /**
         * Prefixes for the per-server keys; the server URL is appended directly.
         */
        private const val KEY_LOCAL_EXPIRATION_ALERT = "local_expiration_alert_"
        private const val KEY_LOGGING_EXPIRATION = "logging_expiration_"
        private const val KEY_NOTIFICATION_SWITCH = "notification_switch"
        private const val KEY_NOTIFICATION_EVENTS_IN_HISTORY = "notification_events_in_history"
    }
}
