/*
 * Declares the contract for session state held on the device: the login token, session id and
 * server address, the user and resource settings that come with a session, map and display
 * preferences, lists of monitored ids, and cached video, notification, report and mobile-app data.
 * A session is loaded through initSession with a SessionData, and further values arrive through
 * the set, update and save methods; callers read them back through the matching properties and
 * getters. Access levels and measure systems are kept per resource id. Monitored ids come in
 * hosting and non-hosting variants, chosen by Boolean arguments.
 */
package com.jalberix.wialon.data.repository.session

import com.jalberix.wialon.data.model.ProfileTypeLibraryItemData
import com.jalberix.wialon.data.model.SessionData
import com.jalberix.wialon.data.model.UserData
import com.jalberix.wialon.data.model.item.MobileAppData
import com.jalberix.wialon.data.model.item.UnitData
import com.jalberix.wialon.data.repository.UnitStreamsSettingsData
import com.jalberix.wialon.data.repository.notification.NotificationData
import com.jalberix.wialon.data.repository.reports.ReportTemplateData
import com.jalberix.wialon.data.utils.ServerTime
import com.jalberix.wialon.data.wialon.ItemType

interface SessionLocal {

    var token: String

    val sid: String

    val serverUrl: String

    var resources: List<String>

    val userName: String

    fun initSession(session: SessionData)

    fun logout()

    var serverTime: Long
    val timeZone: Int

    /**
     * The second from/to pair is nullable, so a caller can pass a single daylight-saving interval;
     * the first pair is always required.
     */
    fun setDst(dstFrom1: Long, dstTo1: Long, dstFrom2: Long?, dstTo2: Long?)

    val currentResourceAccess: Long?

    val currentResourceMeasure: Int

    val measureUser: Int

    val resourceId: Long

    fun canChangeServer(): Boolean

    fun getResourceMeasure(parentResourceId: Long): Int

    /**
     * Takes a map from resource id to access level, which getResourceAccess and allResourcesAccess
     * expose again.
     */
    fun setResourceAccess(userAccessLevel: Map<Long, Long>)

    fun setResourceMeasure(measureResource: Map<Long, Int>)

    /**
     * Groups ids by ItemType; each value is a Set, so an id appears at most once per type. The
     * flag switches the result between units-monitoring mode and the other mode.
     */
    fun getAllSessionIds(isUnitsMonitoringMode: Boolean): Map<ItemType, Set<Long>>

    /**
     * The result is nullable, so callers must handle a resource id that has no known access level.
     */
    fun getResourceAccess(resourceId: Long): Long?

    var geoFencesParam: String?

    var dateTimeFormat: String

    var isUseUnitIcon: Boolean

    var isUseUnitName: Boolean

    var isUseGeoFences: Boolean

    var isUseGeoFencesInsteadAddress: Boolean

    var isUseGoogleTraffic: Boolean

    var firstWeekDay: Int

    var mapLayer: Int

    fun getGPRSDuration(): Long?

    val userMoveDuration: Long

    val userAccessLevel: Long

    val geoFencesTab: Int

    /**
     * This overload takes a flat list of unit ids. The overload below takes group ids mapped to
     * their unit ids. Both need the hosting flag, like the monitoring getters further down.
     */
    fun updateMonitoringIds(units: List<Long>, isHostingMode: Boolean)

    fun updateMonitoringIds(groups: Map<Long, List<Long>>, isHostingMode: Boolean)

    fun updateUserFields(user: UserData)

    fun setMonitoringMode(isHostingMode: Boolean)

    fun setUseGroupUnits(isGroupUnits: Boolean)

    fun getMonitoringUnitIds(isHosting: Boolean, isUnitsTab: Boolean): List<Long>

    fun getMonitoringGroupsIds(isHostingMode: Boolean): List<Long>

    fun getUnitStreamsSettings(unitId: Long): UnitStreamsSettingsData

    fun saveUnitStreamsSettings(unitId: Long, settings: UnitStreamsSettingsData)

    var currentUnitId: Long?

    val isHostingMonitoringMode: Boolean

    var isSidChanged: Boolean

    var videoToken: String?

    val ajaxVersion: String?

    val isGroupUnits: Boolean

    val isLocalVersionLowerThan2204: Boolean

    val isWialonLocalExpired: Boolean

    val serverTimeWithZone: ServerTime

    val deviceDensity: Int

    var isShowDirection: Boolean

    var isShowZoomButton: Boolean

    /**
     * Exposed as a mutable HashMap, so callers can change its entries in place; values are
     * nullable lists keyed by a Long.
     */
    val shownGeoFences: HashMap<Long, List<Long>?>

    val shownGeoFencesInGroups: HashMap<Long, List<Long>?>

    val unitForVideoMap: UnitData?

    fun saveUnitForVideoMap(unitData: UnitData?)

    fun getVideoFilesCameraVisibilitySettings(unitId: Long, fileTimestamp: String): UnitStreamsSettingsData?

    fun saveVideoFilesCameraVisibilitySettings(unitId: Long, fileTimestamp: String, settings: UnitStreamsSettingsData)

    fun addMobileApp(app: MobileAppData)

    val mobileAppProperties: List<MobileAppData>?

    fun getMobileApp(gcmToken: String?): MobileAppData?

    fun removeMobileApp(app: MobileAppData)

    var typeLibrary: List<ProfileTypeLibraryItemData>

    var reportTemplates: List<ReportTemplateData>

    val addressFormatFlags: Int?
    val addressFormatCityRadius: Double?
    val addressFormatDistFromUnit: Double?

    val zonesFlag: Int

    fun getlang(): String

    val dateOfExpiration: Long?

    val dateOfExpirationAlert: Pair<Long, String>?

    var isExpirationAlertFull: Boolean

    val videoMapUnitID: Long?

    fun saveVideoMapUnitId(unitId: Long?)

    var isIgnoreGeoFencesVisibilityUpdate: Boolean

    /**
     * Unlike serverTimeWithZone, this takes an explicit time value and returns it as a ServerTime.
     */
    fun getServerTimeWithDstZone(time: Long): ServerTime

    val timeZoneInServerFormat: Int

    val isParametersAvailable: Boolean

    var notificationTemplates: List<NotificationData>

    val serverUrlHash: Int

    val userEmail: String?

    val userId: Long

    val allResourcesAccess: Map<Long, Long>

    var lastUserRefreshTime: Long

    val updatedMobileMonitoringUnitIds: List<Long>

    val updatedMonitoringUnitIds: List<Long>

    val mapZones: HashMap<Long, List<Long>?>
}
