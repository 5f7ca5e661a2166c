/*
 * Keeps the signed-in user's session settings, partly in a private SharedPreferences file named
 * "session" and partly in in-memory fields that live only as long as this instance. The two set
 * overloads copy login or SessionData values into the file in one batch, normalizing time zone,
 * map layer, address format and 0/1 flags on the way. Single-key getters and setters then read or
 * change those entries, and each getter supplies its own default when a key is absent. Resource
 * measure and access lookups, stream and camera visibility maps and the video map unit id use only
 * the in-memory fields. clear() resets most of those fields and empties the whole file, so every
 * stored setting is gone after it, not only session values.
 */
package com.jalberix.wialon.local.preferences

import android.accounts.AccountManager
import android.content.Context
import androidx.core.content.edit
import com.google.gson.Gson
import com.jalberix.internal.oauth_android.WialonAccountGeneral
import com.jalberix.wialon.data.model.ProfileTypeLibraryItemData
import com.jalberix.wialon.data.model.SessionData
import com.jalberix.wialon.data.model.item.MobileAppData
import com.jalberix.wialon.data.repository.UnitStreamsSettingsData
import com.jalberix.wialon.data.repository.expiration.ExpirationData
import com.jalberix.wialon.R
import java.util.TimeZone

/**
 * The context is used for the preferences file, the account lookup, string resources and display
 * metrics.
 */
class SessionPreferences(val context: Context) {

    private val preferences =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    /**
     * One Editor is created here and reused by setToken, setServerTime and clear; the other
     * writers open a fresh editor each time with preferences.edit().
     */
    private val editor = preferences.edit()

    var sessionId = EMPTY
    var lastUpdatedSessionId = EMPTY
    var resourceId = 0L
    /**
     * These defaults (1 and 2) are the values clear() puts back.
     */
    var userAccessLevel = 1L
    var firstDayOfWeek = 2
    var dateFormat = EMPTY
    var currentUnitId: Long? = null
    var resourceAccessLevel: Map<Long, Long>? = null
    var measureResource: Map<Long, Int>? = null
    var mobileAppData: List<MobileAppData>? = null
    var profileTypeLibraryItems: List<ProfileTypeLibraryItemData>? = null
    var mapZonesOld: String? = null
    var mapZones: String? = null
    var znsn: String? = null
    var zlg: String? = null
    var gprsDuration: Long? = null
    /**
     * Starts as an empty map; if it is ever set to null, saveUnitStreamsSettings does nothing and
     * getUnitStreamsSettings returns null.
     */
    var unitsStreamSettings: MutableMap<Long, UnitStreamsSettingsData>? = mutableMapOf<Long, UnitStreamsSettingsData>()
    /**
     * Keyed by the pair (unit id, file timestamp); clear() leaves this map as it is.
     */
    var videoFilesCameraVisibilitySettings
            :MutableMap<Pair<Long, String>, UnitStreamsSettingsData>? = mutableMapOf()
    var videoMapUnitId: Long? = null

    /**
     * Writes only these five keys in one batch; every other stored value keeps its earlier
     * content.
     */
    fun set(
        sid: String,
        userId: Long,
        userName: String,
        userEmail: String?,
        ajaxVersion: String,
        isHosting: Boolean
    ) {
        preferences.edit().apply {
            putString(KEY_AJAX_VERSION, ajaxVersion)
            putLong(KEY_USER_ID, userId)
            putString(KEY_USER_NAME, userName)
            // Putting a null email removes the key, so getUserEmail then falls back to an empty
            // string.
            putString(KEY_USER_EMAIL, userEmail)
            putBoolean(KEY_MONITORING_MODE, isHosting)
        }.apply()
    }

