/*
 * Keeps the locally cached session state in step with the server by polling. startListenEvents
 * runs an AvlEventsTask once right away, then hands a new instance to the PeriodicWorker and keeps
 * the returned id in eventSid so the task can be cancelled later. Each run pulls the AVL event
 * batch and applies its unit, group, resource, geofence, template and user changes to the local
 * stores. It then reloads unit states and raises events on eventObservable so observers can
 * refresh. Monitoring-group changes, whether chosen by the user or dictated by hosting-mode user
 * properties, become unit and group add/remove sets; these go to batchRemote first and to
 * itemLocal afterwards.
 */
package com.jalberix.wialon.data.repository.item

import android.util.Log
import com.jalberix.wialon.data.model.GroupData
import com.jalberix.wialon.data.model.UserNotificationModel
import com.jalberix.wialon.data.model.item.MobileAppData
import com.jalberix.wialon.data.model.item.UnitData
import com.jalberix.wialon.data.repository.BaseReLoginRepository
import com.jalberix.wialon.data.repository.application.AppSettingsLocal
import com.jalberix.wialon.data.repository.batch.BatchRemote
import com.jalberix.wialon.data.repository.geofence.GeoFenceData
import com.jalberix.wialon.data.repository.geofence.GeoFenceLocal
import com.jalberix.wialon.data.repository.geofence.GeoFenceRemote
import com.jalberix.wialon.data.repository.geofence.GeoFencesGroupData
import com.jalberix.wialon.data.repository.geofence.isEmpty
import com.jalberix.wialon.data.repository.notification.NotificationData
import com.jalberix.wialon.data.repository.reports.ReportTemplateData
import com.jalberix.wialon.data.repository.session.SessionLocal
import com.jalberix.wialon.data.repository.session.SessionRemote
import com.jalberix.wialon.data.repository.usermessages.UserMessagesLocal
import com.jalberix.wialon.data.updater.PeriodicWorker
import com.jalberix.wialon.data.wialon.ItemType
import com.jalberix.wialon.domain.entities.Group
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventObservable
import com.jalberix.wialon.domain.repository.AnalyticsRepository
import com.jalberix.wialon.domain.repository.ItemStateRepository
import java.util.TimerTask

/**
 * The stores passed here are also handed to BaseReLoginRepository, so this class and its base work
 * on the same sessionLocal, itemLocal and geofence stores.
 */
