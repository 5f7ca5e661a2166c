/*
 * Implements SessionRepository by combining local session storage, app settings and remote calls.
 * A login fetches SessionData from sessionRemote, and updateSession spreads it into UrlSource,
 * Features and sessionLocal. Most getters then read values back from sessionLocal or
 * appSettingsLocal, several of them through BaseRepository's withTry. Per-server settings such as
 * the navigation menu and the expiration alerts are keyed by UrlSource.mainApiUrl, so they rely on
 * updateSession having set that URL. Geofence and unit changes edit stored state, send it to the
 * server and then notify eventObservable, and logout clears the local caches before it calls the
 * server.
 */
package com.jalberix.wialon.data.repository.session

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalberix.wialon.data.BuildConfigProperties
import com.jalberix.wialon.data.Features
import com.jalberix.wialon.data.UrlSource
import com.jalberix.wialon.data.mapper.toDomain
import com.jalberix.wialon.data.model.NavigationMenuItemData
import com.jalberix.wialon.data.model.SessionData
import com.jalberix.wialon.data.model.item.UnitData
import com.jalberix.wialon.data.model.toDomain
import com.jalberix.wialon.data.model.toProfileTypeDomain
import com.jalberix.wialon.data.repository.BaseRepository
import com.jalberix.wialon.data.repository.application.AppSettingsLocal
import com.jalberix.wialon.data.repository.geofence.GeoFenceLocal
import com.jalberix.wialon.data.repository.geofence.GeoFenceRemote
import com.jalberix.wialon.data.repository.gis.GisLocal
import com.jalberix.wialon.data.repository.item.ItemLocal
import com.jalberix.wialon.data.repository.item.ItemRemote
import com.jalberix.wialon.data.repository.item.toDomain
import com.jalberix.wialon.data.repository.notification.toData
import com.jalberix.wialon.data.repository.reports.ReportsLocal
import com.jalberix.wialon.data.wialon.ItemType
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.AppUser
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.Settings
import com.jalberix.wialon.domain.entities.menu.NavigationMenuItem
import com.jalberix.wialon.domain.entities.menu.ProfileTypeNameDomain
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventObservable
import com.jalberix.wialon.domain.repository.SessionRepository
import javax.inject.Inject

/**
 * Holds no mutable fields of its own. All state read or written here lives in the injected stores
 * or in the UrlSource and Features objects, so two instances built over the same dependencies see
 * the same data.
 */