    /**
     * Maps the server's SessionData onto the stored keys in one batch; optional fields that are
     * null or rejected below leave their key untouched, except where a default is given inline.
     */
    fun set(sessionData: SessionData) {
        preferences.edit().apply {
            // A missing move duration is stored as 3600, the same value getUserMoveDuration
            // returns when the key was never written.
            putLong(KEY_USER_MOVE_DURATION, sessionData.user.property.moveDuration ?: 3600)
            putString(KEY_AJAX_VERSION, sessionData.ajaxVersion)
            putLong(KEY_USER_ID, sessionData.user.id)
            putString(KEY_USER_NAME, sessionData.user.name)
            putString(KEY_USER_EMAIL, sessionData.user.property.email)
            putInt(KEY_SETTINGS_USER_MEASURE, sessionData.user.measureUser)
            putBoolean(KEY_MONITORING_MODE, sessionData.user.property.isHosting)
            // A missing showDirection is stored as true, while isShowDirection returns false if
            // this key was never written.
            putBoolean(KEY_SHOW_DIRECTION, sessionData.user.property.showDirection ?: true)
            putBoolean(KEY_SETTINGS_IS_YANDEX_AVAILABLE, sessionData.user.isYandexServicesAvailable)
            putBoolean(KEY_SETTINGS_MESSAGES, sessionData.user.isMessagesAvailable)

            // A null or zero offset writes neither time-zone key, so the getters fall back to the
            // device's raw offset.
            sessionData.user.property.timeZone
                ?.takeIf { it != 0 }
                ?.let {
                    // The raw value goes under the server-format key and a trimmed copy under
                    // KEY_TIME_ZONE: -18000 (0xFFFFB9B0) keeps low half 0xB9B0, gets 0xFFFF put
                    // back above it and is still -18000, while 0x00010E10 becomes 3600.
                    putInt(KEY_TIME_ZONE_IN_SERVER_FORMAT, it)
                    // keep the low 16 bits of the offset, sign-extended
                    putInt(KEY_TIME_ZONE, if (it and 0x80000000.toInt() != 0) it and 0xFFFF or 0xFFFF0000.toInt() else it and 0xFFFF)
                }

            // Only 1..4, 11..13 and -1 are kept; any other number, for example 7, is stored as 0,
            // and a null layer leaves the old value in place.
            sessionData.user.property.mapLayer?.let {
                @Suppress("MagicNumber")
                if (it in 1..4 || it in 11..13 || it == -1) {
                    putInt(KEY_SETTINGS_MAP_LAYER, it)
                } else {
                    putInt(KEY_SETTINGS_MAP_LAYER, 0)
                }
            }

            // An empty string is skipped, so earlier address-format values remain.
            sessionData.user.property.addressFormat
                ?.takeIf { it.isNotEmpty() }
                ?.let { addressFormat ->
                    val addressFormatGroups = addressFormat.split("_".toRegex())
                    // Trailing empty groups are dropped before the size check: "7_10_5_" splits to
                    // ["7","10","5",""], the last non-empty index is 2, three groups remain and
                    // are stored as flags "7", radius "10" and distance "5"; "7_10" or "___"
                    // leaves fewer than three and writes nothing.
                    addressFormatGroups.indexOfLast { it.isNotEmpty() }
                        .takeIf { it >= 0 }
                        ?.let { addressFormatGroups.take(it + 1) }
                        .orEmpty()
                        .takeIf { it.size == 3 }
                        ?.toTypedArray()?.let { values ->
                            putString(KEY_ADDRESS_FORMAT_FLAGS, values[0])
                            putString(KEY_ADDRESS_FORMAT_RADIUS, values[1])
                            putString(KEY_ADDRESS_FORMAT_DIST, values[2])
                        }
                }

            // Each of these integer properties becomes true only when it equals 1; 0, 2 or any
            // other value stores false.
            sessionData.user.property.unitIcons.let {
                putBoolean(KEY_SETTINGS_UNIT_ICON, it == 1)
            }
            sessionData.user.property.unitNames.let {
                putBoolean(KEY_SETTINGS_UNIT_NAME, it == 1)
            }
            sessionData.user.property.geofences.let {
                putBoolean(KEY_SETTINGS_GEOFENCES, it == 1)
            }
            sessionData.user.property.geofenceInsteadAddress.let {
                putBoolean(KEY_SETTINGS_GEOFENCE_INSTEAD_ADDRESS, it == 1)
            }
            sessionData.user.property.groupUnits.let {
                putBoolean(KEY_SETTINGS_GROUP_UNITS, it == 1)
            }
            sessionData.user.property.googleTraffic.let {
                putBoolean(KEY_SETTINGS_GOOGLE_TRAFFIC, it == 1)
            }
        }.apply()
    }

    fun getAccountUrl(): String {
        // The active account is looked up by the account type string from resources.
        val mAccount = WialonAccountGeneral.getAppActiveAccount(
            context,
            context.getString(R.string.wialon_account_type)
        )
        // Returns whatever user data the active account holds under this key. The platform returns
        // null when the key is absent, which is returned as an empty string.
        return AccountManager.get(context).getUserData(mAccount, "key_base_url_extra") ?: EMPTY
    }

