/*
 * Implements the notification repository by joining remote API calls with a local message store,
 * scoping most calls by the session's user id, server URL hash, resource id and sid. Template
 * create, update, enable and delete go straight to the remote after converting the domain template
 * with toData, while reads turn data back into domain objects using units and groups loaded
 * remotely. Message reads come from the local store and are enriched with unit items; any message
 * whose unit is not found is dropped. Two fields hold shared state: a per-name count of newly
 * received messages, and a paging offset that refreshNotificationMessages resets and
 * getNextNotificationMessages advances, so paging only lines up after a refresh.
 */
package com.jalberix.wialon.data.repository.notification

import com.google.gson.JsonArray
import com.jalberix.wialon.data.Features
import com.jalberix.wialon.data.UrlSource
import com.jalberix.wialon.data.model.item.MobileAppData
import com.jalberix.wialon.data.repository.application.AppSettingsLocal
import com.jalberix.wialon.data.repository.item.ItemRemote
import com.jalberix.wialon.data.repository.session.SessionLocal
import com.jalberix.wialon.domain.entities.Item
import com.jalberix.wialon.domain.entities.NotificationMessage
import com.jalberix.wialon.domain.entities.NotificationTemplate
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventObservable
import com.jalberix.wialon.domain.repository.NotificationRepository

