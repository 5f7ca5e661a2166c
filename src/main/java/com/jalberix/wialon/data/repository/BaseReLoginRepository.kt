/*
 * Runs remote calls against the stored session and, when the server rejects that session, logs in
 * again with a token and retries the call. withTryReloginUpdate hands the block the stored sid. On
 * error code 1 it logs in with the token, resets URL versions and the geofence cache, and rebuilds
 * session state through postLoginInitialization. It then refreshes groups or units by monitoring
 * mode, announces the restored session and runs the block again with the new id.
 * postLoginInitialization writes batch results into sessionLocal and syncs cached user messages by
 * id.
 */
package com.jalberix.wialon.data.repository

import android.util.Log

import com.jalberix.wialon.data.EnterpriseException
import com.jalberix.wialon.data.LocalExpiredException
import com.jalberix.wialon.data.UrlSource
import com.jalberix.wialon.data.model.DataToUpdatePostLogin
import com.jalberix.wialon.data.model.GroupData
import com.jalberix.wialon.data.model.SessionData
import com.jalberix.wialon.data.model.UserNotificationModel
import com.jalberix.wialon.data.model.item.UnitData
import com.jalberix.wialon.data.repository.application.AppSettingsLocal
import com.jalberix.wialon.data.repository.batch.BatchRemote
import com.jalberix.wialon.data.repository.geofence.GeoFenceLocal
import com.jalberix.wialon.data.repository.item.ItemLocal
import com.jalberix.wialon.data.repository.item.ItemRemote
import com.jalberix.wialon.data.repository.notification.NotificationData
import com.jalberix.wialon.data.repository.session.SessionLocal
import com.jalberix.wialon.data.repository.session.SessionRemote
import com.jalberix.wialon.data.repository.usermessages.UserMessagesLocal
import com.jalberix.wialon.data.toDomain
import com.jalberix.wialon.data.wialon.ItemType
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventObservable
import com.jalberix.wialon.domain.repository.AnalyticsRepository

import kotlin.KotlinNullPointerException

/**
 * Open base class whose subclasses wrap their remote calls in withTry or withTryReloginUpdate;
 * sessionLocal is both read and overwritten by these wrappers.
 */