    fun getAddressFormatFlags(): Int? {
        return preferences.getString(KEY_ADDRESS_FORMAT_FLAGS, null)?.toInt()
    }

    fun getAddressFormatCityRadius(): Double? {
        return preferences.getString(KEY_ADDRESS_FORMAT_RADIUS, null)?.toDouble()
    }

    fun getAddressFormatDistFromUnit(): Double? {
        return preferences.getString(KEY_ADDRESS_FORMAT_DIST, null)?.toDouble()
    }

    fun getAjaxVersion(): String = preferences.getString(KEY_AJAX_VERSION, EMPTY) ?: EMPTY

    fun getToken(): String = preferences.getString(KEY_TOKEN, EMPTY) ?: EMPTY

    fun getUserName(): String = preferences.getString(KEY_USER_NAME, EMPTY) ?: EMPTY

    /**
     * Gives "" both when no email was stored and when a null email removed the key.
     */
    fun getUserEmail(): String? = preferences.getString(KEY_USER_EMAIL, EMPTY)

    fun getUserId(): Long = preferences.getLong(KEY_USER_ID, 0)

    /**
     * Defaults to true when neither set overload nor setMonitoringMode has written the key.
     */
    fun isHostingMonitoringMode(): Boolean = preferences.getBoolean(KEY_MONITORING_MODE, true)

    fun setMonitoringMode(isHosting: Boolean) {
        preferences.edit { putBoolean(KEY_MONITORING_MODE, isHosting) }
    }

    /**
     * Reads the flag that set(SessionData) copies from isMessagesAvailable.
     */
    fun isParametersAvailable(): Boolean = preferences.getBoolean(KEY_SETTINGS_MESSAGES, false)

    /**
     * Goes through the shared editor, so any puts still pending on it are applied in the same
     * batch.
     */
    fun setToken(token: String) {
        editor.putString(KEY_TOKEN, token).apply()
    }

    /**
     * Held only in memory; it is not written to the file and clear() sets it back to null.
     */
    fun saveVideoMapUnitId(id: Long?) {
        videoMapUnitId = id
    }

    fun getVideoUnitIMapId(): Long? = videoMapUnitId

    /**
     * Replaces any earlier settings for the same unit id.
     */
    fun saveUnitStreamsSettings(unitId: Long, settingsData: UnitStreamsSettingsData) {
        unitsStreamSettings?.set(unitId, settingsData)
    }

    fun getUnitStreamsSettings(unitId: Long): UnitStreamsSettingsData? = unitsStreamSettings?.get(unitId)

    fun getVideoFilesCameraVisibilitySettings(unitId: Long, fileTimestamp: String) =
        videoFilesCameraVisibilitySettings?.get(unitId to fileTimestamp)

    fun saveVideoFilesCameraVisibilitySettings(
        unitId: Long,
        fileTimestamp: String,
        settings: UnitStreamsSettingsData
    ) {
        videoFilesCameraVisibilitySettings?.set(unitId to fileTimestamp, settings)
    }

    /**
     * Also uses the shared editor; getServerTime returns 0 until this has run.
     */
    fun setServerTime(serverTime: Long) {
        editor.putLong(KEY_SERVER_TIME, serverTime).apply()
    }

    fun getServerTime(): Long {
        return preferences.getLong(KEY_SERVER_TIME, 0)
    }

    /**
     * lastUpdatedSessionId, resourceAccessLevel, measureResource, mobileAppData, znsn, zlg and the
     * camera visibility map keep their values.
     */
    fun clear() {
        sessionId = EMPTY
        dateFormat = EMPTY
        userAccessLevel = 1
        firstDayOfWeek = 2
        // Clearing the editor removes every key in the file, including user choices such as map
        // layer, unit icons, traffic and the expiration data, not just session values.
        editor.clear().apply()
        currentUnitId = null
        resourceId = 0
        mapZonesOld = null
        mapZones = null
        gprsDuration = null
        unitsStreamSettings = mutableMapOf()
        videoMapUnitId = null
        profileTypeLibraryItems = null
    }

    /**
     * Without a stored value the device offset is trimmed the same way as in set(SessionData), so
     * both sources follow one format.
     */
    fun getTimeZone(): Int {
        return preferences.getInt(KEY_TIME_ZONE, defaultTimeZone().let { if (it and 0x80000000.toInt() != 0) it and 0xFFFF or 0xFFFF0000.toInt() else it and 0xFFFF })
    }

