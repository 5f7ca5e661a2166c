/*
 * Implements SessionLocal by keeping session state in three places: SessionPreferences for
 * persisted settings, the monitoring and item DAOs for unit and group lists, and plain in-memory
 * fields that last until logout. initSession writes a new login into preferences and rebuilds the
 * monitoring table in one call. logout clears those same stores, the shared UrlSource version
 * strings and the in-memory fields. The geofence visibility getters parse the stored map zone JSON
 * on every read. Server time is paired with an offset computed from the stored timezone bits and
 * DST settings, and the expiration getters derive their dates from the UrlSource version strings.
 */
package com.jalberix.wialon.local.session

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalberix.wialon.data.UrlSource
import com.jalberix.wialon.data.model.ProfileTypeLibraryItemData
import com.jalberix.wialon.data.model.SessionData
import com.jalberix.wialon.data.model.UserData
import com.jalberix.wialon.data.model.item.MobileAppData
import com.jalberix.wialon.data.model.item.UnitData
import com.jalberix.wialon.data.repository.UnitStreamsSettingsData
import com.jalberix.wialon.data.repository.notification.NotificationData
import com.jalberix.wialon.data.repository.reports.ReportTemplateData
import com.jalberix.wialon.data.repository.session.SessionLocal
import com.jalberix.wialon.data.utils.ServerTime
import com.jalberix.wialon.data.wialon.ItemType
import com.jalberix.wialon.local.item.ItemDao
import com.jalberix.wialon.local.notifications.NotificationMessageDao
import com.jalberix.wialon.local.preferences.SessionPreferences
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.SimpleTimeZone

/**
 * Getters read from prefs at the moment they are called, so a value set through one property shows
 * up at once in related getters. For example, geoFencesParam, mapZones, shownGeoFences,
 * shownGeoFencesInGroups and geoFencesTab all read the same prefs.mapZones text.
 */