class ItemStateDataRepository(
    private val worker: PeriodicWorker,
    val sessionLocal: SessionLocal,
    private val userMessagesLocal: UserMessagesLocal,
    private val sessionRemote: SessionRemote,
    val appSettingsLocal: AppSettingsLocal,
    val itemLocal: ItemLocal,
    val itemRemote: ItemRemote,
    private val batchRemote: BatchRemote,
    val eventObservable: EventObservable,
    private val geoFenceLocal: GeoFenceLocal,
    val geoFenceRemote: GeoFenceRemote,
    analyticsRepository: AnalyticsRepository
) : BaseReLoginRepository(
    sessionLocal,
    sessionRemote,
    appSettingsLocal,
    itemRemote,
    itemLocal,
    userMessagesLocal,
    geoFenceLocal,
    batchRemote, eventObservable, analyticsRepository
), ItemStateRepository {

    companion object {
        /**
         * Default polling period of 10 000 ms, that is 10 s. It is also the starting value of
         * currentUpdateInterval.
         */
        private const val UPDATE_UNIT_STATES_INTERVAL_MILLIS = 10000L
    }

    /**
     * Holds the id returned by worker.start for the scheduled poll task. An empty string means no
     * task is scheduled, and stopListenEvents sets it back to empty after cancelling.
     */
    private var eventSid: String = ""
    /**
     * Holds the interval last passed to startListenEvents.
     */
    private var currentUpdateInterval: Long = UPDATE_UNIT_STATES_INTERVAL_MILLIS

    /**
     * Synchronized so two calls cannot interleave between reading eventSid and storing the new id,
     * which would leave a scheduled task whose id was overwritten.
     */
    @Synchronized
    override fun startListenEvents(updateIntervalMS: Long, unitId: Long?) {

        // Cancels the earlier schedule first, so a restart with a new interval replaces it instead
        // of running a second poller beside it.
        eventSid.let {
            if (it.isNotEmpty()) {
                worker.cancel(eventSid)
            }
        }

        // Runs one full poll on the calling thread, so the caller returns only after a complete
        // update. A separate AvlEventsTask instance is then given to the worker for the periodic
        // runs.
        AvlEventsTask().run()
        currentUpdateInterval = updateIntervalMS
        eventSid = worker.start(AvlEventsTask(), updateIntervalMS)
    }

    /**
     * Does nothing when no task is scheduled. Clearing the id afterwards stops a later
     * startListenEvents from cancelling the same id again.
     */
    override fun stopListenEvents() {
        if (eventSid.isNotEmpty()) {
            worker.cancel(eventSid)
            eventSid = ""
        }
    }

    /**
     * One poll cycle. As an inner class it reads the outer repository's stores and helpers
     * directly.
     */
    inner class AvlEventsTask : TimerTask() {

        // Only one request allowed at a time
        @Synchronized
        override fun run() {

            // Any exception from the cycle is logged here and never escapes run.
            try {

                // Nothing is requested while the session sid is blank. AVL events are applied
                // before unit states, and UNIT_UPDATE is sent only after both steps return without
                // throwing.
                if (sessionLocal.sid.isNotBlank()) {
                    loadAvlEvents()
                    loadUnitStates()
                    eventObservable.notify(Event.UNIT_UPDATE)
                }
            } catch (e: Exception) {
                Log.e("avl_event:", e.message ?: "unknown exception")
            }

        }

        /**
         * Sends one AVL events request inside withTryReloginUpdate with the session token. Each
         * non-null part of the response is then passed to the matching local update.
         */
        private fun loadAvlEvents() {
            withTryReloginUpdate(sessionLocal.token) {

                // Both mode flags are read once, before the request. The hosting branch below uses
                // this snapshot, while the updated-groups check rereads sessionLocal.
                val isUnitsMonitoringMode = appSettingsLocal.isUnitsMonitoringMode
                val isHostingMonitoringMode = sessionLocal.isHostingMonitoringMode
                val prevSessionIds = sessionLocal.getAllSessionIds(isUnitsMonitoringMode)

                val response = itemRemote.loadAvlEvents(
                    prevSessionIds,
                    sessionLocal.sid
                )

                // The server time is recorded from every response, including one that carries no
                // changes.
                sessionLocal.serverTime = response.serverTime

                response.units?.apply {
                    if (response.units.isNotEmpty()) {
                        itemLocal.updateUnitsFields(response.units)

                        //update data for videoMap
                        sessionLocal.videoMapUnitID?.let { id ->
                            val containsId = this.any { it.id == id }
                            // The video-map unit is saved only when this batch contains it and it
                            // has a position. Otherwise the stored unit is left unchanged.
                            if (containsId) {
                                val unitData = this.firstOrNull { it.id == id }
                                if (unitData?.position != null)
                                    sessionLocal.saveUnitForVideoMap(unitData)
                            }
                        }

                        //video sensor
                        val unitWithTimeline =
                            this.firstOrNull { it.property?.videoTimeline != null }
                        // Only the first unit with a video timeline is saved. It is written after
                        // the video-map unit, so when both occur in one batch the timeline unit is
                        // saved last.
                        if (unitWithTimeline != null) {
                            sessionLocal.saveUnitForVideoMap(unitWithTimeline)
                            eventObservable.notify(Event.VIDEO_TIMELINE_UPDATED)
                        }
                    }
                }
                // Deleted units and groups reuse the session update calls with an empty created
                // list, so only removals are applied.
                if (!response.deletedUnits.isNullOrEmpty())
                    itemLocal.updateSessionUnits(emptyList(), response.deletedUnits)

                if (!response.deletedGroups.isNullOrEmpty())
                    itemLocal.updateSessionGroups(emptyList(), response.deletedGroups)

                // When groups changed outside hosting mode, every group is reloaded from the
                // server, paired with the visibility stored for non-hosting mode, and the whole
                // selection is applied again through updateMonitoringGroups.
                if (!response.updatedGroups.isNullOrEmpty() && !sessionLocal.isHostingMonitoringMode) {
                    updateMonitoringGroups(
                        false,
                        getAllGroupsWithVisibility(false)
                    )
                }

                // Resource parts are applied in this order. Each helper returns without changes
                // when its input is null.
                response.resource?.apply {
                    updateNotificationTemplates(notifications)
                    updateResourceAccessLevel(userAccessLevel)
                    updateGeoFences(geoFences)
                    updateGeoFencesGroups(geoFencesGroups)
                    updateReportTemplates(reportTemplates)
                }


                response.user?.apply {
                    if (!mobileApps.isNullOrEmpty()) {
                        removeMobileApp(response.user.mobileApps!!)
                    }

                    // When sessionLocal asks to ignore one visibility update, the zone fields are
                    // removed from this payload and the flag is reset. The zone check below then
                    // skips this response, and the next change is handled normally.
                    if ((property.mapZones != null || property.mapZonesOld != null) && sessionLocal.isIgnoreGeoFencesVisibilityUpdate) {
                        this.property.mapZones = null
                        this.property.mapZonesOld = null
                        sessionLocal.isIgnoreGeoFencesVisibilityUpdate = false
                    }
                    // A change in zlg or znsn refreshes the geofence layers with the session's
                    // current resourceId, mapZones and zonesFlag. No event is sent for this case.
                    if (this.property.zlg != null || this.property.znsn != null) {
                        geoFenceRemote.updateGeoFencesLayers(
                            sessionLocal.resourceId,
                            sessionLocal.mapZones,
                            sessionLocal.zonesFlag,
                            sessionLocal.sid
                        )
                    }
                    // Zone visibility that differs from sessionLocal.geoFencesParam refreshes the
                    // layers again and sends ZONE_VISIBILITY_UPDATE. If both conditions hold, the
                    // layers are refreshed twice in one cycle.
                    if ((property.mapZones != null || property.mapZonesOld != null) && (sessionLocal.geoFencesParam != property.mapZones)) {
                        geoFenceRemote.updateGeoFencesLayers(
                            sessionLocal.resourceId,
                            sessionLocal.mapZones,
                            sessionLocal.zonesFlag,
                            sessionLocal.sid
                        )
                        eventObservable.notify(Event.ZONE_VISIBILITY_UPDATE)
                    }

                    // In hosting mode the user properties decide the monitored set. Units mode
                    // compares unit ids directly, while groups mode passes the group-to-units map
                    // to updateMonitoringGroupsHosting.
                    if (isHostingMonitoringMode) {

                        if (isUnitsMonitoringMode && property.hostingMonitoringUnitIds != null) {
                            val newUnits = property.hostingMonitoringUnitIds!!
                            val sessionUnits = itemLocal.getAllUnits()

                            // Example: local units 1 and 2 with a new list [2, 3] give removeId
                            // [1] and addId [3].
                            val addId = mutableListOf<Long>()
                            val removeId = mutableListOf<Long>()

                            sessionUnits.forEach { unit ->
                                if (!newUnits.contains(unit.id)) {
                                    removeId.add(unit.id)
                                }
                            }

                            newUnits.forEach { unitId ->
                                if (!sessionUnits.any { unit -> unit.id == unitId }) {
                                    addId.add(unitId)
                                }
                            }

                            val result = itemRemote.updateSessionItems(
                                addId,
                                removeId,
                                null,
                                null,
                                sessionLocal.sid
                            )

                            // The response maps item types to the items that were created. Without
                            // an AVL_UNIT entry, only the removals are applied locally.
                            if (result.containsKey(ItemType.AVL_UNIT)) {
                                itemLocal.updateSessionUnits(
                                    createdMonitoringItems = result[ItemType.AVL_UNIT] as List<UnitData>,
                                    removeId = removeId
                                )
                            } else {
                                itemLocal.updateSessionUnits(
                                    createdMonitoringItems = emptyList(),
                                    removeId = removeId
                                )
                            }
                            eventObservable.notify(Event.UNIT_UPDATE)
                        }

                        if (!isUnitsMonitoringMode && property.hostingMonitoringGroupIds != null) {
                            val monitoringIds = property.hostingMonitoringGroupIds!!
                            updateMonitoringGroupsHosting(monitoringIds, isHostingMonitoringMode)
                        }
                    }
                    // User fields are stored after the monitoring changes. USER_UPDATE follows,
                    // and then messages from property.notifications are applied for the current
                    // user id.
                    sessionLocal.updateUserFields(this)
                    eventObservable.notify(Event.USER_UPDATE)

                    updateMessages(property.notifications?.toList(), sessionLocal.userId)
                }

            }
        }

        /**
         * Runs outside withTryReloginUpdate and sends the session language and measure setting. An
         * empty result leaves the stored states as they are.
         */
        private fun loadUnitStates() {
            val resultStates = itemRemote.loadCheckUpdates(
                sessionLocal.getlang(),
                sessionLocal.measureUser,
                sessionLocal.sid
            )
            if (resultStates.unitsState.isNotEmpty()) {
                itemLocal.updateUnitsStates(resultStates.unitsState)
            }
        }

        /**
         * Acts only when the map has an entry for the session's resourceId whose value differs
         * from the stored level. In that case the whole map is stored, not just that entry, and
         * RESOURCE_ACCESS_UPDATE is sent.
         */
        fun updateResourceAccessLevel(userAccessLevel: Map<Long, Long>?) {
            if (!userAccessLevel.isNullOrEmpty() && userAccessLevel.containsKey(sessionLocal.resourceId)) {
                val updatedAccessLevel = userAccessLevel[sessionLocal.resourceId]
                if (updatedAccessLevel != sessionLocal.userAccessLevel) {
                    sessionLocal.setResourceAccess(userAccessLevel)
                    eventObservable.notify(Event.RESOURCE_ACCESS_UPDATE)
                }
            }
        }

        /**
         * Entries with a null id are skipped.
         */
        fun removeMobileApp(mobileApps: List<MobileAppData>) {
            mobileApps.forEach {
                if (it.id != null) sessionLocal.removeMobileApp(it)
            }
        }

        /**
         * A null or empty list does nothing. Messages with contents are stamped with userId and
         * inserted, while messages without contents are removals by id, each sending its own
         * CMS_MESSAGES_REMOVED. The insert and its event happen even when every entry is a
         * removal.
         */
        fun updateMessages(messages: List<UserNotificationModel>?, userId: Long) {
            messages?.takeIf { userNotificationList -> userNotificationList.isNotEmpty() }?.apply {

                val usersToUpdate = messages.filter { it.messageContents != null }
                val usersToRemove = messages.filter { it.messageContents == null }


                usersToUpdate.forEach{
                    it.userId = userId
                }
                userMessagesLocal.insertUserMessages(usersToUpdate)
                eventObservable.notify(Event.CMS_MESSAGES_UPDATED_FROM_AVL_EVENTS)

                usersToRemove.forEach {
                    userMessagesLocal.removeMessage(it.id!!,userId)
                    eventObservable.notify(Event.CMS_MESSAGES_REMOVED)
                }
            }
        }

        /**
         * Null input leaves the cache untouched. Each incoming template removes any cached one
         * with the same id and resourceId. An empty name marks a deletion; a non-empty name marks
         * a change, whose full data with bindings is fetched and appended at the end of the list.
         */
        fun updateReportTemplates(reportTemplates: List<ReportTemplateData>?) {
            reportTemplates?.let { templates ->

                val cachedTemplates =
                    sessionLocal.reportTemplates?.toMutableList() ?: mutableListOf()

                templates
                    .filter { it.name.isEmpty() }
                    .forEach {
                        cachedTemplates.removeAll { cachedTemplate ->
                            cachedTemplate.id == it.id && cachedTemplate.resourceId == it.resourceId
                        }
                    }

                templates
                    .filter { it.name.isNotEmpty() }
                    .forEach {
                        cachedTemplates.removeAll { cachedTemplate ->
                            cachedTemplate.id == it.id && cachedTemplate.resourceId == it.resourceId
                        }
                    }

                val updatedTemplates = templates.filter { it.name.isNotEmpty() }

                // Example: cached (1,r) and (2,r) with incoming (1,r,"") and (2,r,"Trips") leave
                // nothing cached, then the fetched (2,r) is appended. A non-null empty list still
                // calls the fetch with no templates and sends the event.
                val mergedTemplates = cachedTemplates.plus(
                    batchRemote.getReportTemplatesWithBindings(
                        updatedTemplates, sessionLocal.sid
                    )
                )

                sessionLocal.reportTemplates = mergedTemplates
                eventObservable.notify(Event.REPORT_TEMPLATES_UPDATE)
            }
        }

        /**
         * A non-null list, even an empty one, replaces all stored notification templates.
         */
        fun updateNotificationTemplates(notifications: List<NotificationData>?) {
            notifications?.let {
                sessionLocal.notificationTemplates = notifications
                eventObservable.notify(Event.NOTIFICATION_TEMPLATES_CHANGED)
            }
        }

        /**
         * Entries for which isEmpty is true are deletions keyed by geoFenceId and resourceId; all
         * others are passed to geoFenceLocal.updateGeoFences.
         */
        fun updateGeoFences(geoFences: List<GeoFenceData>?) {
            val geofencesToDelete = geoFences?.filter { it.isEmpty() }
            val geofencesToUpdate = geoFences?.filter { !it.isEmpty() }
            geofencesToDelete?.apply {
                forEach { deletedGeoFences ->
                    geoFenceLocal.removeGeoFence(deletedGeoFences.geoFenceId, deletedGeoFences.resourceId)
                }
            }
            if (!geofencesToUpdate.isNullOrEmpty()) {
                geoFenceLocal.updateGeoFences(geoFencesData = geofencesToUpdate)
            }
            // Null input, or input with no deletions and no updates, returns before the remote
            // layer refresh and before GEOFENCES_UPDATED is sent.
            if(geofencesToUpdate.isNullOrEmpty() && geofencesToDelete.isNullOrEmpty()) return
            geoFenceRemote.updateGeoFencesLayers(
                sessionLocal.resourceId,
                sessionLocal.mapZones,
                sessionLocal.zonesFlag,
                sessionLocal.sid
            )
            eventObservable.notify(Event.GEOFENCES_UPDATED)
        }

        /**
         * Splits groups the same way as updateGeoFences, keyed by geoFencesGroupId and resourceId.
         * It skips the refresh and GEOFENCES_GROUPS_UPDATED when there is nothing to apply.
         */
        fun updateGeoFencesGroups(geoFencesGroups: List<GeoFencesGroupData>?) {
            val groupsToDelete = geoFencesGroups?.filter { it.isEmpty() }
            val groupsToUpdate = geoFencesGroups?.filter { !it.isEmpty() }

            groupsToDelete?.apply {
                forEach { deletedGroup ->
                    geoFenceLocal.removeGeoFencesGroup(deletedGroup.geoFencesGroupId, deletedGroup.resourceId)
                }
            }
            if (!groupsToUpdate.isNullOrEmpty()) {
                geoFenceLocal.updateGeoFencesGroups(groupsData = groupsToUpdate)
            }
            if (groupsToUpdate.isNullOrEmpty() && groupsToDelete.isNullOrEmpty()) return
            geoFenceRemote.updateGeoFencesLayers(
                sessionLocal.resourceId,
                sessionLocal.mapZones,
                sessionLocal.zonesFlag,
                sessionLocal.sid
            )
            eventObservable.notify(Event.GEOFENCES_GROUPS_UPDATED)
        }
    }

    /**
     * Pairs each group from a fresh server load with whether its id is among the monitoring group
     * ids stored for the given mode. Groups that are not stored map to false.
     */
    fun getAllGroupsWithVisibility(isHosting: Boolean) : Map<Group, Boolean>{
        val visibleIds = sessionLocal.getMonitoringGroupsIds(isHosting)

        val allGroups: List<Group> =
            toGroupList(itemRemote.loadAllGroups(sessionLocal.sid), sessionLocal.sid)

        return allGroups.associateWith { it.id in visibleIds }
    }

    /**
     * Turns the hosting map of group id to unit ids into add and remove sets by comparing it with
     * the locally grouped units.
     */
    fun updateMonitoringGroupsHosting(
        monitoringGroups: Map<Long, List<Long>>,
        isHostingMonitoringMode: Boolean
    ) {
        val groupedUnits: Map<GroupData, List<UnitData>> =
            itemLocal.getGroupedUnits(isHostingMonitoringMode)
        val groupItems = groupedUnits.toMutableMap()

        val addGroupId = mutableListOf<Long>()
        val removeGroupId = mutableListOf<Long>()

        val newGroupIds = mutableSetOf<Long>()
        val newUnitIds = mutableSetOf<Long>()

        monitoringGroups.forEach { (newGroup, unitIds) ->
            newGroupIds.add(newGroup)
            unitIds.forEach { unitId ->
                newUnitIds.add(unitId)
            }
        }

        val updateGroupsAndUnits = mutableSetOf<Long>()
        val removeUnitsFromOtherGroups = mutableSetOf<Long>()

        // Groups missing from the new map are removed along with all their unitIds. For groups
        // that stay, any unit they list that appears in no new list is removed. Example: local
        // 10:[1,2] and 11:[3] with new 10:[2,4] remove group 11 and units 3 and 1.
        groupedUnits.entries.forEach { (currentGroup, groupUnits) ->
            val units = currentGroup.unitIds
            if (!newGroupIds.contains(currentGroup.id)) {
                removeGroupId.add(currentGroup.id)
                removeUnitsFromOtherGroups.addAll(units)
                groupItems.remove(currentGroup)
            } else {
                val existingUnits = mutableListOf<UnitData>()
                existingUnits.addAll(groupUnits)

                units.forEach { unitID ->
                    if (monitoringGroups.values.none { unitsInMonitoring -> unitsInMonitoring.contains(unitID) }) {
                        removeUnitsFromOtherGroups.add(unitID)
                    }
                }
            }
        }

        // New groups bring all their units. For existing groups, only units absent from every
        // local unit list are added; in the example above that is unit 4.
        monitoringGroups.forEach { (groupId, unitIds) ->
            val exist = groupedUnits.keys.firstOrNull { it.id == groupId }
            if (exist == null) {
                addGroupId.add(groupId)
                updateGroupsAndUnits.addAll(unitIds)
            } else {
                unitIds.forEach { unitId ->
                    if (groupedUnits.values.none { unitsInMonitoring -> unitsInMonitoring.any { it.id == unitId } }) {
                        updateGroupsAndUnits.add(unitId)
                    }
                }
            }
        }

        // The first two arguments are the unit ids to add and to remove, matched by name to the
        // private overload.
        updateMonitoringGroups(
            addGroupsIds = updateGroupsAndUnits,
            removeGroupsIds = removeUnitsFromOtherGroups,
            addGroupIds = addGroupId,
            removeGroupIds = removeGroupId,
            monitoringGroups,
            isHostingMonitoringMode
        )
    }


    /**
     * Applies a user selection of groups. Units are compared by id with the units currently
     * grouped in itemLocal for this mode, and the full selection is sent to the server.
     */
    override fun updateMonitoringGroups(
        isHostingMonitoringMode: Boolean,
        groupsWithVisibilityStates: Map<Group, Boolean>
    ) {
        val addGroupsIds = mutableSetOf<Long>()
        val removeGroupsIds = mutableSetOf<Long>()
        val addGroupIds = mutableListOf<Long>()
        val removeGroupIds = mutableListOf<Long>()

        val groupItems = HashMap<Long, List<Long>>()

        val groupItemsRemote =
            itemLocal.getGroupedUnits(isHostingMonitoringMode).entries.associate { (groupData, groupUnits) ->
                groupData.toDomain(sessionLocal.sid) to toAppUnitList(
                    groupUnits,
                    sessionLocal.sid,
                    sessionLocal.measureUser,
                    sessionLocal.serverTimeWithZone,
                    sessionLocal.isShowDirection,
                    sessionLocal.isParametersAvailable,
                )
            }

        val sessionGroups = mutableSetOf<Long>()
        val sessionItems = mutableSetOf<Long>()

        groupItemsRemote.entries.forEach { (selectedGroups, item) ->
            sessionGroups.add(selectedGroups.id)
            item.forEach {
                sessionItems.add(it.id)
            }
        }

        val updateGroupsAndUnits = mutableSetOf<Long>()
        val removeUnitsFromOtherGroups = mutableSetOf<Long>()

        // Checked groups mark their units to keep, record their units in groupItems, and are added
        // when they are not yet in the session. Unchecked groups mark their units as candidates to
        // drop, and the group itself is removed when it is in the session.
        groupsWithVisibilityStates.forEach { (selectedGroups, checked) ->
            val groupId = selectedGroups.id
            val listIds = selectedGroups.unitIds

            val containsGroup = sessionGroups.contains(groupId)

            if (checked) {
                updateGroupsAndUnits.addAll(listIds)
                groupItems[groupId] = selectedGroups.unitIds
                if (!containsGroup) {
                    addGroupIds.add(groupId)
                }
            } else {
                removeUnitsFromOtherGroups.addAll(listIds)
                if (containsGroup) {
                    removeGroupIds.add(groupId)
                }
            }
        }

        // Filter out units which exist in other groups and not contained in updating ids
        removeUnitsFromOtherGroups.apply {
            filter {
                sessionItems.contains(it) && !updateGroupsAndUnits.contains(it)
            }.also {
                addGroupsIds.addAll(it)
            }
        }
        // Units that are checked but not yet in the session collect in removeGroupsIds. Because
        // the sets are passed by position below, that set becomes the units to add and
        // addGroupsIds becomes the units to remove.
        updateGroupsAndUnits.apply {
            filter {
                !sessionItems.contains(it)
            }.also {
                removeGroupsIds.addAll(it)
            }
        }

        // Example: session group 10 with units [1,2], 10 unchecked and 11 [2,3] checked. Unit 3 is
        // added, unit 1 is removed (unit 2 stays because 11 keeps it), group 11 is added and group
        // 10 is removed.
        updateMonitoringGroups(
            removeGroupsIds,
            addGroupsIds,
            addGroupIds,
            removeGroupIds,
            groupItems,
            isHostingMonitoringMode
        )


        // Only checked groups are stored, and only after the server and local update has returned.
        sessionLocal.updateMonitoringIds(groupItems, isHostingMonitoringMode)
    }

    /**
     * Updates the server first and the local store after it, so if batchRemote throws, itemLocal
     * is left unchanged. The batch is made for the session user's id. Removed groups and units are
     * then deleted locally and the returned items inserted.
     */
    private fun updateMonitoringGroups(
        addGroupsIds: Set<Long>,
        removeGroupsIds: Set<Long>,
        addGroupIds: List<Long>,
        removeGroupIds: List<Long>,
        monitoringGroups: Map<Long, List<Long>>,
        isHostingMonitoringMode: Boolean
    ) {

        val batchRemoteResult = batchRemote.updateMonitoringGroups(
            itemId = sessionLocal.userId,
            addUnits = addGroupsIds.toList(),
            removeUnits = removeGroupsIds.toList(),
            addGroups = addGroupIds,
            removeGroups = removeGroupIds,
            monitoringGroups = monitoringGroups,
            isHosting = isHostingMonitoringMode,
            sid = sessionLocal.sid
        )

        itemLocal.removeGroups(removeGroupIds, removeGroupsIds.toList())
        itemLocal.insertMonitoringItems(batchRemoteResult)
    }
}