    /**
     * The fallback here is the untrimmed device offset.
     */
    fun getTimeZoneInServerFormat(): Int {
        return preferences.getInt(KEY_TIME_ZONE_IN_SERVER_FORMAT, defaultTimeZone())
    }

    /**
     * rawOffset is in milliseconds and excludes daylight saving, so a zone at UTC+3 gives 10800000
     * / 1000 = 10800 seconds.
     */
    private fun defaultTimeZone() = TimeZone.getDefault().rawOffset / 1000

    fun getMapLayer(): Int {
        return preferences.getInt(KEY_SETTINGS_MAP_LAYER, 0)
    }

    fun isUseUnitIcon(): Boolean {
        return preferences.getBoolean(KEY_SETTINGS_UNIT_ICON, false)
    }

    fun setUseUnitIcon(value: Boolean) {
        val settings = preferences
        settings.edit().apply {
            putBoolean(KEY_SETTINGS_UNIT_ICON, value)
        }.apply()
    }

    fun isUseUnitName(): Boolean {
        return preferences.getBoolean(KEY_SETTINGS_UNIT_NAME, false)
    }

    fun setUseUnitName(value: Boolean) {
        val settings = preferences
        settings.edit().apply {
            putBoolean(KEY_SETTINGS_UNIT_NAME, value)
        }.apply()
    }

    fun isUseGeofences(): Boolean {
        return preferences.getBoolean(KEY_SETTINGS_GEOFENCES, false)
    }

    fun setUseGeofences(value: Boolean) {
        val settings = preferences
        settings.edit().apply {
            putBoolean(KEY_SETTINGS_GEOFENCES, value)
        }.apply()
    }

    fun isUseGeofencesInsteadAddress(): Boolean {
        return preferences.getBoolean(KEY_SETTINGS_GEOFENCE_INSTEAD_ADDRESS, false)
    }

    fun setUseGeofencesInsteadAddress(value: Boolean) {
        val settings = preferences
        settings.edit().apply {
            putBoolean(KEY_SETTINGS_GEOFENCE_INSTEAD_ADDRESS, value)
        }.apply()
    }

    /**
     * Unlike the other boolean settings here, this one defaults to true.
     */
    fun isExpirationAlertFull(): Boolean {
        return preferences.getBoolean(KEY_SETTINGS_IS_EXPIRATION_ALERT_FULL, true)
    }

    fun setExpirationAlertFull(value: Boolean) {
        val settings = preferences
        settings.edit().apply {
            putBoolean(KEY_SETTINGS_IS_EXPIRATION_ALERT_FULL, value)
        }.apply()
    }

    fun isGroupUnits(): Boolean {
        return preferences.getBoolean(KEY_SETTINGS_GROUP_UNITS, false)
    }

    fun setGroupUnits(value: Boolean) {
        val settings = preferences
        settings.edit().apply {
            putBoolean(KEY_SETTINGS_GROUP_UNITS, value)
        }.apply()
    }

    fun setUseGoogleTraffic(useGoogleTraffic: Boolean) {
        val prefs = preferences
        prefs.edit().apply {
            putBoolean(KEY_SETTINGS_GOOGLE_TRAFFIC, useGoogleTraffic)
        }.apply()
    }

    fun isUseGoogleTraffic(): Boolean {
        return preferences.getBoolean(KEY_SETTINGS_GOOGLE_TRAFFIC, false)
    }

    fun setShowZoomButton(value: Boolean) {
        val settings = preferences
        settings.edit().apply {
            putBoolean(KEY_SETTINGS_ZOOM_BUTTON, value)
        }.apply()
    }

    fun isShowZoomButton(): Boolean {
        return preferences.getBoolean(KEY_SETTINGS_ZOOM_BUTTON, false)
    }

    fun setDateTimeFormat(dateTimeFormat: String) {
        val settings = preferences
        settings.edit().apply {
            putString(KEY_SETTINGS_DATE_FORMAT, dateTimeFormat)
        }.apply()
    }

    fun setFirstWeekDay(firstWeekDay: Int) {
            val settings = preferences
            settings.edit()
            .apply {
                putInt(KEY_SETTINGS_FIRST_DAY_WEEK, firstWeekDay)
            }.apply()
    }

    fun getDateTimeFormat(): String = preferences.getString(KEY_SETTINGS_DATE_FORMAT, EMPTY) ?: EMPTY