class SessionStorage(private val prefs: SessionPreferences,
                     private val itemDao: ItemDao,
                     private val notificationMessageDao: NotificationMessageDao,
                     private val monitoringDao: MonitoringDao
) : SessionLocal {

    /**
     * Kept only in memory, so it starts as false in each new instance, and logout does not reset
     * it.
     */
    private var isIgnoreGeoFenceVisibilityUpdate: Boolean = false

    override var isIgnoreGeoFencesVisibilityUpdate: Boolean
        get() = isIgnoreGeoFenceVisibilityUpdate
        set(value) {
            this.isIgnoreGeoFenceVisibilityUpdate = value
        }

    override fun saveUnitStreamsSettings(unitId: Long, settings: UnitStreamsSettingsData) {
        prefs.saveUnitStreamsSettings(unitId, settings)
    }

    override fun getUnitStreamsSettings(unitId: Long): UnitStreamsSettingsData {
        // When nothing is stored for the unit, a new settings object with true and an empty list
        // is returned. This default is not written back to prefs.
        return prefs.getUnitStreamsSettings(unitId) ?: UnitStreamsSettingsData(true, emptyList())
    }

    override val serverUrl: String
        get() {
            return prefs.getAccountUrl()
        }

    override val ajaxVersion: String?
        get() {
            return prefs.getAjaxVersion()
        }

    override var typeLibrary: List<ProfileTypeLibraryItemData>
        get() {
            // A missing stored library reads as an empty list.
            return prefs.profileTypeLibraryItems ?: emptyList()
        }
        set(typeLibraryItems) {
            prefs.profileTypeLibraryItems = typeLibraryItems
        }

    /**
     * Starts as an empty list and is emptied again on logout.
     */
    override var notificationTemplates: List<NotificationData> = mutableListOf()

    override fun logout() {
        // Clears persisted preferences, then every monitoring and item table this class fills.
        // Notification messages are not cleared here; in this class they are only trimmed, by
        // initSession.
        prefs.clear()
        monitoringDao.clear()
        itemDao.clearUnits()
        itemDao.clearProfileFields()
        itemDao.clearGroups()
        itemDao.clearPositions()
        itemDao.clearCommands()
        itemDao.clearSensors()
        itemDao.clearStates()
        // These are shared static values that getLocalVersion and isLocalVersionLowerThan2204
        // read. Emptying them makes both fall back to their defaults until new versions are set.
        UrlSource.localVersion = ""
        UrlSource.ajaxVersion = ""
        // The in-memory lists and the video map unit are reset as well. videoToken goes back to an
        // empty string, not null, which matches its initial value.
        resources = emptyList()
        reportTemplates = emptyList()
        notificationTemplates = emptyList()
        videoUnitForMap = null
        videoToken = ""
    }

    override fun initSession(s: SessionData) {
        // prefs.set(s) stores the whole session first. The lines after it write the separate
        // fields that other getters read directly, such as sessionId for sid and isSidChanged.
        prefs.set(s)
        prefs.sessionId = s.sessionId
        prefs.resourceId = s.user.resourceId
        prefs.userAccessLevel = s.user.userAccessLevel
        prefs.mobileAppData = s.user.mobileApps
        prefs.mapZonesOld = s.user.property.mapZonesOld
        prefs.mapZones = s.user.property.mapZones
        prefs.znsn = s.user.property.znsn
        prefs.zlg = s.user.property.zlg
        prefs.gprsDuration = s.user.property.gprsDuration
        // Stores the session start time as the current server time. serverTimeWithZone and the DST
        // offset logic read this value until serverTime is set again.
        prefs.setServerTime(s.sessionStartTime)

        // Every monitoring entry is collected here first and then passed to monitoringDao in a
        // single initSession call.
        val monitoring = mutableListOf<MonitoringEntity>()

        // Mobile-mode entries (built with false) come from the mobile list. When that list is null
        // but a hosting list exists, the hosting unit ids are reused as the mobile set. Example:
        // mobile null and hosting [1, 2] gives mobile entries 1 and 2 here, and hosting entries 1
        // and 2 below.
        if (s.user.property.mobileMonitoringUnitIds == null && s.user.property.hostingMonitoringUnitIds != null) {
            monitoring.addAll(s.user.property.hostingMonitoringUnitIds.convertToMonitoringEntities(false))
        } else {
            monitoring.addAll(s.user.property.mobileMonitoringUnitIds.convertToMonitoringEntities(false))
        }

        // Hosting entries are added whichever branch ran above, so one unit id can appear once for
        // each mode.
        monitoring.addAll(s.user.property.hostingMonitoringUnitIds.convertToMonitoringEntities(true))
        monitoring.addAll(s.user.property.hostingMonitoringGroupIds.convertToMonitoringEntities(true))
        monitoring.addAll(s.user.property.mobileMonitoringGroupIds.convertToMonitoringEntities(false))
        // The units created since the last session ("updated units" lists that
        // updatedMonitoringUnitIds reads).
        monitoring.addAll(s.user.property.hostingMonitoringUnitsCreatedIds.convertToMonitoringEntities(true, isUnitUpdate = true))
        monitoring.addAll(s.user.property.mobileMonitoringUnitsCreatedIds.convertToMonitoringEntities(false, isUnitUpdate = true))

        monitoringDao.initSession(monitoring)
        // The trim is applied with the user id, the hashCode of UrlSource.mainApiUrl and a limit
        // of 2000. The limit is therefore keyed by both user and server url.
        notificationMessageDao.limitNotificationsRows(s.user.id, UrlSource.mainApiUrl.hashCode(), 2000)
    }

    override val isWialonLocalExpired: Boolean
        get() {
            // expiration applies only to the wmcLocal build
            if ("wialon_wialonHosting_whiteLabel_coNorthwindNorthwindgpstracking" != "wmcLocal") {
                return false
            }

            // serverTimeWithZone already carries the DST-adjusted zone, so this calendar combines
            // the stored server time with that offset.
            val serverTime = serverTimeWithZone

            val serverTimeCalendar = Calendar.getInstance()
            serverTimeCalendar.timeZone = serverTime.timeZone
            serverTimeCalendar.timeInMillis = serverTime.timeInMs

            val dateOfExpiration = dateOfExpiration

            // Reports expiry only when an expiration date exists and the server time is strictly
            // later than it. A null date means the build is not expired.
            return dateOfExpiration != null && serverTimeCalendar.timeInMillis > dateOfExpiration
        }

    /**
     * Unlike the two expiration getters, this one has no build check. Both branches return a pair:
     * an alert time in milliseconds and a text that describes how it was chosen.
     */
    override val dateOfExpirationAlert: Pair<Long, String>?
        get() {
            val serverTime = serverTimeWithZone

            val serverTimeCalendar = Calendar.getInstance()
            serverTimeCalendar.timeZone = serverTime.timeZone
            serverTimeCalendar.timeInMillis = serverTime.timeInMs

            val localVersionYear = getLocalVersion().first
            val localVersionMonth = getLocalVersion().second

            val alertDateCalendar = Calendar.getInstance()
            alertDateCalendar.timeZone = serverTime.timeZone

            // For local versions before 2017, the returned alert time is simply the current server
            // time.
            if (localVersionYear < 2017) {
                return Pair(serverTimeCalendar.timeInMillis, "Show alert until march 2020, localVersionYear($localVersionYear) < 2017")
            } else {
                val alertMonth = localVersionMonth
                val alertYear = localVersionYear + 3

                // Kotlin's indexed assignment calls Calendar.set(year, month, 1, 0, 0, 0), which
                // gives day 1 at midnight with seconds set to zero. Calendar months start at zero.
                // A local version of 'x_2104' therefore gives year 2024 and month index 4.
                alertDateCalendar[alertYear, alertMonth, 1, 0, 0] = 0

                val alertTime = alertDateCalendar.timeInMillis

                return Pair(alertTime, "ServerTime(${serverTimeCalendar.time}) > AlertTime(${alertDateCalendar.time}) ")
            }
        }

    override val dateOfExpiration: Long?
        get() {

            // No expiration date is produced unless the build check matches.
            if ("wialon_wialonHosting_whiteLabel_coNorthwindNorthwindgpstracking" != "wmcLocal") {
                return null
            }

            val serverTime = serverTimeWithZone

            val serverTimeCalendar = Calendar.getInstance()
            serverTimeCalendar.timeZone = serverTime.timeZone
            serverTimeCalendar.timeInMillis = serverTime.timeInMs

            val localVersionYear = getLocalVersion().first
            val localVersionMonth = getLocalVersion().second

            val expiredDateCalendar = Calendar.getInstance()
            expiredDateCalendar.timeZone = serverTime.timeZone

            if (localVersionYear < 2017) {
                // Month index 2 is the third month, because Calendar months start at zero.
                val expiredMonth = 2
                val expiredYear = 2020
                expiredDateCalendar[expiredYear, expiredMonth, 1, 0, 0] = 0

                return expiredDateCalendar.timeInMillis
            } else {
                val expiredMonth = localVersionMonth
                val expiredYear = localVersionYear + 3
                // This three-argument set keeps the time of day from getInstance, unlike the
                // indexed set in the branch below.
                expiredDateCalendar.set(expiredYear, expiredMonth, 1)

                // Calendars compare by their time value. An expiration date exists only once the
                // server time passes the year+3 point, and it falls six months later. Calendar is
                // lenient, so month index 10 + 6 = 16 rolls over into index 4 of the next year.
                if (serverTimeCalendar > expiredDateCalendar) {
                    expiredDateCalendar[expiredYear, expiredMonth + 6, 1, 0, 0] = 0

                    return expiredDateCalendar.timeInMillis
                } else {
                    return null
                }
            }
        }

    override val isLocalVersionLowerThan2204: Boolean
        get() {
            // canChangeServer() returns false in this class, so this getter returns false before
            // any version is parsed.
            if (!canChangeServer()) {
                return false
            }

            val localVersion = UrlSource.localVersion
            val ajaxVersion = UrlSource.ajaxVersion
            var version = 0

            // The number after the first underscore is the version, so 'x_2203' gives 2203. A
            // non-numeric part is logged and leaves the version at 0.
            if (localVersion.contains("_")) {
                val local = localVersion.split("_")
                if (local.size > 1) {
                    try {
                        version = local[1].toInt()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        version = 0
                    }
                }
            }

            // no usable local version: newer ajax versions count as 2204
            if (version == 0) {
                var ajax = 0.0
                if (ajaxVersion.isNotEmpty()) {
                    try {
                        ajax = ajaxVersion.toDouble()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Example: ajax '1.45' parses to 1.45, which is above 1.381, so the version
                // becomes 2204 and the result is false. An empty or unparsable ajax string keeps
                // the version at 0.
                if (ajax > 1.381) {
                    version = 2204
                }
            }

            // A version of 0 counts as lower, so an unknown version returns true. A negative
            // value, for example from a part like '-5', falls outside the range and returns false.
            return version in 0..2203
        }

    /**
     * Returns the year and Calendar month index used by the expiration getters. The month defaults
     * to 4. The year defaults to the current year, and that default survives only when a non-empty
     * local version has no usable part after '_'.
     */
    private fun getLocalVersion(): Pair<Int, Int> {
        val localVersion = UrlSource.localVersion
        var localVersionYear = Calendar.getInstance()[Calendar.YEAR]
        var localVersionMonth = 4

        if (localVersion.isEmpty()) {
            // With no local version, the year comes from the ajax minor part: '1.128' gives 128 <
            // 129, so 2015, while '1.238' gives 2017. A string without a dot, including an empty
            // one, uses 238 and so 2017. toInt is not guarded here, so a non-numeric minor part
            // throws to the caller.
            val versionNum = UrlSource.ajaxVersion.split(".")
            val minor = if (versionNum.size > 1) versionNum[1].toInt() else 238
            localVersionYear = if (minor < 129) 2015 else 2017
        } else {
            val local = localVersion.split("_")
            if (local.size > 1) {
                val min = local[1]
                // The part must have at least four characters. Its first two digits become the
                // year and its last two the month, so '2104' gives year 2021 and month 4.
                if (min.length > 3) {
                    localVersionYear = 2000 + min.take(2).toInt()
                    localVersionMonth = min.takeLast(2).toInt()
                }
            }
        }

        return Pair(localVersionYear, localVersionMonth)
    }

    override val isParametersAvailable: Boolean
        get() {
            return prefs.isParametersAvailable()
        }

    override val deviceDensity: Int
        get() {
            return prefs.getDeviceDensity()
        }

    override val resourceId: Long
        get() {
            return prefs.resourceId
        }

    override var geoFencesParam: String?
        get() {
            // When nothing is stored, this returns the text of an empty JSON object. The setter
            // stores whatever it is given, including null.
            return prefs.mapZones ?: "{}"
        }
        set(param) {
            prefs.mapZones = param
        }

    override val mapZones: HashMap<Long, List<Long>?>
        get() {
            // Reads both stored formats, the older array form and the object form. A missing value
            // parses as an empty array or an empty object.
            val zlst = prefs.mapZonesOld
            val jElementZlst = JsonParser.parseString(zlst ?: "[]")
            val znsvlist = prefs.mapZones
            val jElementZnsvlist = JsonParser.parseString(znsvlist ?: "{}")
            val mapZones = hashMapOf<Long, List<Long>?>()

            // Both values must have their expected JSON types. Otherwise the result is empty, even
            // if one of them holds data.
            if (jElementZlst.isJsonArray && jElementZnsvlist.isJsonObject) {
                val jOZnsvlist = jElementZnsvlist.asJsonObject
                parseZnsvlist(mapZones, jOZnsvlist)
                // The array form is used only when the object has no top-level keys at all. For
                // example, {"m":1} with no 'e' entries blocks the fallback, and so does an object
                // whose entries are all filtered out.
                if (mapZones.isEmpty() && jElementZnsvlist.asJsonObject.entrySet().size == 0) {
                    parseZlst(mapZones, jElementZlst.asJsonArray)
                }
            }
            return mapZones
        }

    override val shownGeoFencesInGroups: HashMap<Long, List<Long>?>
        get() {
            val znsvlist = prefs.mapZones
            val jElementZnsvlist = JsonParser.parseString(znsvlist ?: "{}")
            val mapZones = hashMapOf<Long, List<Long>?>()

            // Entries under 'e' map 'group_fence' keys to ints, and every value other than 1 is
            // kept. Example: {"e":{"5_12":1,"5_13":2}} gives {5:[13]}. The mode in 'm' is ignored
            // here.
            if (jElementZnsvlist.isJsonObject) {
                val jOZnsvlist = jElementZnsvlist.asJsonObject
                if (jOZnsvlist.has("e")) {
                    val jOe = jOZnsvlist.getAsJsonObject("e").entrySet()
                    for ((key, value) in jOe) {
                        if (value.asInt != 1) parseGeofenceValue(key, mapZones)
                    }
                }
            }
            return mapZones
        }

    override val shownGeoFences: HashMap<Long, List<Long>?>
        get() {
            val znsvlist = prefs.mapZones
            val jElementZnsvlist = JsonParser.parseString(znsvlist ?: "{}")
            val mapZones = hashMapOf<Long, List<Long>?>()

            // Works the same way as shownGeoFencesInGroups but drops value 2 instead. The same
            // input gives {5:[12]}, and a value such as 3 appears in both maps.
            if (jElementZnsvlist.isJsonObject) {
                val jOZnsvlist = jElementZnsvlist.asJsonObject
                if (jOZnsvlist.has("e")) {
                    val jOe = jOZnsvlist.getAsJsonObject("e").entrySet()
                    for ((key, value) in jOe) {
                        if (value.asInt != 2) parseGeofenceValue(key, mapZones)
                    }
                }
            }
            return mapZones
        }

    override val geoFencesTab: Int
        get() {
            val znsvlist = prefs.mapZones
            val jElementZnsvlist = JsonParser.parseString(znsvlist ?: "{}")
            // Defaults to 1 when 'm' is missing or cannot be read as an int.
            var geoFencesTab = 1
            if (jElementZnsvlist.isJsonObject) {
                val jOZnsvlist = jElementZnsvlist.asJsonObject
                if (jOZnsvlist.has("m")) {
                    try {
                        geoFencesTab = jOZnsvlist.get("m").asInt
                    } catch (e: Exception) {
                    }
                }
            }
            return geoFencesTab
        }

    override val zonesFlag: Int
        get() {
            val znsn = prefs.znsn
            // znsn is parsed as an int and OR-ed with 2 when zlg is anything other than '0'.
            // Example: znsn '1' and zlg '1' give 1 or 2 = 3. Both null give 0.
            return (znsn ?: "0").toInt() or (if ((prefs.zlg ?: "0") == "0") 0 else 2)
        }

    private fun parseZlst(mapZones: MutableMap<Long, List<Long>?>, zlst: JsonArray) {
        for (i in 0 until zlst.size()) {
            // Only string primitives that contain an underscore are parsed. Nested arrays, objects
            // and plain ids are skipped.
            if (!zlst[i].isJsonPrimitive) continue
            val value = zlst[i].asString
            if (value.contains("_")) parseGeofenceValue(value, mapZones)
        }
    }

    private fun parseZnsvlist(mapZones: MutableMap<Long, List<Long>?>, jo: JsonObject) {
        // The mode defaults to 1, so without 'm', entries with value 2 are dropped. Example:
        // {"m":0,"e":{"3_7":1,"3_8":2}} drops 3_7 and keeps 3_8, giving {3:[8]}.
        var visibility = 1
        if (jo.has("m")) {
            try {
                visibility = jo.get("m").asInt
            } catch (e: Exception) {
            }
        }
        // entries whose value equals the tab mode + 1 are skipped
        if (jo.has("e")) {
            val jOe = jo.getAsJsonObject("e").entrySet()
            for ((key, value) in jOe) {
                if (value.asInt != visibility + 1) parseGeofenceValue(key, mapZones)
            }
        }
    }

    /**
     * Adds one fence id under its group id and creates that group's list on first use.
     */
    private fun parseGeofenceValue(value: String, mapZones: MutableMap<Long, List<Long>?>) {
        // Trailing empty pieces are removed, so '5_12_' splits into ['5', '12']. Only the first
        // two pieces are read.
        val groupAndFence = value.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        try {
            val groupId = groupAndFence[0].toLong()
            val fenceId = groupAndFence[1].toLong()
            // The cast to MutableList holds because every list in the map is created by this
            // method. All callers pass in a new empty map.
            if (mapZones.containsKey(groupId)) {
                (mapZones[groupId]!! as MutableList<Long>).add(fenceId)
            } else {
                mapZones[groupId] = object : ArrayList<Long>() {
                    init {
                        add(fenceId)
                    }
                }
            }
        } catch (e: NumberFormatException) {
            // Only NumberFormatException is caught, so a non-numeric id is logged and skipped.
            e.printStackTrace()
        }
    }

    override fun setResourceMeasure(measureResource: Map<Long, Int>) {
        prefs.measureResource = measureResource
    }

    override fun getResourceMeasure(resourceId: Long): Int {
        return prefs.getResourceMeasure(resourceId)
    }

    override fun setResourceAccess(userAccessLevel: Map<Long, Long>) {
        prefs.setResourceAccess(userAccessLevel)
    }

    override val currentResourceMeasure: Int
        get() {
            return prefs.getCurrentResourceMeasure()
        }

    override fun getGPRSDuration(): Long? {
        return prefs.gprsDuration
    }

    override fun getResourceAccess(resourceId: Long): Long? {
        return prefs.getResourceAccess(resourceId)
    }

    override val allResourcesAccess: Map<Long, Long>
        get() {
            return prefs.resourceAccessLevel ?: mapOf()
        }

    override val currentResourceAccess: Long?
        get() {
            return prefs.getCurrentResourceAccess()
        }

    /**
     * The second DST range is written only when both of its ends are given. Otherwise nothing is
     * written for it.
     */
    override fun setDst(dstFrom1: Long, dstTo1: Long, dstFrom2: Long?, dstTo2: Long?) {
        prefs.setDstFrom(dstFrom1)
        prefs.setDstTo(dstTo1)
        if (dstFrom2 != null && dstTo2 != null) {
            prefs.setDst2From(dstFrom2)
            prefs.setDst2To(dstTo2)
        }
    }

    /**
     * Applies only the properties present on the user; a null field leaves its stored setting
     * unchanged. An integer switch becomes true only for 1, so any other value means false.
     */
    override fun updateUserFields(user: UserData) {
        val property = user.property
        property.hostingMonitoringUnitIds?.let {
            // The positional true, true means hosting mode and units tab. The group list below
            // passes false for the units-tab flag.
            monitoringDao.updateIds(it.convertToMonitoringEntities(true), true, true)
        }

        property.hostingMonitoringGroupIds?.let {
            monitoringDao.updateIds(it.convertToMonitoringEntities(true), true, false)
        }

        property.unitIcons?.let { prefs.setUseUnitIcon(it == 1) }
        property.unitNames?.let { prefs.setUseUnitName(it == 1) }
        property.geofenceInsteadAddress?.let { prefs.setUseGeofencesInsteadAddress(it == 1) }
        property.groupUnits?.let { prefs.setGroupUnits(it == 1) }
        property.geofences?.let { prefs.setUseGeofences(it == 1) }
        property.googleTraffic?.let { prefs.setUseGoogleTraffic(it == 1) }
        property.showDirection?.let { prefs.setShowDirection(it) }
        property.moveDuration?.let { prefs.setUserMoveDuration(it) }
        property.zlg?.let { prefs.zlg = it }
        property.znsn?.let { prefs.znsn = it }
        property.mapZones?.let { prefs.mapZones = it }
        property.mapLayer?.let {
            // Layer ids outside 1..4 and 11..13 are stored as 0. For example, 5 becomes 0 and 12
            // is kept.
            if (it !in 1..4 && it !in 11..13) {
                prefs.setMapLayer(0)
            } else {
                prefs.setMapLayer(it)
            }
        }
    }

    override val mobileAppProperties: List<MobileAppData>?
        get() {
            return prefs.mobileAppData
        }

    override fun addMobileApp(mobileAppData: MobileAppData) {
        // If no list is stored, mobileAppList is null, nothing is added and null is saved again.
        val mobileAppList = prefs.mobileAppData?.toMutableList()
        mobileAppList?.add(mobileAppData)
        prefs.mobileAppData = mobileAppList
    }

    override fun removeMobileApp(mobileAppData: MobileAppData) {
        val mobileAppList = prefs.mobileAppData?.toMutableList()
        // Matches by id only, and removes just the first match from the copy before saving it.
        val mobileApp = mobileAppList?.find { it.id == mobileAppData.id }
        if (mobileAppList != null && mobileApp != null) {
            mobileAppList.remove(mobileApp)
        }
        prefs.mobileAppData = mobileAppList
    }

    override var isSidChanged: Boolean
        get() {
            // Stays true until the setter is called with true, which records the current sid.
            // Setting false does nothing. When initSession stores a different session id, this
            // becomes true again.
            return prefs.sessionId != prefs.lastUpdatedSessionId
        }
        set(value) {
            if (value) {
                prefs.lastUpdatedSessionId = prefs.sessionId
            }
        }

    override var lastUserRefreshTime: Long
        get() {
            return prefs.getLastUserRefreshTime()
        }
        set(time) {
            prefs.setLastUserRefreshTime(time)
        }

    override var currentUnitId: Long?
        get() {
            return prefs.currentUnitId
        }
        set(currentUnitId) {
            prefs.currentUnitId = currentUnitId
        }

    override val sid: String
        get() {
            return prefs.sessionId
        }

    override val measureUser: Int
        get() {
            return prefs.getMeasureUser()
        }

    override val userMoveDuration: Long
        get() {
            return prefs.getUserMoveDuration()
        }

    override val serverUrlHash: Int
        get() {
            // Because canChangeServer() returns false in this class, this hash is 0.
            return if (canChangeServer()) {
                prefs.getAccountUrl().hashCode()
            } else {
                0
            }
        }

    override var dateTimeFormat: String
        get() {
            return prefs.dateFormat
        }
        set(dateTimeFormat) {
            prefs.dateFormat = dateTimeFormat
        }

    override var firstWeekDay: Int
        get() {
            return prefs.firstDayOfWeek
        }
        set(firstDayOfWeek) {
            prefs.firstDayOfWeek = firstDayOfWeek
        }

    override val userId: Long
        get() {
            return prefs.getUserId()
        }

    override val userAccessLevel: Long
        get() {
            return prefs.userAccessLevel
        }

    override val userName: String
        get() {
            return prefs.getUserName()
        }

    override val userEmail: String?
        get() {
            val userEmail = prefs.getUserEmail()
            // Both null and empty come back as an empty string, so this getter never returns null
            // despite its nullable type.
            return if (!userEmail.isNullOrEmpty()) userEmail else ""
        }

    override fun setMonitoringMode(isHosting: Boolean) {
        prefs.setMonitoringMode(isHosting)
    }

    override val isHostingMonitoringMode: Boolean
        get() {
            return prefs.isHostingMonitoringMode()
        }

    override fun getMonitoringGroupsIds(isHosting: Boolean): List<Long> {
        return monitoringDao.getGroupsIds(isHosting)
    }

    override val timeZone: Int
        get() {
            return prefs.getTimeZone()
        }

    override val timeZoneInServerFormat: Int
        get() {
            return prefs.getTimeZoneInServerFormat()
        }

    override var mapLayer: Int
        get() {
            return prefs.getMapLayer()
        }
        set(layer) {
            return prefs.setMapLayer(layer)
        }

    override val addressFormatFlags: Int?
        get() {
            return prefs.getAddressFormatFlags()
        }

    override val addressFormatCityRadius: Double?
        get() {
            return prefs.getAddressFormatCityRadius()
        }

    override val addressFormatDistFromUnit: Double?
        get() {
            return prefs.getAddressFormatDistFromUnit()
        }

    override var isUseUnitIcon: Boolean
        get() {
            return prefs.isUseUnitIcon()
        }
        set(value) {
            prefs.setUseUnitIcon(value)
        }

    override var isUseUnitName: Boolean
        get() {
            return prefs.isUseUnitName()
        }
        set(value) {
            prefs.setUseUnitName(value)
        }

    override var isUseGeoFences: Boolean
        get() {
            return prefs.isUseGeofences()
        }
        set(value) {
            prefs.setUseGeofences(value)
        }

    override var isShowZoomButton: Boolean
        get() {
            return prefs.isShowZoomButton()
        }
        set(value) {
            prefs.setShowZoomButton(value)
        }

    override var isUseGoogleTraffic: Boolean
        get() {
            return prefs.isUseGoogleTraffic()
        }
        set(value) {
            prefs.setUseGoogleTraffic(value)
        }

    override var isUseGeoFencesInsteadAddress: Boolean
        get() {
            return prefs.isUseGeofencesInsteadAddress()
        }
        set(value) {
            return prefs.setUseGeofencesInsteadAddress(value)
        }

    override val isGroupUnits: Boolean
        get() {
            return prefs.isGroupUnits()
        }

    override var isExpirationAlertFull: Boolean
        get() {
            return prefs.isExpirationAlertFull()
        }
        set(isExpirationAlertFull) {
            return prefs.setExpirationAlertFull(isExpirationAlertFull)
        }

    override fun setUseGroupUnits(value: Boolean) {
        prefs.setGroupUnits(value)
    }

    override fun getMonitoringUnitIds(isHosting: Boolean, isUnitsTab: Boolean): List<Long> {
        // On the units tab, hosting mode reads getUnitsTabIds while mobile mode uses a separate
        // DAO query, getUnitsTabIdsWithoutUpdates. The groups tab reads by mode.
        return if (isUnitsTab) {
            if (isHosting) {
                monitoringDao.getUnitsTabIds(isHosting)
            } else {
                monitoringDao.getUnitsTabIdsWithoutUpdates()
            }
        } else {
            monitoringDao.getGroupsTabIds(isHosting)
        }
    }

    override fun updateMonitoringIds(units: List<Long>, isHosting: Boolean) {
        // Writes the ids as units-tab entries for the given mode.
        val ids = units.convertToMonitoringEntities(isHosting)
        monitoringDao.updateIds(ids, isHosting, true)
    }

    override val updatedMonitoringUnitIds: List<Long>
        get() {
            // Reading this property can write to the DAO. When the hosting update set is smaller
            // than the mobile one, the hosting set is stored as the mobile update set and
            // returned. Example: 2 hosting and 5 mobile ids returns those 2 ids and writes them.
            // With 3 and 3, the mobile ids are returned unchanged.
            val hosting = monitoringDao.getHostingUpdatedUnitsIds()
            val mobile = monitoringDao.getMobileUpdatedUnitsIds()
            return when {
                hosting.size < mobile.size -> {
                    monitoringDao.updateIds(hosting, false, isUnitsTab = true, withUpdates = true)
                    return hosting.map { it.unitId }
                }
                // Returns an empty list when neither set applies.
                mobile.isNotEmpty() -> mobile.map { it.unitId }
                else -> emptyList()
            }
        }

    override val updatedMobileMonitoringUnitIds: List<Long>
        get() {
            // Uses the same comparison and side effect as updatedMonitoringUnitIds. Example: 2
            // hosting and 5 mobile ids returns the 2 hosting ids, and equal sizes return an empty
            // list.
            val hosting = monitoringDao.getHostingUpdatedUnitsIds()
            val mobile = monitoringDao.getMobileUpdatedUnitsIds()

            // Returns ids only when the mobile set was replaced. Otherwise the list is empty.
            return if (hosting.size < mobile.size) {
                monitoringDao.updateIds(hosting, false, isUnitsTab = true, withUpdates = true)
                hosting.map { it.unitId }
            } else {
                emptyList()
            }
        }

    override fun updateMonitoringIds(groups: Map<Long, List<Long>>, isHosting: Boolean) {
        // Converts the group map and writes it with isUnitsTab false.
        val ids = groups.convertToMonitoringEntities(isHosting)
        monitoringDao.updateIds(ids, isHosting, isUnitsTab = false)
    }

    override var token: String
        get() {
            return prefs.getToken()
        }
        set(token) {
            prefs.setToken(token)
        }

    override var serverTime: Long
        get() {
            return prefs.getServerTime()
        }
        set(serverTime) {
            prefs.setServerTime(serverTime)
        }

    override val serverTimeWithZone: ServerTime
        get() {
            // The time value is prefs.getServerTime() unchanged. Only the zone is computed, using
            // the DST state at that same stored server time.
            return ServerTime(prefs.getServerTime(), this.getSimpleTimeZone())
        }

    override fun getServerTimeWithDstZone(time: Long): ServerTime {
        // The stored server time stays the time value. Only the DST decision uses the given time,
        // which must be in milliseconds because getTimezoneOffset uses it directly as
        // timeInMillis.
        return ServerTime(prefs.getServerTime(), this.getSimpleTimeZone(time))
    }

    override var isShowDirection: Boolean
        get() {
            return prefs.isShowDirection()
        }
        set(value) {
            prefs.setShowDirection(value)
        }

    override fun getlang(): String {
        return Locale.getDefault().language
    }

    /**
     * Kept in memory only; logout resets it to an empty list.
     */
    override var reportTemplates: List<ReportTemplateData> = mutableListOf()

    override fun getMobileApp(fcmToken: String?): MobileAppData? {
        // Matches on registrationId, so a null token matches an app whose registrationId is null.
        return prefs.mobileAppData?.find { it.registrationId == fcmToken }
    }

    private fun getTimezone(): Int {
        return prefs.getTimeZone()
    }

    /**
     * Returns the offset in seconds. It starts from the stored timezone base and adds 3600 for
     * each stored DST range that contains the moment. When no range is stored at all, it adds the
     * savings from the zone's DST rules instead. time is in milliseconds; without it, the stored
     * server time in seconds is multiplied by 1000.
     */
    private fun getTimezoneOffset(time: Long? = null): Int {
        // Takes the low 16 bits as the base offset. When bit 31 is set, the upper 16 bits are
        // filled with ones, which makes the value negative. Example: 0x00000E10 gives 3600, and
        // 0x8000F1F0 gives 0xFFFFF1F0, which is -3600.
        val timezone = getTimezone() and 0xffff or
                if ((getTimezone() and 0x80000000.toInt()) != 0) 0xffff0000.toInt() else 0

        val dstFrom1 = prefs.getDstFrom()
        val dstTo1 = prefs.getDstTo()
        val dstFrom2 = prefs.getDst2From()
        val dstTo2 = prefs.getDst2To()

        var res = timezone

        if (dstFrom1 != null && dstTo1 != null) {
            val dstBegin = Calendar.getInstance()
            val dstEnd = Calendar.getInstance()
            val now = Calendar.getInstance()
            // Stored DST bounds are in seconds. Both bounds are moved into the year of the moment
            // being checked, so one stored range is reused every year. The test includes both
            // ends.
            dstBegin.timeInMillis = dstFrom1 * 1000
            dstEnd.timeInMillis = dstTo1 * 1000
            now.timeInMillis = time ?: (prefs.getServerTime() * 1000)

            val year = now.get(Calendar.YEAR)
            dstBegin.set(Calendar.YEAR, year)
            dstEnd.set(Calendar.YEAR, year)
            if (dstBegin.timeInMillis <= now.timeInMillis && now.timeInMillis <= dstEnd.timeInMillis) {
                res += 3600
            }
        }

        // The second range is checked on its own. If both ranges contain the moment, 7200 is added
        // in total.
        if (dstFrom2 != null && dstTo2 != null) {
            val dstBegin = Calendar.getInstance()
            val dstEnd = Calendar.getInstance()
            val now = Calendar.getInstance()
            dstBegin.timeInMillis = dstFrom2 * 1000
            dstEnd.timeInMillis = dstTo2 * 1000
            now.timeInMillis = time ?: (prefs.getServerTime() * 1000)

            val year = now.get(Calendar.YEAR)
            dstBegin.set(Calendar.YEAR, year)
            dstEnd.set(Calendar.YEAR, year)
            if (dstBegin.timeInMillis <= now.timeInMillis && now.timeInMillis <= dstEnd.timeInMillis) {
                res += 3600
            }
        }

        if (dstFrom1 == null && dstTo1 == null && dstFrom2 == null && dstTo2 == null) {
            // no explicit DST ranges: derive DST from the timezone flags
            if ((timeZoneInServerFormat and DstFlags.TZ_TYPE_WITH_DST) == DstFlags.TZ_TYPE_WITH_DST) {
                // getDSTSettings gets no calendar here, so branches that depend on one take their
                // other path. The leap-year rule uses the non-leap days, and the 2011 rule sets
                // nothing. res is passed to SimpleTimeZone in milliseconds as the raw offset, and
                // as text for the ID.
                getDSTSettings(null, res).apply {
                    val dst = SimpleTimeZone(res * 1000, res.toString(), mStartMonth, mStartDay, mStartDayOfWeek, mStartTime, mEndMonth, mEndDay, mEndDayOfWeek, mEndTime, mDaylightSavings)
                    // dstSavings is in milliseconds and res is in seconds, so the saving is
                    // divided by 1000 before it is added. It is added only inside the DST period.
                    if (dst.inDaylightTime(Date(time ?: (prefs.getServerTime() * 1000)))) {
                        res += dst.dstSavings / 1000
                    }
                }
            }
        }

        return res
    }

    /**
     * Builds the start and end rules from the custom DST bits of timeZoneInServerFormat; a value
     * that matches no branch keeps the DaylightSavingsTime defaults. offset is tested only for the
     * custom UTC type. In that case both time modes are set to 2 after the branch runs, which
     * replaces the 1 that some branches set.
     */
    fun getDSTSettings(calendar: Calendar?, offset: Int): DaylightSavingsTime {
        val dst = DaylightSavingsTime()
        val dstFlag = timeZoneInServerFormat and DstFlags.TZ_CUSTOM_DST_MASK
        when (dstFlag) {
            DstFlags.DST_MAR2SUN2AM_NOV1SUN2AM -> {
                dst.updateStartTime(Calendar.MARCH, 2, 1, 7200000)
                dst.updateEndTime(Calendar.NOVEMBER, 1, 1, 7200000)
            }
            DstFlags.DST_MAR6SUN_OCT6SUN -> {
                dst.updateStartTime(Calendar.MARCH, -1, 1)
                dst.updateEndTime(Calendar.OCTOBER, -1, 1)
            }
            DstFlags.DST_MAR6SUN1AM_OCT6SUN1AM -> {
                dst.updateStartTime(Calendar.MARCH, -1, 1, 3600000)
                dst.updateEndTime(Calendar.OCTOBER, -1, 1, 3600000)
            }
            DstFlags.DST_MAR6FRI_OCT6FRI -> {
                dst.updateStartTime(Calendar.MARCH, 1, 6)
                dst.updateEndTime(Calendar.OCTOBER, -1, 6)
            }
            DstFlags.DST_MAR6SUN2AM_OCT6SUN2AM -> {
                // Rules are set only when a calendar for a year up to 2011 is given. Otherwise the
                // defaults remain.
                if (calendar != null && calendar.get(Calendar.YEAR) <= 2011) {
                    dst.updateStartTime(Calendar.MARCH, -1, 1, 7200000)
                    dst.updateEndTime(Calendar.OCTOBER, -1, 1, 7200000)
                }
            }
            DstFlags.DST_MAR6FRI_OCT6FRI_SYRIA -> {
                dst.updateStartTime(Calendar.MARCH, -1, 6)
                dst.updateEndTime(Calendar.OCTOBER, -1, 6)
            }
            DstFlags.DST_APR1SUN2AM_OCT6SUN2AM -> {
                dst.updateStartTime(Calendar.APRIL, 1, 1, 7200000)
                dst.updateEndTime(Calendar.OCTOBER, -1, 1, 7200000)
            }
            DstFlags.DST_MAR2SUN_NOV1SUN -> {
                dst.updateStartTime(Calendar.MARCH, 2, 1)
                dst.updateEndTime(Calendar.NOVEMBER, 1, 1)
                // Both time modes are set to 1 here, but the shared check after the when can still
                // change them to 2.
                dst.mEndTimeMode = 1
                dst.mStartTimeMode = dst.mEndTimeMode
            }
            DstFlags.DST_MAR21_22SUN_SEP20_21SUN -> {
                // The start and end days shift by one in leap years: 21 and 20 instead of 22 and
                // 21. A null or non-Gregorian calendar gets the non-leap days.
                if (calendar is GregorianCalendar && calendar.isLeapYear(calendar.get(Calendar.YEAR))) {
                    dst.updateStartTime(Calendar.MARCH, 21, 0)
                    dst.updateEndTime(Calendar.SEPTEMBER, 20, 0)
                } else {
                    dst.updateStartTime(Calendar.MARCH, 22, 0)
                    dst.updateEndTime(Calendar.SEPTEMBER, 21, 0)
                }
                dst.mEndTimeMode = 1
                dst.mStartTimeMode = dst.mEndTimeMode
            }
            DstFlags.DST_SEP1SUN_APR1SUN -> {
                dst.updateStartTime(Calendar.SEPTEMBER, 1, 1)
                dst.updateEndTime(Calendar.APRIL, 1, 1)
            }
            DstFlags.DST_SEP6SUN_APR1SUN -> {
                dst.updateStartTime(Calendar.SEPTEMBER, -1, 1)
                dst.updateEndTime(Calendar.APRIL, 1, 1)
            }
            DstFlags.DST_AUG2SUN_MAY2SUN -> {
                dst.updateStartTime(Calendar.AUGUST, 2, 1)
                dst.updateEndTime(Calendar.MAY, 2, 1)
            }
            DstFlags.DST_OCT3SUN_FEB3SUN -> {
                dst.updateStartTime(Calendar.OCTOBER, 3, 1)
                dst.updateEndTime(Calendar.FEBRUARY, 3, 1)
            }
            DstFlags.DST_OCT1SUN_MAR6SUN -> {
                dst.updateStartTime(Calendar.OCTOBER, 1, 1)
                dst.updateEndTime(Calendar.MARCH, -1, 1)
            }
            DstFlags.DST_OCT1SUN_MAR2SUN -> {
                dst.updateStartTime(Calendar.OCTOBER, 1, 1)
                dst.updateEndTime(Calendar.MARCH, 2, 1)
            }
            DstFlags.DST_OCT1SUN_APR1SUN -> {
                dst.updateStartTime(Calendar.OCTOBER, 1, 1)
                dst.updateEndTime(Calendar.APRIL, 1, 1)
            }
            DstFlags.DST_NOV1SUN_JAN3SUN -> {
                dst.updateStartTime(Calendar.NOVEMBER, 1, 1)
                dst.updateEndTime(Calendar.JANUARY, 3, 1)
            }
        }

        if ((DstFlags.TZ_DST_TYPE_MASK and offset) == DstFlags.TZ_DST_TYPE_CUSTOM_UTC) {
            dst.mEndTimeMode = 2
            dst.mStartTimeMode = dst.mEndTimeMode
        }

        return dst
    }

    /**
     * The offset in seconds becomes milliseconds for the raw offset, and the zone ID is the offset
     * as text. For example, 10800 gives the ID '10800'.
     */
    private fun getSimpleTimeZone(): SimpleTimeZone {
        val offset = getTimezoneOffset()
        return SimpleTimeZone(offset * 1000, offset.toString())
    }

    private fun getSimpleTimeZone(time: Long): SimpleTimeZone {
        val offset = getTimezoneOffset(time)
        return SimpleTimeZone(offset * 1000, offset.toString())
    }

    /**
     * Collects the ids for each item type this session tracks. Resources come from the keys of the
     * access map, or from the single resourceId when no map is stored. Units combine the
     * monitoring ids for the current mode and tab with the saved video map unit id, if any, and
     * the set removes duplicates.
     */
    override fun getAllSessionIds(isUnitsMonitoringMode: Boolean): Map<ItemType, Set<Long>> {
        val isHosting = isHostingMonitoringMode
        return mutableMapOf(
                Pair(ItemType.USER, setOf(prefs.getUserId())),
                Pair(ItemType.AVL_RESOURCE, prefs.resourceAccessLevel?.map { it.key }?.toSet()
                        ?: setOf(prefs.resourceId)),
                Pair(ItemType.AVL_UNIT, (getMonitoringUnitIds(isHosting, isUnitsMonitoringMode) + listOfNotNull(prefs.getVideoUnitIMapId())).toSet())
        ).apply {
            // Group ids are added only in groups mode, so in units mode the map has no
            // AVL_UNIT_GROUP key.
            if (!isUnitsMonitoringMode) {
                put(ItemType.AVL_UNIT_GROUP, monitoringDao.getGroupsIds(isHosting).toSet())
            }
        }
    }

    override fun saveVideoMapUnitId(unitId: Long?) {
        prefs.saveVideoMapUnitId(unitId)
    }

    /**
     * Kept in memory only, unlike videoMapUnitID, which is read from prefs. logout sets it to
     * null.
     */
    private var videoUnitForMap: UnitData? = null

    override fun saveUnitForVideoMap(unit: UnitData?) {
        this.videoUnitForMap = unit
    }

    override val unitForVideoMap: UnitData?
        get() = videoUnitForMap

    override fun getVideoFilesCameraVisibilitySettings(
        unitId: Long,
        fileTimestamp: String
    ): UnitStreamsSettingsData? {
        return prefs.getVideoFilesCameraVisibilitySettings(unitId, fileTimestamp)
    }

    override fun saveVideoFilesCameraVisibilitySettings(
        unitId: Long,
        fileTimestamp: String,
        settings: UnitStreamsSettingsData
    ) {
        prefs.saveVideoFilesCameraVisibilitySettings(unitId, fileTimestamp, settings)
    }

    /**
     * Kept in memory only; it starts as an empty string and logout resets it to an empty string.
     */
    override var videoToken: String? = ""

    override val videoMapUnitID: Long?
        get() {
            return prefs.getVideoUnitIMapId()
        }

    /**
     * Kept in memory only; logout clears it.
     */
    override var resources: List<String> = emptyList()

    /**
     * Returns false here, which makes serverUrlHash 0 and isLocalVersionLowerThan2204 false.
     */
    override fun canChangeServer(): Boolean {
        return false
    }
}
