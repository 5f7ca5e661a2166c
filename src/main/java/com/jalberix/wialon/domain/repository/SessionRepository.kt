/*
 * Declares session state and operations: login by token or hash, logout, session id and user
 * lookups, units versus groups monitoring mode and monitored ids, expiration alerts, server time,
 * geofence tabs and visibility, navigation menu items, video stream settings and push-token
 * comparison.
 */
package com.jalberix.wialon.domain.repository

import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.AppUser
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.menu.NavigationMenuItem
import com.jalberix.wialon.domain.entities.menu.ProfileTypeNameDomain
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings

interface SessionRepository {

    fun login(wialonToken: String)

    fun loginWithHash(hash: String)

    /**
     * isSureLogout defaults to false, so a caller must pass true explicitly to request it.
     */
    fun logout(sessionId: String, isSureLogout: Boolean = false)

    fun setMonitoringMode(isUnits: Boolean)

    fun setIsUnitsMonitoringMode(isUnits: Boolean)

    fun isHostingMonitoringMode(): Boolean

    /**
     * Takes two separate Boolean flags, isUnits and isUnitsMonitoring, so they can differ on a
     * single call.
     */
    fun getMonitoringUnitIds(isUnits: Boolean, isUnitsMonitoring: Boolean): List<Long>

    fun getMonitoringGroupsIds(isUnits: Boolean): List<Long>

    fun checkSession(sid: String)

    /**
     * The same name is overloaded below for a map from Long keys to id lists.
     */
    fun updateMonitoringIds(newIds: List<Long>, isUnits: Boolean)

    fun updateMonitoringIds(newIds: Map<Long, List<Long>>, isUnits: Boolean)

    fun getSid(): String

    fun getUser(): AppUser

    fun getUserId(): Long

    fun getDateOfLocalExpiration(): Long?

    fun getDateOfExpirationAlert(): Pair<Long, String>?

    fun getResourceId(): Long

    fun getVideoToken(): String

    fun getToken(): String

    fun setToken(token: String)

    fun getDateOfLastLocalExpirationAlert(): Long

    fun setDateOfLastLocalExpirationAlert(date: Long)

    fun getUnitInfoTab(): Pair<Int, Int>

    fun setUnitInfoTab(tab: Pair<Int, Int>)

    fun getMeasureSystem(): Int

    fun addNewUnits()

    fun isNewUnitsAvailable(): Boolean

    fun clearNewUnits()

    fun setServerTime(time: Long)

    /**
     * Nullable return, so callers must handle the case with no server time value.
     */
    fun getServerTimeWithZone(): ServerTime?

    fun setGeoFencesTab(isGeoFences: Boolean)

    fun getGeoFencesTab(): Int

    /**
     * Both geofence getters return a HashMap keyed by Long with lists of Long ids, a mutable map
     * type rather than a read-only Map.
     */
    fun getShownGeoFences(): HashMap<Long, List<Long>>

    fun getShownGeoFencesInGroups(): HashMap<Long, List<Long>>

    fun getTypeLibrary(): List<ProfileTypeNameDomain>?

    fun getNavigationMenuItems(): List<NavigationMenuItem>

    fun setNavigationMenuItems(items: List<NavigationMenuItem>)

    fun getUserMoveDuration(): Long

    /**
     * Nullable, so callers must handle the case with no unit.
     */
    fun getVideoUnitForMap(): AppUnit?

    fun getUnitStreamsSettings(unitId: Long): UnitStreamsSettings?

    fun saveUnitStreamsSettings(unitId: Long, settings: UnitStreamsSettings)

    /**
     * Builds a String from a time value and an array of unit ids.
     */
    fun createLocatorUrl(time: Long, unitsIds: LongArray): String

    fun getCurrentResourceMeasureSystem(): Int

    fun getResourceMeasureSystem(resourceId: Long): Int

    fun isAlreadyLoggingExpiration(): Boolean

    /**
     * resId may be null, and asGroup and forceDelete default to false, so callers get the plain
     * behaviour unless they pass those flags.
     */
    fun changeGeoFencesVisibility(resId: Long?, geoFencesList: List<Long>, visibility: Boolean, asGroup: Boolean = false, forceDelete: Boolean = false)

    fun getGPRSDuration(): Long?

    fun setIsAlreadyLoggingExpiration(value: Boolean)

    fun isSamePushTokens(): Boolean

    fun isSameMobileAppProperties(currentAppName: String, currentAppId: String, currentDevice: String): Boolean

    /**
     * UpdateSessionItems reads this when no tab was given through its params, stores the result
     * and passes it to ItemRepository.updateSessionItems.
     */
    fun isUnitsMonitoringMode(): Boolean
}