    /**
     * Returns 1 when unset, while the in-memory firstDayOfWeek starts at 2.
     */
    fun getFirstWeekDay(): Int = preferences.getInt(KEY_SETTINGS_FIRST_DAY_WEEK, 1)

    fun setMapLayer(layer: Int) {
        preferences.edit { putInt(KEY_SETTINGS_MAP_LAYER, layer) }
    }

    /**
     * Returns 1 when set(SessionData) has never stored a measure.
     */
    fun getMeasureUser(): Int = preferences.getInt(KEY_SETTINGS_USER_MEASURE, 1)

    fun getUserMoveDuration(): Long = preferences.getLong(KEY_USER_MOVE_DURATION, 60 * 60)

    fun setUserMoveDuration(value: Long) {
        preferences.edit { putLong(KEY_USER_MOVE_DURATION, value) }
    }

    fun setShowDirection(value: Boolean) {
        preferences.edit { putBoolean(KEY_SHOW_DIRECTION, value) }
    }

    fun isShowDirection(): Boolean = preferences.getBoolean(KEY_SHOW_DIRECTION, false)

    /**
     * The whole object is stored as one JSON string under SHOULD_SHOW_EXPIRATION_ALERT.
     */
    fun setExpirationData(value: ExpirationData) {
        val gson = Gson()
        val json = gson.toJson(value)
        val prefs = preferences
        prefs.edit()
            .putString(SHOULD_SHOW_EXPIRATION_ALERT, json)
            .apply()
    }

    fun getExpirationData(): ExpirationData {
        val flag = preferences.getString(SHOULD_SHOW_EXPIRATION_ALERT, EMPTY) ?: EMPTY
        // An absent or empty entry yields an all-zero object with both flags false instead of
        // parsing.
        return if (flag.isEmpty()) {
            ExpirationData(0, 0, 0, showNotificationForVersionChange = false, showMessage = false)
        } else {
            val gson = Gson()
            gson.fromJson(
                preferences.getString(SHOULD_SHOW_EXPIRATION_ALERT, EMPTY),
                ExpirationData::class.java
            )
        }
    }

    /**
     * The four DST setters store raw longs; their getters treat 0 as "not set".
     */
    fun setDstFrom(dstFrom: Long) {
        preferences.edit { putLong(KEY_DST_FROM, dstFrom) }
    }

    fun setDstTo(dstTo: Long) {
        preferences.edit { putLong(KEY_DST_TO, dstTo) }
    }

    fun setDst2From(dstFrom: Long) {
        preferences.edit { putLong(KEY_DST_FROM2, dstFrom) }
    }

    fun setDst2To(dstTo: Long) {
        preferences.edit { putLong(KEY_DST_TO2, dstTo) }
    }

    /**
     * A stored 0 cannot be told apart from a missing key: both return null.
     */
    fun getDstTo(): Long? = preferences.getLong(KEY_DST_TO, 0).takeIf { it != 0L }

    fun getDstFrom(): Long? = preferences.getLong(KEY_DST_FROM, 0).takeIf { it != 0L }

    fun getDst2To(): Long? = preferences.getLong(KEY_DST_TO2, 0).takeIf { it != 0L }

    fun getDst2From(): Long? = preferences.getLong(KEY_DST_FROM2, 0).takeIf { it != 0L }

    /**
     * Returns 0 when the map is null, empty or has no entry for the id.
     */
    fun getResourceMeasure(resourceId: Long): Int {
        return measureResource?.takeIf { it.isNotEmpty() }?.let {
            if (it.containsKey(resourceId)) {
                it.getValue(resourceId)
            } else {
                0
            }
        } ?: 0
    }

    /**
     * Same lookup as getResourceMeasure, but keyed by the current resourceId field.
     */
    fun getCurrentResourceMeasure(): Int {
        return measureResource?.takeIf { it.isNotEmpty() }?.let {
            if (it.containsKey(resourceId)) {
                it.getValue(resourceId)
            } else {
                0
            }
        } ?: 0
    }

    fun getLastUserRefreshTime(): Long {
        return preferences.getLong(KEY_LAST_USER_REFRESH_TIME, 0)
    }

    fun setLastUserRefreshTime(time: Long) {
        preferences.edit {
            putLong(KEY_LAST_USER_REFRESH_TIME, time)
        }
    }

    fun setResourceAccess(userAccessLevel: Map<Long, Long>?) {
        this.resourceAccessLevel = userAccessLevel
    }