class SessionDataRepository @Inject constructor(private val sessionLocal:SessionLocal,
                                                private val sessionRemote:SessionRemote,
                                                private val itemRemote:ItemRemote,
                                                private val itemLocal:ItemLocal,
                                                private val appSettingsLocal:AppSettingsLocal,
                                                private val gisLocal:GisLocal,
                                                private val geoFenceLocal: GeoFenceLocal,
                                                private val reportsLocal:ReportsLocal,
                                                private val eventObservable: EventObservable,
                                                private val geoFenceRemote: GeoFenceRemote):BaseRepository(),SessionRepository {

    override fun saveUnitStreamsSettings(unitId:Long, settings:UnitStreamsSettings) {
        sessionLocal.saveUnitStreamsSettings(unitId,settings.toData())
    }

    override fun getUnitStreamsSettings(unitId:Long):UnitStreamsSettings? {
        return sessionLocal.getUnitStreamsSettings(unitId)?.toDomain()
    }

    override fun getResourceId():Long {
        return sessionLocal.resourceId
    }

    override fun getGPRSDuration():Long? {
        return sessionLocal.getGPRSDuration()
    }

    override fun getSid():String {
        return withTry {
            val sid=sessionLocal.sid
            sid
        }
    }
    override fun getUserId():Long {
        return sessionLocal.userId
    }

    override fun isUnitsMonitoringMode():Boolean {
        return appSettingsLocal.isUnitsMonitoringMode
    }

    override fun setIsUnitsMonitoringMode(isUnits:Boolean) {
        appSettingsLocal.setIsUnitsMonitoringMode(isUnits)
    }

    override fun getUnitInfoTab():Pair<Int, Int> {
        // The !! throws a NullPointerException when appSettingsLocal has no tab pair stored, so
        // callers depend on a value having been set or defaulted there.
        return appSettingsLocal.unitInfoTab!!
    }

    override fun setUnitInfoTab(tab:Pair<Int, Int>) {
        appSettingsLocal.unitInfoTab = tab
    }

    override fun isSameMobileAppProperties(currentAppName:String,currentAppId:String,
                                           currentDevice:String):Boolean {
        // Returns true at the first stored entry whose appId, device and name all equal the
        // arguments. A null property list, an empty list or a partial match on any entry gives
        // false.
        sessionLocal.mobileAppProperties?.forEach { mobileAppProperty->
            if(mobileAppProperty.appId==currentAppId &&
               mobileAppProperty.device==currentDevice
               && mobileAppProperty.name==currentAppName) {
                return true
            }
        }
        return false
    }

    override fun isSamePushTokens():Boolean {
        // Compares each stored registrationId with the current token held in appSettingsLocal. If
        // any one entry matches, the tokens count as the same. A null or empty list gives false.
        sessionLocal.mobileAppProperties?.forEach { mobileAppProperty->
            if(mobileAppProperty.registrationId==appSettingsLocal.fcmOrHuaweiToken){
                return true
            }
        }
        return false
    }

    override fun getVideoUnitForMap():AppUnit? {
        // Returns null when no unit is stored for the video map. Otherwise the unit is converted
        // with the current sid, measure system, server time, direction flag and parameters flag,
        // all read from sessionLocal at call time.
        return sessionLocal.unitForVideoMap?.toDomain(sessionLocal.sid,
                                                           sessionLocal.measureUser,
                                                           sessionLocal.serverTimeWithZone,
                                                           sessionLocal.isShowDirection,
                                                           sessionLocal.isParametersAvailable)
    }

    override fun getVideoToken():String {
        // Fetches the token lazily and caches it. A null or empty cached value triggers
        // getOrCreateVideoToken, and the result is stored in sessionLocal, so later calls make no
        // remote request. If the server returns an empty string, the next call asks again.
        var videoToken=sessionLocal.videoToken.orEmpty()
        if(videoToken.isEmpty()){
            val remoteToken=sessionRemote.getOrCreateVideoToken(sessionLocal.userId,sessionLocal.sid)
            videoToken=remoteToken
            sessionLocal.videoToken = remoteToken
        }
        return videoToken
    }

    override fun setMonitoringMode(isHosting:Boolean) {
        withTry {
            sessionLocal.setMonitoringMode(isHosting)
        }
    }

    override fun isHostingMonitoringMode():Boolean {
        return withTry {
            sessionLocal.isHostingMonitoringMode
        }
    }

    override fun isNewUnitsAvailable():Boolean {
        // A null list and an empty list both mean there are no new units.
        return !sessionLocal.updatedMonitoringUnitIds.isNullOrEmpty()
    }

    override fun clearNewUnits() {
        // Only the remote call is made here. Nothing in this method resets
        // sessionLocal.updatedMonitoringUnitIds.
        itemRemote.clearNewUnits(sessionLocal.userId,sessionLocal.sid)
    }

    override fun addNewUnits() {
        // Builds the union of the non-hosting unit-tab ids and the updated ids. Because it is a
        // set, duplicates collapse. For example, current [1, 2] and updated [2, 3] give {1, 2, 3}.
        val monitoringUnitsUpdated=sessionLocal.getMonitoringUnitIds(isHosting=false,isUnitsTab=true).toMutableSet()
        monitoringUnitsUpdated.addAll(sessionLocal.updatedMonitoringUnitIds?:emptyList())
        // The remote call receives the current unit-tab list as read again from sessionLocal. It
        // runs before updateMonitoringIds, so the server sees the old list together with the
        // updated ids and not the merged one.
        val addedItems=itemRemote.addNewUnits(sessionLocal.userId,sessionLocal.updatedMonitoringUnitIds,sessionLocal.getMonitoringUnitIds(isHosting=false,isUnitsTab=true),
                                               sessionLocal.sid)
        // Stores the merged list locally as the non-hosting monitoring ids.
        updateMonitoringIds(monitoringUnitsUpdated.toList(),isHosting=false)
        // Only the AVL_UNIT entry of the returned map is inserted into the local session units,
        // and nothing is removed. When that key is missing, an empty list is passed.
        itemLocal.updateSessionUnits(createdMonitoringItems=(if(addedItems.containsKey(ItemType.AVL_UNIT)) addedItems[ItemType.AVL_UNIT] as List<UnitData> else emptyList()), removeId=emptyList())
        // Sent after both the id list and the local units are updated, so observers reloading on
        // UNIT_UPDATE read the new state.
        eventObservable.notify(Event.UNIT_UPDATE)
    }

    override fun getNavigationMenuItems():List<NavigationMenuItem> {
        // Loads the menu stored for this user and server. The copy is mutable because newly
        // configured items may be appended below.
        val navigationMenuItemsData=appSettingsLocal.getNavigationMenuItems(userId=sessionLocal.userId,
                                                                            baseUrl=UrlSource.mainApiUrl).toMutableList()
        val navigationMenuItems=mutableListOf<NavigationMenuItemData>()
        try {
            // The configuration is a JSON array of single-key objects. The first key names the
            // section, and its object holds the boolean fields hidden and available. The array
            // index becomes the item's position.
            val jArray=JsonParser().parse(BuildConfigProperties.NAVIGATION_MENU_SETTINGS_STRING)
                    .asJsonArray
            jArray.forEachIndexed {index,menuItem->
                val id=when(menuItem.asJsonObject.keySet().first()) {
                    "monitoring"->0
                    "map"->1
                    "reports"->2
                    "notifications"->3
                    "geofences"->4
                    "dashboard"->5
                    "custom"->7
                    "video"->8
                    else->-1
                }
                // isVisible is the negation of hidden. isVisibleAvailable is read from available.
                navigationMenuItems.add(NavigationMenuItemData(id=id,
                        position=index,isVisible=menuItem.asJsonObject.get(
                                menuItem.asJsonObject.keySet().first()).asJsonObject
                                                                          .get("hidden")
                                                                          .asBoolean
                                                              .not(),
                                                               isVisibleAvailable=menuItem.asJsonObject.get(
                                                                       menuItem.asJsonObject.keySet().first()).asJsonObject
                                                                                                                          .get("available")
                                                                                                                          .asBoolean))
            }
            // After all configured items, one more item is appended with fixed constructor
            // arguments.
            navigationMenuItems.add(NavigationMenuItemData(6,8,true,false,true))
        } catch(ignored:Exception) {
        }
        // On first use for this user and server, the configured list is stored as it is and
        // returned in configuration order.
        if(navigationMenuItemsData.isEmpty()) {
            appSettingsLocal.setNavigationMenuItems(userId=sessionLocal.userId,
                                                    baseUrl=UrlSource.mainApiUrl,
                                                    navigationMenuItems)
            return navigationMenuItems.toDomain()
        } else {
            // Merge the stored menu with the configured one and save it only when something changed
            val navigationMenuItemDataToSave=navigationMenuItemsData.mapNotNull {
                // Collects the configured items whose availability differs from the stored item
                // with the same id, so a change in availability alone is enough to trigger a save.
                navigationMenuItems.find {menuItemOther->
                    menuItemOther.id==it.id && menuItemOther.isAvailable!=it.isAvailable
                }
            }.toMutableList()
            // Overwrites only isAvailable on stored items, taking it from the configuration. Their
            // stored visibility and position are kept, and stored items missing from the
            // configuration stay unchanged.
            navigationMenuItemsData.forEach {
                navigationMenuItems.find {menuItemOther->
                    menuItemOther.id==it.id
                }?.let {menuItemOther->
                    it.isAvailable=menuItemOther.isAvailable
                }
            }
            // Appends configured items that are available and have no stored counterpart, with
            // their configured position, and marks them for saving. For example, if the
            // configuration gains video with available true, it is added and saved. If it were
            // unavailable, it would be skipped.
            navigationMenuItemsData.addAll(navigationMenuItems.filter {it.isAvailable}
                                                              .filter {menuItem->
                                                                  navigationMenuItemsData.find {it.id==menuItem.id}==null
                                                              }
                                                              .onEach {
                                                                  navigationMenuItemDataToSave.add(it)
                                                              })
            // Writes to storage only when availability changed or items were appended.
            if(navigationMenuItemDataToSave.isNotEmpty()) {
                appSettingsLocal.setNavigationMenuItems(userId=sessionLocal.userId,
                                                        baseUrl=UrlSource.mainApiUrl,
                                                        navigationMenuItemsData)
            }
            // The menu shows the items in the order the user gave them in the settings.
            return navigationMenuItemsData.sortedBy {it.position}.toDomain()
        }
    }

    override fun setNavigationMenuItems(items:List<NavigationMenuItem>) {
        // Applies the caller's visibility and position to the stored items matched by id. Items in
        // the argument with no stored match are ignored, and stored items not in the argument keep
        // their values.
        val navigationMenuItemsSaved=appSettingsLocal.getNavigationMenuItems(userId=sessionLocal.userId,
                                                                             baseUrl=UrlSource.mainApiUrl)
        navigationMenuItemsSaved.forEach {
            val findItemInNew=items.find {newItem->newItem.id==it.id}
            if(findItemInNew!=null) {
                it.isVisible=findItemInNew.isVisible
                it.position=findItemInNew.position
            }
        }
        appSettingsLocal.setNavigationMenuItems(userId=sessionLocal.userId,
                                                baseUrl=UrlSource.mainApiUrl,
                                                navigationMenuItemsSaved)
        // Sent only after the list has been persisted, so listeners reloading the menu read the
        // saved order and visibility.
        eventObservable.notify(Event.MENU_UPDATED)
    }

    override fun getMeasureSystem():Int {
        return withTry {
            sessionLocal.measureUser
        }
    }

    override fun getUserMoveDuration():Long {
        return sessionLocal.userMoveDuration
    }

    override fun getMonitoringGroupsIds(isHosting:Boolean):List<Long> {
        return withTry {
            sessionLocal.getMonitoringGroupsIds(isHosting)
        }
    }

    override fun getMonitoringUnitIds(isHosting:Boolean,isUnitsTab:Boolean):List<Long> {
        return withTry {
            sessionLocal.getMonitoringUnitIds(isHosting,isUnitsTab)
        }
    }

    override fun updateMonitoringIds(units:List<Long>,isHosting:Boolean) {
        withTry {
            sessionLocal.updateMonitoringIds(units,isHosting)
        }
    }

    override fun updateMonitoringIds(groups:Map<Long, List<Long>>,isHosting:Boolean) {
        withTry {
            sessionLocal.updateMonitoringIds(groups,isHosting)
        }
    }

    override fun setToken(token:String) {
        withTry {
            sessionLocal.token = token
        }
    }

    override fun getToken():String {
        return withTry {
            sessionLocal.token
        }
    }

    override fun getCurrentResourceMeasureSystem():Int {
        return sessionLocal.currentResourceMeasure
    }

    override fun getResourceMeasureSystem(resourceId:Long):Int {
        return sessionLocal.getResourceMeasure(resourceId)
    }

    override fun setServerTime(serverTime:Long) {
        withTry {
            sessionLocal.serverTime = serverTime
        }
    }

    override fun getServerTimeWithZone():ServerTime? {
        return withTry {
            val serverTimeWithZone=sessionLocal.serverTimeWithZone
            // Copies the stored time and zone into a new domain ServerTime.
            ServerTime(serverTimeWithZone.time,serverTimeWithZone.timeZone)
        }
    }

    override fun login(token:String) {
        withTry {
            // The token login sends the app id and version code. The hash login below sends only
            // the app id. Both then go through updateSession.
            val data=sessionRemote.loginToken(
                    appId=appSettingsLocal.appId,
                    appVersionCode=appSettingsLocal.appVersionCode,
                    token=token)
            updateSession(sessionData=data)
        }
    }

    override fun loginWithHash(hash:String) {
        withTry {
            val data=sessionRemote.loginAuthHash(
                    appId=appSettingsLocal.appId,
                    hash=hash)
            updateSession(sessionData=data)
        }
    }

    override fun getTypeLibrary():List<ProfileTypeNameDomain>? {
        return sessionLocal.typeLibrary?.toProfileTypeDomain()
    }

    /**
     * The order matters. Server-side properties and global URLs are set first, then the Features
     * flags, and only then is sessionLocal initialised from the same data. The ringtone setting is
     * handled last.
     */
    private fun updateSession(sessionData:SessionData) {
        // When the user has hosting monitoring ids but no mobile ones, the hosting ids are sent as
        // the mobile property, using the new session's sid.
        if(sessionData.user.property.mobileMonitoringUnitIds==null && sessionData.user.property.hostingMonitoringUnitIds!=null) {
            itemRemote.updateMobileMonitoringPropertyOnFirstLogin(userId=sessionData.user.id,monitoringUnits=sessionData.user.property.hostingMonitoringUnitIds!!,
                                                                  sid=sessionData.sessionId)
        }
        // The base URL is replaced only for a non-empty value. The per-server settings in this
        // class key on UrlSource.mainApiUrl, so after a login they refer to this server.
        if(!sessionData.baseUrl.isNullOrEmpty()) {
            UrlSource.mainApiUrl=sessionData.baseUrl!!
        }
        // Both versions are assigned on every login, unlike the URLs, which keep their old value
        // when the session gives none.
        UrlSource.ajaxVersion=sessionData.ajaxVersion
        UrlSource.localVersion=sessionData.localVersion
        // The geocode URL is taken from the session only when isInternalGis is false. It is built
        // by appending /gis_geocode to the given host.
        if(!UrlSource.isInternalGis) {
            if(!sessionData.gisGeocode.isNullOrEmpty()) {
                UrlSource.gGeocodeUrl="${sessionData.gisGeocode}/gis_geocode"
            }
        }
        if(!sessionData.gisRender.isNullOrEmpty()) {
            UrlSource.gisRenderUrl=sessionData.gisRender!!
        }
        // Every remote feature flag is overwritten from the user data on each login, so flags from
        // an earlier session do not survive.
        Features.isShowDashboardRemote=sessionData.user.isDashboardAvailable
        Features.isGoogleServicesAvailableRemote=sessionData.user.isGoogleServicesAvailable
        Features.isOwnGoogleServicesAvailableRemote=sessionData.user.isOwnGoogleServicesAvailable
        Features.isShowYandexMapRemote=sessionData.user.isYandexServicesAvailable
        Features.isShowReportsRemote=sessionData.user.isReportsAvailable
        Features.isShowGeoFencesEditorRemote=sessionData.user.isGeoFencesAvailable
        Features.isGeneralNotificationsEnabledRemote=sessionData.user.isNotificationsAvailable
        Features.isMobileNotificationsEnabledRemote=sessionData.user.isPushAvailable
        Features.isSensorsAvailableRemote=sessionData.user.isSensorsAvailable
        Features.isLocatorAvailableRemote=sessionData.user.isLocatorAvailable
        Features.isShowVideoRemote=sessionData.user.isVideoAvailable
        Features.isVideoBillingAvailableRemote=sessionData.user.isVideoBillingAvailable
        sessionLocal.initSession(sessionData)
        // The server ringtone is copied only when it is present and nonzero, and only when
        // appSettingsLocal reports the property as not existing. A ringtone already set locally is
        // not overwritten.
        if(sessionData.user.property.ringtoneId!=null) {
            if(sessionData.user.property.ringtoneId!=0) {
                if(appSettingsLocal.isRingtoneIdPropertyNotExist) {
                    appSettingsLocal.ringtoneId=sessionData.user.property.ringtoneId!!
                }
            }
        }
    }

    override fun checkSession(sid:String) {
        withTry {
            sessionRemote.checkSession(sid)
        }
    }

    override fun logout(sid:String,isNeedToRemoveToken:Boolean) {
        withTry {
            // The token is read before any local store is cleared, so deleteToken gets the value
            // held when logout started.
            val token=sessionLocal.token
            // Local caches are cleared before either remote call. If a remote call fails, the
            // local data is already gone.
            itemLocal.clear()
            sessionLocal.logout()
            reportsLocal.clear()
            gisLocal.cleanAddressesCache()
            geoFenceLocal.clearAllGeoFencesCache()
            if(isNeedToRemoveToken) {
                sessionRemote.deleteToken(token,sid)
            }
            // An empty sid skips the remote logout, while token deletion still depends only on
            // isNeedToRemoveToken.
            if(sid.isNotEmpty()) {
                sessionRemote.logout(sid)
            }
        }
    }

    override fun getUser():AppUser {
        return withTry {
            // Mixes session-scoped values from sessionLocal with device-level values from
            // appSettingsLocal. The notification history flag is looked up per user and current
            // base URL.
            val appUser=AppUser(name=sessionLocal.userName,email=sessionLocal.userEmail,settings=Settings(userId=sessionLocal.userId,sessionId=sessionLocal.sid,
                                                                                                       currentMapLayer=sessionLocal.mapLayer,
                                                                                                       isClustering=sessionLocal.isGroupUnits,
                                                                                                       isClusteringAlreadyChangedAutomatically=appSettingsLocal.isClusteringAlreadyChangedAutomatically,
                                                                                                       isUseIcon=sessionLocal.isUseUnitIcon,
                                                                                                       isUseUnitName=sessionLocal.isUseUnitName,
                                                                                                       isUseGeofencesInsteadAddress=sessionLocal.isUseGeoFencesInsteadAddress,
                                                                                                       isShowGeofences=sessionLocal.isUseGeoFences,
                                                                                                       isShowZoomButton=appSettingsLocal.showZoomButton,
                                                                                                       isUseGoogleTraffic=sessionLocal.isUseGoogleTraffic,
                                                                                                       isExpirationAlertFull=sessionLocal.isExpirationAlertFull,
                                                                                                       ringtoneId=appSettingsLocal.ringtoneId,
                                                                                                       blockScreenMode=appSettingsLocal.blockScreenMode,
                                                                                                       isShowNotificationEventsInHistory=appSettingsLocal.isShowNotificationEventsInHistory(sessionLocal.userId,
                                                                                                                                                                                 UrlSource.mainApiUrl),
                                                                                                       baseUrl=UrlSource.mainApiUrl),userId=sessionLocal.userId)
            appUser
        }
    }

    override fun createLocatorUrl(time:Long,unitsIds:LongArray):String {
        return withTry {
            // The server returns a token for the given time and unit ids. The link is built from
            // UrlSource.locatorUrl with that token as the t query parameter.
            val token=sessionRemote.createLocatorUrl(time,unitsIds,sessionLocal.sid)
            "${UrlSource.locatorUrl}/locator/index.html?t=$token"
        }
    }

    override fun getDateOfLocalExpiration():Long? {
        return sessionLocal.dateOfExpiration
    }

    override fun getDateOfExpirationAlert():Pair<Long, String>? {
        return sessionLocal.dateOfExpirationAlert
    }

    override fun isAlreadyLoggingExpiration():Boolean {
        // This and the three expiration methods below store their values per UrlSource.mainApiUrl,
        // so each server keeps its own alert state.
        return appSettingsLocal.isAlreadyLoggingExpiration(UrlSource.mainApiUrl)
    }

    override fun setIsAlreadyLoggingExpiration(value:Boolean) {
        appSettingsLocal.setIsAlreadyLoggingExpiration(UrlSource.mainApiUrl,value)
    }

    override fun getDateOfLastLocalExpirationAlert():Long {
        return appSettingsLocal.getDateOfLastLocalExpirationAlert(UrlSource.mainApiUrl)
    }

    override fun setDateOfLastLocalExpirationAlert(date:Long) {
        appSettingsLocal.setDateOfLastLocalExpirationAlert(UrlSource.mainApiUrl,date)
    }

    override fun getShownGeoFences():HashMap<Long, List<Long>> {
        // Null group lists become empty lists, and the result is a new HashMap, so changing it
        // does not touch the map held by sessionLocal.
        return HashMap(sessionLocal.shownGeoFences.mapValues { it.value.orEmpty() })
    }

    override fun getShownGeoFencesInGroups():HashMap<Long, List<Long>> {
        return HashMap(sessionLocal.shownGeoFencesInGroups.mapValues { it.value.orEmpty() })
    }

    override fun getGeoFencesTab():Int {
        return sessionLocal.geoFencesTab
    }

    override fun setGeoFencesTab(isGroup:Boolean) {
        var geofencesParams=sessionLocal.geoFencesParam
        // The stored parameters must parse as a JSON object. Otherwise the cast throws.
        val fencesJson=JsonParser().parse(geofencesParams) as JsonObject
        if(!fencesJson.has("e")) {
            fencesJson.add("e",JsonObject())
        }
        // Unlike changeGeoFencesVisibility, which sets m only when it is missing, this always
        // replaces m, with 0 for the group tab and 1 otherwise.
        fencesJson.remove("m")
        fencesJson.addProperty("m",if(isGroup) 0 else 1)
        val userId=sessionLocal.userId
        // The server is updated before the local copy is saved. The layers are then refreshed from
        // sessionLocal's resourceId, mapZones and zonesFlag, and listeners are notified last.
        itemRemote.changeGeofencePreferences(userId,fencesJson.toString(),sessionLocal.sid)
        geofencesParams=fencesJson.toString()
        sessionLocal.geoFencesParam = geofencesParams
        geoFenceRemote.updateGeoFencesLayers(sessionLocal.resourceId,sessionLocal.mapZones,sessionLocal.zonesFlag,
                                             sessionLocal.sid)
        eventObservable.notify(Event.ZONE_VISIBILITY_UPDATE)
    }

    override fun changeGeoFencesVisibility(resId:Long?,zoneIds:List<Long>,visible:Boolean,isOnGroup:Boolean,
                                           isRemoved:Boolean) {
        var geofencesParams=sessionLocal.geoFencesParam
        val fencesJson=JsonParser().parse(geofencesParams) as JsonObject
        if(!fencesJson.has("e")) {
            fencesJson.add("e",JsonObject())
        }
        // m is set only when absent, so an existing tab choice is kept.
        if(!fencesJson.has("m")) {
            fencesJson.addProperty("m",if(isOnGroup) 0 else 1)
        }
        if(!fencesJson.has("go")) {
            fencesJson.add("go",JsonObject())
        }
        // Because e is ensured just above, this branch runs on every call.
        if(fencesJson.has("e")) {
            val prevFences=fencesJson.getAsJsonObject("e")
            val newFences=JsonObject()
            val unionFences=zoneIds.toMutableList()
            // Keys are "<resourceId>_<zoneId>", values are visibility bit flags
            val bits=if(isOnGroup) 2 else 1
            // Every stored entry is copied. Only entries of resId whose zone is in zoneIds are
            // changed, and each changed zone is removed from unionFences. For example,
            // {"5_10":3,"5_11":1} with resId 5, zoneIds [10,12], visible false and isOnGroup true
            // (bits 2) gives 3 and not 2 = 1 for 5_10, while 5_11 stays at 1.
            prevFences.entrySet().forEach {prevValue->
                val split=prevValue.key.split("_".toRegex()).dropLastWhile {it.isEmpty()}
                val id=split[0].toLong()
                val zoneId=split[1].toLong()
                var value=prevValue.value.asInt
                if(resId!=null && id==resId) {
                    if(unionFences.remove(zoneId)) {
                        value=when {
                            // Removal drops the entry whatever its bits, because a value of 0 is
                            // not written back.
                            isRemoved->0
                            visible->value or bits
                            else->value and bits.inv()
                        }
                    }
                }
                // Entries whose flags become 0 are left out, so the stored map holds no zero
                // values.
                if(value!=0) {
                    newFences.addProperty(prevValue.key,value)
                }
            }
            // New entries are written only when showing. Hiding a zone that has no stored entry
            // leaves nothing to record. The key uses resId as given, so with a null resId no
            // entry is added.
            if(visible && resId!=null) {
                // In the visible case, zones never stored before get exactly the current bit. For
                // example, zone 12 with isOnGroup false adds "5_12":1.
                unionFences.forEach {
                    newFences.addProperty("${resId}_$it",bits)
                }
            }
            fencesJson.remove("e")
            fencesJson.add("e",newFences)
        }
        val userId=sessionLocal.userId
        itemRemote.changeGeofencePreferences(userId,fencesJson.toString(),sessionLocal.sid)
        // The flag is raised after the server update and before the new parameters are saved
        // locally and the layers refreshed.
        sessionLocal.isIgnoreGeoFencesVisibilityUpdate = true
        geofencesParams=fencesJson.toString()
        sessionLocal.geoFencesParam = geofencesParams
        // As in setGeoFencesTab, the layer refresh reads sessionLocal's resourceId, mapZones and
        // zonesFlag. ZONE_VISIBILITY_UPDATE follows once that call returns.
        geoFenceRemote.updateGeoFencesLayers(sessionLocal.resourceId,sessionLocal.mapZones,sessionLocal.zonesFlag,
                                             sessionLocal.sid)
        eventObservable.notify(Event.ZONE_VISIBILITY_UPDATE)
    }

}