open class BaseReLoginRepository(
        private val sessionLocal: SessionLocal,
        private val sessionRemote: SessionRemote,
        private val appSettingsLocal: AppSettingsLocal,
        private val itemRemote: ItemRemote,
        private val itemLocal: ItemLocal,
        private val userMessagesLocal: UserMessagesLocal,
        private val geoFenceLocal: GeoFenceLocal,
        private val batchRemote: BatchRemote,
        private val eventObservable: EventObservable,
        private val analyticsRepository: AnalyticsRepository

) {
    protected fun <T> withTry(block: () -> T): T = try {
        block()
    } catch (e: Exception) {
        Log.e("WITH_TRY", "Unexpected exception was catch in withTry block", e)
        when (e) {
            is EnterpriseException -> {
                throw e.toDomain()
            }
            is KotlinNullPointerException -> {
                throw e
            }
            else -> throw e
        }
    }

    /**
     * The token is used only to log in again. The block can run twice, first with the stored sid
     * and then with the new session id, so any side effects it had before failing happen again.
     */
    protected fun <T> withTryReloginUpdate(token: String, block: (String) -> T): T = try {
        block(sessionLocal.sid)
    } catch (e: Exception) {
        Log.e("WITH_TRY", "Unexpected exception was catch in withTry block", e)
        when (e) {
            is EnterpriseException -> {
                // code 1: the session is no longer valid, log in again with the token
                if (e.code == 1) {
                    // The analytics event is posted before the login attempt, so it is recorded
                    // even when that login fails.
                    analyticsRepository.postEvent(AnalyticsEvent(
                            "error_api",
                            "error_code",
                            e.code.toString()
                    ))
                    // The inner catch covers only EnterpriseException from the login, the setup
                    // steps or the retried block; other exception types pass out unconverted.
                    try {
                        val sessionData = sessionRemote.loginToken(
                                appSettingsLocal.appId,
                                appSettingsLocal.appVersionCode,
                                token
                        )
                        // The global URL versions are replaced from the new session before any
                        // further remote call in this sequence.
                        UrlSource.ajaxVersion = sessionData.ajaxVersion
                        UrlSource.localVersion = sessionData.localVersion
                        geoFenceLocal.clearAllGeoFencesCache()
                        // The stored session is replaced before the monitoring ids are read, so
                        // the ids below come from the new session.
                        sessionLocal.initSession(sessionData)
                        val isMonitoringUnits = appSettingsLocal.isUnitsMonitoringMode
                        val monitoringUnitsIds = sessionLocal.getMonitoringUnitIds(
                                sessionLocal.isHostingMonitoringMode, isMonitoringUnits
                        )
                        // This runs the post-login batch with the fresh session id; on an expired
                        // local state it logs out, clears items and throws, so nothing below runs.
                        postLoginInitialization(sessionData.sessionId, monitoringUnitsIds)
                        // Group mode refreshes groups together with units; unit mode refreshes
                        // units only.
                        if (!isMonitoringUnits) {
                            updateSessionGroups(
                                    sessionLocal.getMonitoringGroupsIds(sessionLocal.isHostingMonitoringMode),
                                    monitoringUnitsIds,
                                    sessionData,
                                    isMonitoringUnits
                            )
                        } else {
                            updateSessionUnits(monitoringUnitsIds, sessionData)
                        }

                        // SESSION_RESTORED is sent only after every setup step has succeeded and
                        // before the retry.
                        eventObservable.notify(Event.SESSION_RESTORED)
                        // Whatever the retried block returns becomes the result of the wrapper.
                        block(sessionData.sessionId)
                    } catch (e: EnterpriseException) {
                        // Codes 7 and 8 also emit SESSION_EXPIRED; every code is still converted
                        // and thrown.
                        if (e.code == 7 ||
                                e.code == 8
                        ) {
                            eventObservable.notify(Event.SESSION_EXPIRED)
                        }
                        throw e.toDomain()
                    }
                } else {
                    throw e.toDomain()
                }
            }
            is KotlinNullPointerException -> {
                throw e
            }
            else -> throw e
        }
    }

    /**
     * Requests the session items for the given unit and group ids and stores the unit groups
     * locally. Group ids are passed to the local store only when isUnits is true; the caller above
     * passes false, so an empty list goes there.
     */
    private fun updateSessionGroups(monitoringGroupsIds: List<Long>, monitoringUnitsIds: List<Long>,
                                    session: SessionData, isUnits: Boolean) {
        val sessionItems = itemRemote.updateSessionItems(monitoringUnitsIds, null,
                monitoringGroupsIds, null, session.sessionId)
        val groups = if (sessionItems.containsKey(ItemType.AVL_UNIT_GROUP)) {
            // Unchecked cast: the entry under this key must hold GroupData objects, or a failure
            // appears later when they are used. A missing key gives an empty list.
            sessionItems[ItemType.AVL_UNIT_GROUP] as List<GroupData>
        } else {
            emptyList<GroupData>()
        }
        itemLocal.updateSessionGroups(groups, if (isUnits) monitoringGroupsIds else emptyList())
    }

    /**
     * Unit-mode counterpart that sends only unit ids and always passes an empty second list to the
     * local store.
     */
    private fun updateSessionUnits(monitoringUnitsIds: List<Long>, session: SessionData) {
        val sessionItems = itemRemote.updateSessionItems(monitoringUnitsIds,
                null, null, null, session.sessionId)
        val units = if (sessionItems.containsKey(ItemType.AVL_UNIT)) {
            sessionItems[ItemType.AVL_UNIT] as List<UnitData>
        } else {
            emptyList<UnitData>()
        }
        itemLocal.updateSessionUnits(units, emptyList())
    }

    /**
     * Public entry point, also used after a normal login. It returns the batch result to the
     * caller after writing its parts into sessionLocal.
     */
    fun postLoginInitialization(sessionId: String, units: List<Long>): DataToUpdatePostLogin {
        // The expiry check comes first, so an expired local state never triggers the batch
        // request.
        if (sessionLocal.isWialonLocalExpired) {
            sessionLocal.logout()
            itemLocal.clear()
            throw LocalExpiredException().toDomain()
        }
        // One batch request carries the user, resource, zone, time zone and density settings plus
        // the unit ids.
        val dataToUpdatePostLogin = batchRemote.doPostLoginInitialization(
                sessionLocal.userId, sessionLocal.resourceId,
                sessionLocal.mapZones, sessionLocal.zonesFlag,
                sessionLocal.timeZoneInServerFormat, sessionLocal.deviceDensity,
                sessionLocal.updatedMobileMonitoringUnitIds, units, sessionId
        )
        //update locale
        val locale = dataToUpdatePostLogin.locale
        if (locale.first != null) {
            sessionLocal.dateTimeFormat = locale.first!!
        }
        if (locale.second != null) {
            // The second locale value is parsed with toInt, so a non-numeric string throws
            // NumberFormatException.
            sessionLocal.firstWeekDay = locale.second!!.toInt()
        }
        //update DST
        val dstList = dataToUpdatePostLogin.dst
        // Both values of the first pair must be non-null, or the !! throws; the second pair is
        // optional. Example: [(a, b)] becomes setDst(a, b, null, null).
        if (dstList.isNotEmpty()) {
            sessionLocal.setDst(
                    dstList[0].first!!, dstList[0].second!!,
                    if (dstList.size > 1) dstList[1].first else null,
                    if (dstList.size > 1) dstList[1].second else null
            )
        }
        //update userNotifications
        for (userNotification in dataToUpdatePostLogin.userNotifications) {
            // Each fetched notification is stamped with the current user id before it is stored.
            userNotification.userId = sessionLocal.userId
        }
        //resources
        val measureUnits = mutableMapOf<Long, Int>()
        val accessLevel = mutableMapOf<Long, Long>()
        val notificationTemplate = mutableListOf<NotificationData>()
        val resources = mutableListOf<String>()
        for (resource in dataToUpdatePostLogin.resourceData) {
            resource.measureUser?.let { measureUnits.putAll(it) }
            resource.userAccessLevel?.let { accessLevel.putAll(it) }
            resource.notifications?.let { notificationTemplate.addAll(it) }
            // Resource ids are kept as strings in the order the resources arrive.
            resources.add(resource.id.toString())
        }
        sessionLocal.apply {
            setResourceMeasure(measureUnits)
            setResourceAccess(accessLevel)
            this.resources = resources
            reportTemplates = dataToUpdatePostLogin.reportsTemplates
            notificationTemplates = notificationTemplate
        }

        // Messages are synced after the session resources are saved.
        updateMessages(dataToUpdatePostLogin.userNotifications, sessionLocal.userId)
        analyticsRepository.setUserProperties()
        return dataToUpdatePostLogin
    }

    /**
     * Takes one cached snapshot and compares it with the fetched list by id: new ids are inserted,
     * missing ids are deleted, and shared ids are replaced when creationTime differs.
     */
    private fun updateMessages(userNotifications: List<UserNotificationModel>, userId: Long) {
        val cachedUserMessages = userMessagesLocal.getCachedUserMessages(userId)

        // An empty fetched list clears the user's stored messages; the later steps still work from
        // the snapshot taken above.
        if (userNotifications.isEmpty()) {
            userMessagesLocal.removeAllMessages(sessionLocal.userId)
        }

        val messagesToAdd = getMessagesToAdd(cachedUserMessages, userNotifications)
        if (messagesToAdd.isNotEmpty()) {
            userMessagesLocal.insertUserMessages(messagesToAdd)
        }

        val messagesToDelete = getMessagesToDelete(cachedUserMessages, userNotifications)
        messagesToDelete.forEach {
            // Every cached message chosen for deletion must have a non-null id, or the !! throws.
            userMessagesLocal.removeMessage(it.id!!, sessionLocal.userId)
        }

        // Example: cached id 3 has time 100 and fetched id 3 has time 120, so the cached copy is
        // removed and the fetched one inserted.
        val messagesToUpdate = getCachedMessagesWithSameId(cachedUserMessages, userNotifications)
        messagesToUpdate.forEach { cachedNotification ->
            val fetchedNotification =
                    userNotifications.firstOrNull { it.id == cachedNotification.id }

            // The fetched item was looked up by this id, so sameId only guards the null case of
            // firstOrNull.
            val sameId = cachedNotification.id == fetchedNotification?.id
            val sameCreatingTime = cachedNotification.creationTime == fetchedNotification?.creationTime
            val needToUpdate = sameId && !sameCreatingTime
            if (needToUpdate) {
                userMessagesLocal.removeMessage(cachedNotification.id!!, sessionLocal.userId)
                userMessagesLocal.insertUserMessages(listOf(fetchedNotification!!))
            }
        }
    }

    /**
     * Cached items whose id is absent from the fetched list; each cached item scans the whole
     * fetched list.
     */
    private fun getMessagesToDelete(
            cached: List<UserNotificationModel>,
            fetched: List<UserNotificationModel>
    ): List<UserNotificationModel> {
        val messagesToDelete = mutableListOf<UserNotificationModel>()
        cached.forEach { cachedItem ->
            if (fetched.none { fetchedItem -> fetchedItem.id == cachedItem.id }) {
                messagesToDelete.add(cachedItem)
            }
        }
        return messagesToDelete
    }

    /**
     * Fetched items whose id is absent from the cache; duplicate ids in the fetched list are all
     * kept.
     */
    private fun getMessagesToAdd(
            cached: List<UserNotificationModel>,
            fetched: List<UserNotificationModel>
    ): List<UserNotificationModel> =
            fetched.filter { fetchedItem -> cached.none { it.id == fetchedItem.id } }

    /**
     * Cached items whose id also appears in the fetched list; these are the candidates for a
     * creation-time update.
     */
    private fun getCachedMessagesWithSameId(
            cached: List<UserNotificationModel>,
            fetched: List<UserNotificationModel>
    ): List<UserNotificationModel> =
            cached.filter { cachedItem -> fetched.any { it.id == cachedItem.id } }
}