    /**
     * Returns 0 rather than null when the map is missing, empty or lacks resourceId, even though
     * the type allows null.
     */
    fun getCurrentResourceAccess(): Long? {
        return resourceAccessLevel?.takeIf {
            it.isNotEmpty()
        }?.let {
            if (it.containsKey(resourceId)) {
                it[resourceId]
            } else {
                0
            }
        } ?: 0
    }

    fun getResourceAccess(resourceId: Long): Long {
        return resourceAccessLevel?.takeIf {
            it.isNotEmpty()
        }?.let {
            if (it.containsKey(resourceId)) {
                it.getValue(resourceId)
            } else {
                0
            }
        } ?: 0
    }

    /**
     * Buckets the display density: up to 1.0 gives 1, up to 1.5 gives 2, up to 2.0 gives 3, up to
     * 3.0 gives 4, up to 4.0 gives 5, and anything above 4.0 falls back to 1; for example 2.625
     * lands in the third-to-fourth range and returns 4.
     */
    fun getDeviceDensity(): Int {
        val density = context.resources.displayMetrics.density
        return if (density > 1.0f) {
            if (density <= 1.5) {
                2
            } else if (density <= 2.0f) {
                3
            } else if (density <= 3.0f) {
                4
            } else if (density <= 4.0f) {
                5
            } else {
                1
            }
        } else {
            1
        }
    }

    @Suppress("PrivatePropertyName")
    companion object {
        /**
         * Every key below lives in this one private file, so clear() wipes all of them together.
         */
        private const val PREF_NAME = "session"
        private const val EMPTY = ""
        private const val KEY_SID = "sid"

        private const val KEY_AJAX_VERSION = "ajax_version"
        private const val KEY_ADDRESS_FORMAT_FLAGS = "address_format_flags"
        private const val KEY_ADDRESS_FORMAT_RADIUS = "address_format_radius"
        private const val KEY_ADDRESS_FORMAT_DIST = "address_format_dist"
        private const val KEY_TIME_ZONE = "time_zone"
        private const val KEY_TIME_ZONE_IN_SERVER_FORMAT = "time_zone_in_server_format"
        private const val KEY_TOKEN = "token"
        private const val KEY_USER_ID = "user_id"
        private const val KEY_USER_NAME = "user_name"
        private const val KEY_USER_EMAIL = "user_email"
        private const val KEY_USER_MOVE_DURATION = "user_move_duration"
        private const val KEY_SERVER_TIME = "server_time"
        private const val KEY_MONITORING_MODE = "monitoring_mode"
        private const val KEY_SHOW_DIRECTION = "show_direction"
        private const val KEY_DST_TO = "dst_to"
        private const val KEY_DST_FROM = "dst_from"
        private const val KEY_DST_TO2 = "dst_to2"
        private const val KEY_DST_FROM2 = "dst_from2"
        private const val KEY_LAST_USER_REFRESH_TIME = "last_user_refresh_time"
        private const val KEY_SETTINGS_MAP_LAYER = "map_layer"
        private const val KEY_SETTINGS_UNIT_ICON = "unit_icon"
        private const val KEY_SETTINGS_UNIT_NAME = "unit_name"
        private const val KEY_SETTINGS_GEOFENCES = "geofences"
        private const val KEY_SETTINGS_GROUP_UNITS = "group_units"
        private const val KEY_SETTINGS_USER_MEASURE = "user_measure"
        private const val KEY_SETTINGS_ZOOM_BUTTON = "zoom_button"
        private const val KEY_SETTINGS_FIRST_DAY_WEEK = "first_day_of_week"
        private const val KEY_SETTINGS_DATE_FORMAT = "date_format"
        private const val KEY_SETTINGS_GOOGLE_TRAFFIC = "google_traffic"
        private const val KEY_SETTINGS_IS_YANDEX_AVAILABLE = "key_settings_is_yandex_available"
        private const val KEY_SETTINGS_MESSAGES = "messages_availability"
        private const val KEY_SETTINGS_DASHBOARD = "dashboard_availability"
        private const val KEY_SETTINGS_IS_EXPIRATION_ALERT_FULL = "is_expiration_alert_full"
        private const val KEY_SETTINGS_GEOFENCE_INSTEAD_ADDRESS = "geofences_instead_address"

        private const val KEY_VIDEO_MAP_UNIT_ID = "key_video_map_unit_id"
        /**
         * Holds the Gson JSON of ExpirationData, not a boolean flag.
         */
        private const val SHOULD_SHOW_EXPIRATION_ALERT = "should_show_expiration_alert"
    }
}