class NotificationDataRepository(
    private val notificationRemote: NotificationRemote,
    private val itemRemote: ItemRemote,
    private val sessionLocal: SessionLocal,
    private val appSettingsLocal: AppSettingsLocal,
    private val notificationLocal: NotificationLocal,
    private val eventObservable: EventObservable
) : NotificationRepository {
    /**
     * Counts messages inserted since the last read of new messages, keyed by notification name,
     * with a null name stored under the empty string. For example, two newly inserted "Speed"
     * messages leave the entry "Speed" at 2. Both branches of getNewNotificationMessages clear the
     * whole map.
     */
    private val newNotificationMessages = hashMapOf<String, Int>()
    /**
     * Skip value for the next page. A refresh with limitOfResult 20 sets it to 20, and each
     * getNextNotificationMessages call with limit 20 then reads from 20, 40 and so on. It is
     * shared across message names.
     */
    private var notificationMessagesOffset = 0

    /**
     * This method and the other mark methods below only forward to the local store, adding the
     * session's user id and server URL hash.
     */
    override fun markNotificationAsRemoved(notificationTime: Long, unitId: Long) {
        notificationLocal.markNotificationAsRemoved(
            notificationTime,
            unitId,
            sessionLocal.userId,
            sessionLocal.serverUrlHash
        )
    }

    override fun markNotificationAsRemovedByNameExcept(notificationName: String, notificationsIds: List<Pair<Long, Long>>) {
        notificationLocal.markNotificationAsRemovedByNameExcept(
            notificationName,
            notificationsIds,
            sessionLocal.userId,
            sessionLocal.serverUrlHash
        )
    }

    override fun markNotificationAsRemovedExcept(notificationsIds: List<Pair<Long, Long>>) {
        notificationLocal.markNotificationAsRemovedExcept(
            notificationsIds,
            sessionLocal.userId,
            sessionLocal.serverUrlHash
        )
    }

    override fun markNotificationsAsRemoved(notifications: List<Pair<Long, Long>>) {
        notificationLocal.markNotificationsAsRemoved(
            notifications,
            sessionLocal.userId,
            sessionLocal.serverUrlHash
        )
    }

    override fun markAllNotificationMessagesAsRemoved() {
        notificationLocal.markAllNotificationMessagesAsRemoved(
            sessionLocal.userId,
            sessionLocal.serverUrlHash
        )
    }

    override fun markNotificationAsRemovedByName(notificationName: String) {
        notificationLocal.markNotificationsMessagesAsRemovedByName(
            notificationName,
            sessionLocal.userId,
            sessionLocal.serverUrlHash
        )
    }

    /**
     * Returns null when the remote returns no details; otherwise converts them using the measure
     * of the session's resource.
     */
    override fun getNotificationDetailedInfo(notificationId: Long): NotificationTemplate? {
        return notificationRemote.getNotificationTemplateDetails(
            sessionLocal.resourceId,
            notificationId,
            sessionLocal.sid
        )?.toDomain(sessionLocal.getResourceMeasure(sessionLocal.resourceId))
    }

    override fun enableNotification(
        notificationTemplate: NotificationTemplate,
        isEnable: Boolean
    ): NotificationTemplate {
        // The result of the remote call is not used; the passed-in template is returned unchanged.
        notificationRemote.enable(
            notificationTemplate.toData(sessionLocal.resourceId),
            isEnable,
            sessionLocal.sid
        )
        return notificationTemplate
    }

    override fun deleteNotification(notificationTemplate: NotificationTemplate) {
        notificationRemote.delete(
            notificationTemplate.toData(sessionLocal.resourceId),
            sessionLocal.sid
        )
    }

    override fun createNotification(notificationTemplateDomain: NotificationTemplate) {
        // Whatever actions toData produced are replaced by a fresh array. The register-event
        // action is added only when the domain template lists it, and the mobile notification
        // action is always added with the app name and user id.
        val data = notificationTemplateDomain.toData(sessionLocal.resourceId)
        data.actions = JsonArray()
        if (notificationTemplateDomain.actions.contains(NotificationAction.REGISTER_EVENT_FOR_UNIT.value)) {
            data.actions.addRegisterEventForUnitProps()
        }

        data.actions.addSendMobileNotificationProps(appSettingsLocal.appName, sessionLocal.userId)

        // Language and time zone are taken from the session in the form the server expects.
        notificationRemote.create(
            data,
            sessionLocal.getlang(),
            sessionLocal.timeZoneInServerFormat,
            sessionLocal.sid
        )
    }

    override fun updateNotification(notificationTemplate: NotificationTemplate) {
        val data = notificationTemplate.toData(sessionLocal.resourceId)
        notificationRemote.update(
            sessionLocal.resourceId,
            sessionLocal.userId,
            data,
            sessionLocal.sid
        )
    }

    /**
     * Makes three remote calls: all units, all groups and the templates of the session's resource.
     * Templates with no item ids are skipped entirely.
     */
    override fun getNotificationTemplates(): List<NotificationTemplate> {
        val allUnits = itemRemote.loadAllUnits(sessionLocal.sid)
        val allGroups = itemRemote.loadAllGroups(sessionLocal.sid)
        val triggersData = itemRemote.loadNotificationTemplate(
            sessionLocal.resourceId,
            sessionLocal.sid
        )

        val data = mutableListOf<NotificationTemplate>()
        triggersData.forEach { templateData ->
            if (templateData.itemsIds.isNotEmpty()) {
                // The kind of every item in a template is decided by its first id alone. If that
                // id matches a unit, all ids are looked up among units; otherwise all are looked
                // up among groups.
                val isUnit = allUnits.any { it.id == templateData.itemsIds.first() }

                // mapNotNull drops ids not found in the chosen list. For example, itemsIds [5, 9]
                // where 5 is a unit and 9 a group yields only unit 5. Icon URLs get the sid
                // appended as a query parameter.
                val items = templateData.itemsIds.mapNotNull { id ->
                    if (isUnit) {
                        allUnits.find { it.id == id }?.let { unitData ->
                            Item(
                                id = unitData.id,
                                name = unitData.name ?: "",
                                iconUrl = "${unitData.iconUrl}?sid=${sessionLocal.sid}",
                                isGroup = false
                            )
                        } ?: run { null }
                    } else {
                        allGroups.find { it.id == id }?.let { groupData ->
                            Item(
                                id = groupData.id,
                                name = groupData.name,
                                iconUrl = "${groupData.iconUrl}?sid=${sessionLocal.sid}",
                                isGroup = true,
                                containedUnitIds = groupData.unitIds
                            )
                        } ?: run { null }
                    }
                }

                val notification = templateData.toDomain(sessionLocal.getResourceMeasure(sessionLocal.resourceId)).also {
                    it.items = items
                }

                data.add(
                    notification
                )
            }
        }

        return data
    }

    /**
     * The switch is stored per user and per main API URL.
     */
    override fun getNotificationSwitchStatus(): Boolean {
        return appSettingsLocal.getNotificationSwitchStatus(
            sessionLocal.userId,
            UrlSource.mainApiUrl
        )
    }

    override fun setNotificationSwitchStatus(isEnabled: Boolean) {
        appSettingsLocal.setNotificationSwitchStatus(
            sessionLocal.userId,
            UrlSource.mainApiUrl,
            isEnabled
        )
    }

    override fun registerPushes(currentAppName: String, currentAppId: String, currentDevice: String) {
        val pushType = appSettingsLocal.pushType
        val userName = sessionLocal.userName
        val userId = sessionLocal.userId
        val pushToken: String = appSettingsLocal.fcmOrHuaweiToken
        // A URL hash is sent only when the session allows changing the server; otherwise it is
        // null.
        val urlHash : Int? = if (sessionLocal.canChangeServer()){
            UrlSource.mainApiUrl.hashCode()
        } else{
            null
        }
        val data = MobileAppData(
            appName = currentAppName,
            registrationId = pushToken,
            userName = userName,
            userId = userId,
            appId = currentAppId,
            device = currentDevice,
            pushType = pushType,
            urlHash = urlHash
        )

        // Registration turns the switch on, and the record the server returns is added to the
        // session's mobile apps.
        val mobileAppData = notificationRemote.registerPush(data, sessionLocal.sid)
        setNotificationSwitchStatus(true)
        sessionLocal.addMobileApp(mobileAppData)
    }

    /**
     * Returns silently when no record in the session matches the app id, device and name.
     * Otherwise it refreshes the hash, this time from the session's server URL, and the push
     * token, then registers again. The returned record is not stored.
     */
    override fun updatePushes(currentAppName: String, currentAppId: String, currentDevice: String) {
        val data = getMobileAppData(currentAppName, currentAppId, currentDevice) ?: return
        data.urlHash = if (sessionLocal.canChangeServer()) sessionLocal.serverUrl.hashCode() else null
        data.registrationId = appSettingsLocal.fcmOrHuaweiToken
        notificationRemote.registerPush(data, sessionLocal.sid)
    }

    override fun disablePushes(currentAppName: String, currentAppId: String, currentDevice: String) {
        // Only a record whose registration id equals the current push token is matched, so a
        // record still holding an older token is left alone. The record returned by unregistering
        // is removed from the session.
        val data = getMobileAppDataWithSamePushToken(currentAppName, currentAppId, currentDevice) ?: return
        val mobileAppData = notificationRemote.unRegisterPush(data, sessionLocal.sid)
        sessionLocal.removeMobileApp(mobileAppData)
    }

    private fun getMobileAppData(
        currentAppName: String, currentAppId: String, currentDevice: String
    ): MobileAppData? {
        return sessionLocal.mobileAppProperties?.firstOrNull {
            it.appId == currentAppId && it.device == currentDevice && it.name == currentAppName
        }
    }

    private fun getMobileAppDataWithSamePushToken(
        currentAppName: String, currentAppId: String, currentDevice: String
    ): MobileAppData? {
        return sessionLocal.mobileAppProperties?.firstOrNull {
            it.appId == currentAppId && it.device == currentDevice && it.name == currentAppName
                    && it.registrationId == appSettingsLocal.fcmOrHuaweiToken
        }
    }

    /**
     * The local insert returns -1L when no row was added, and only newly added messages are
     * counted. They must also match the current server hash and user, and the notifications
     * feature must be available.
     */
    override fun notificationReceived(message: NotificationMessage) {
        val insertedNewMessage = notificationLocal.insertNotificationMessage(
            message.toData()
        ) != -1L
        if (insertedNewMessage && message.serverHash == sessionLocal.serverUrlHash
            && message.userId == sessionLocal.userId && Features.isNotificationsAvailable()
        ) {
            val notificationName = message.notificationName.orEmpty()
            newNotificationMessages[notificationName] = newNotificationMessages[notificationName]?.plus(1) ?: 1
        }
    }

    /**
     * With an empty name, the total of all counts is read as the newest messages across all names.
     * With a name, only that name's count is used, 0 when absent, yet the whole map is still
     * cleared.
     */
    override fun getNewNotificationMessages(notificationName: String): List<NotificationMessage> {
        return if (notificationName.isEmpty()) {
            val fullSizeOfMessages = newNotificationMessages.values.sum()
            convertDataMessagesToDomain(fullSizeOfMessages)
        } else {
            val messagesSize = newNotificationMessages[notificationName]
            notificationLocal
                .getMessages(
                    sessionLocal.userId,
                    notificationName,
                    sessionLocal.serverUrlHash,
                    skip = 0,
                    limit = messagesSize ?: 0,
                )
                .let { convertDataMessagesToDomain(it) }
                .also { newNotificationMessages.clear() }
        }
    }

    /**
     * Reads the newest messagesSize messages for the user and server, whatever their name. The
     * inner call resolves to the list overload because of its argument type.
     */
    private fun convertDataMessagesToDomain(messagesSize: Int): List<NotificationMessage> {
        val lastMessages = notificationLocal
            .getMessages(
                sessionLocal.userId,
                sessionLocal.serverUrlHash,
                skip = 0,
                limit = messagesSize,
            )
            .let { convertDataMessagesToDomain(it) }
        newNotificationMessages.clear()
        return lastMessages
    }

    override fun markAllNotificationMessagesAsRead() {
        notificationLocal.markAllNotificationMessagesAsRead(sessionLocal.userId, sessionLocal.serverUrlHash)
        // Marking may leave nothing unread, so observers are told through checkUnread.
        checkUnread()
    }

    override fun markSelectedNotificationMessagesAsRead(notificationName: String) {
        notificationLocal.markSelectedNotificationMessagesAsRead(sessionLocal.userId, notificationName, sessionLocal.serverUrlHash)
        checkUnread()
    }

    /**
     * Asks for at most one unread row, which is enough to tell whether any remain.
     * ALL_NOTIFICATIONS_READ is sent only when none are found.
     */
    private fun checkUnread() {
        val unreadNotifications = notificationLocal.getUnreadNotifications(
            userId = sessionLocal.userId,
            serverHash = sessionLocal.serverUrlHash,
            limit = 1
        )

        if (unreadNotifications.isEmpty()) {
            eventObservable.notify(Event.ALL_NOTIFICATIONS_READ)
        }
    }

    override fun getCurrentNotificationsName(): List<String> {
        // The names pass through a set to drop duplicates. mutableSetOf keeps insertion order, so
        // each name appears in order of its first occurrence.
        return mutableSetOf<String>().also {
            it.addAll(
                notificationLocal.getNotificationsName(
                    sessionLocal.userId,
                    sessionLocal.serverUrlHash,
            ))
        }.toList()
    }

    override fun getNextNotificationMessages(messageName: String, limit: Int): List<NotificationMessage> {
        val nextMessages = if (messageName.isEmpty()) {
            notificationLocal.getMessages(
                sessionLocal.userId,
                sessionLocal.serverUrlHash,
                skip = notificationMessagesOffset,
                limit = limit
            )
        } else {
            notificationLocal.getMessages(
                sessionLocal.userId,
                messageName,
                sessionLocal.serverUrlHash,
                skip = notificationMessagesOffset,
                limit = limit
            )
        }.let { convertDataMessagesToDomain(it) }
        // The offset grows by limit even when fewer rows were returned or some were dropped for
        // missing units.
        notificationMessagesOffset += limit
        return nextMessages
    }

    override fun refreshNotificationMessages(
        messageName: String,
        limitOfResult: Int
    ): List<NotificationMessage> {
        // Only an empty name triggers a remote fetch; a named refresh reads the local store only.
        if (messageName == "") {
            try {
                val lastRefreshTime = sessionLocal.lastUserRefreshTime
                val notifications = mutableListOf<NotificationMessageData>()
                val notificationSize = MAX_LOAD_PER_USER
                // With no templates in the session, an empty id list is sent.
                val idList = sessionLocal.notificationTemplates?.map { it.id.toInt() }.orEmpty()
                val serverTime = sessionLocal.serverTime
                // The request covers messages from the last refresh time up to the current server
                // time, capped at MAX_LOAD_PER_USER.
                val last = notificationRemote.getLastNotificationMessages(
                    sessionLocal.resourceId,
                    sessionLocal.userId,
                    idList = idList,
                    startTime = lastRefreshTime,
                    endTime = serverTime,
                    limitOfResult = MAX_LOAD_PER_USER,
                    authorisedPublicKey = sessionLocal.sid
                )
                // The remote result is a map whose values are lists, flattened here into one list.
                notifications.addAll(last.values.flatten())

                // Sorting newest first, then taking MAX_LOAD_PER_USER, keeps the 200 most recent
                // across all lists.
                notifications.sortByDescending { it.time }
                val notificationsToSave = notifications.take(notificationSize)
                // When the server can change, every message is stamped with the main API URL hash
                // and pruning uses that hash. Otherwise the messages keep their own serverHash and
                // pruning uses 0.
                val serverHash = if (sessionLocal.canChangeServer()) {
                    UrlSource.mainApiUrl.hashCode().also { hash ->
                        notificationsToSave.forEach { it.serverHash = hash }
                    }
                } else {
                    0
                }

                //Save received notifications to db
                notificationLocal.insertNotificationMessages(notificationsToSave)
                // Trims stored rows for this user and hash to MAX_LOAD_PER_USER after the insert.
                notificationLocal.limitNotificationsRows(
                    MAX_LOAD_PER_USER,
                    sessionLocal.userId,
                    serverHash
                )
                // This is reached only when every earlier step succeeded. After an exception the
                // old time remains, so the next refresh asks for the same window again.
                sessionLocal.lastUserRefreshTime = serverTime
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Resets paging so that the next page starts right after the rows returned here.
        notificationMessagesOffset = limitOfResult
        val savedNotifications = if (messageName.isEmpty()) {
            notificationLocal.getMessages(
                sessionLocal.userId,
                sessionLocal.serverUrlHash,
                skip = 0,
                limit = if (limitOfResult < MAX_LOAD_PER_USER) { limitOfResult } else { MAX_LOAD_PER_USER }
            )
        } else {
            notificationLocal.getMessages(
                sessionLocal.userId,
                messageName,
                sessionLocal.serverUrlHash,
                skip = 0,
                limit = if (limitOfResult < MAX_LOAD_PER_USER) { limitOfResult } else { MAX_LOAD_PER_USER }
            )
        }.let { convertDataMessagesToDomain(it) }
        return savedNotifications
    }

    /**
     * A null loadCount is passed on as is. Messages are built directly from the rows without a
     * unit lookup, so unlike the other reads none are dropped.
     */
    override fun getUnreadNotifications(loadCount: Int?): List<NotificationMessage> {
        return notificationLocal.getUnreadNotifications(
            sessionLocal.userId,
            sessionLocal.serverUrlHash,
            loadCount
        ).map {
            NotificationMessage(
                time = it.time,
                text = it.text,
                notificationName = it.notificationName,
                userId = it.userId,
                latitude = it.latitude,
                longitude = it.longitude,
                serverHash = it.serverHash
            )
        }
    }

    /**
     * Loads all units remotely on every call. Messages keep their order, and any message whose
     * unit id is not among the units is left out.
     */
    private fun convertDataMessagesToDomain(messages: List<NotificationMessageData>): List<NotificationMessage> {
        val data = mutableListOf<NotificationMessage>()
        val allUnits = itemRemote.loadAllUnits(sessionLocal.sid)
        messages.forEach { messageData ->
            allUnits.find { item ->
                item.id == messageData.unitId
            }?.let { unitData ->
                val unitItem = Item(
                    id = unitData.id,
                    name = unitData.name ?: "",
                    iconUrl = "${unitData.iconUrl}?sid=${sessionLocal.sid}",
                    isGroup = false
                )
                data.add(messageData.toDomain(unitItem))
            }
        }
        return data
    }

    override fun getUnreadNotificationNames(): List<String> {
        return notificationLocal.getUnreadNotificationNames(
            sessionLocal.userId,
            sessionLocal.serverUrlHash
        )
    }

    companion object {
        /**
         * Caps the remote fetch, the rows kept per user and hash, and the size of a refresh read.
         */
        private const val MAX_LOAD_PER_USER = 200
    }

}
