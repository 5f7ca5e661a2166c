/*
 * Runs the steps that follow login and applies unit and group monitoring changes, passing its
 * collaborators to the re-login base class. After login it runs the inherited initialization for
 * the session's monitoring unit ids and collects every resource's notifications. Those whose
 * actions mention mobile_apps get their store_msg flag set on the server. Both monitoring updates
 * change the server first, then the local item store, then raise UNIT_UPDATE.
 */
package com.jalberix.wialon.data.repository.batch

import com.jalberix.wialon.data.repository.BaseReLoginRepository
import com.jalberix.wialon.data.repository.application.AppSettingsLocal
import com.jalberix.wialon.data.repository.geofence.GeoFenceLocal
import com.jalberix.wialon.data.repository.item.ItemLocal
import com.jalberix.wialon.data.repository.item.ItemRemote
import com.jalberix.wialon.data.repository.notification.NotificationData
import com.jalberix.wialon.data.repository.notification.NotificationRemote
import com.jalberix.wialon.data.repository.notification.NotificationTemplateDetailed
import com.jalberix.wialon.data.repository.session.SessionLocal
import com.jalberix.wialon.data.repository.session.SessionRemote
import com.jalberix.wialon.data.repository.usermessages.UserMessagesLocal
import com.jalberix.wialon.domain.core.EnterpriseException
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventObservable
import com.jalberix.wialon.domain.repository.AnalyticsRepository
import com.jalberix.wialon.domain.repository.BatchRepository

class BatchDataRepository(private val batchRemote: BatchRemote,
                          private val itemLocal: ItemLocal,
                          private val appSettingsLocal: AppSettingsLocal,
                          itemRemote: ItemRemote,
                          private val sessionLocal: SessionLocal,
                          userMessagesLocal: UserMessagesLocal,
                          sessionRemote: SessionRemote,
                          geoFenceLocal: GeoFenceLocal,
                          private val notificationRemote: NotificationRemote,
                          private val eventObservable: EventObservable,
                          analyticsRepository: AnalyticsRepository) :
    BaseReLoginRepository(sessionLocal, sessionRemote, appSettingsLocal, itemRemote, itemLocal, userMessagesLocal, geoFenceLocal, batchRemote, eventObservable, analyticsRepository),
    BatchRepository {

    @Throws(EnterpriseException::class)
    override fun doPostLoginInitialization(userId: Long, sid: String) = withTry {
        val unitsMonitoringMode = appSettingsLocal.isUnitsMonitoringMode
        // The unit ids depend on the current hosting and units monitoring modes; the returned item
        // carries the resource data read below.
        val item = postLoginInitialization(sid, sessionLocal.getMonitoringUnitIds(sessionLocal.isHostingMonitoringMode, unitsMonitoringMode))
        val allNotifications = mutableListOf<NotificationData>()
        // A resource with a null notification list adds nothing, so the list can end up empty.
        item.resourceData.forEach { resourceData -> resourceData.notifications?.let { allNotifications.addAll(it) } }
        // An empty filtered list makes the next method return at once.
        updateNotificationStoreMsgFlags(sessionLocal.resourceId, allNotifications.filter { it.actions.toString().contains("mobile_apps") }, sid)
    }

    // Adds the "store_msg" flag to mobile app notifications that don't have it yet
    private fun updateNotificationStoreMsgFlags(resourceId: Long, notifications: List<NotificationData>, sid: String) {
        if (notifications.isEmpty()) return
        // Fetches detailed templates for these ids and keeps those whose actions text lacks
        // store_msg. Each one gets its actions merged with the session user id and is sent back in
        // its own update call.
        notificationRemote.getNotificationTemplateDetails(resourceId, notifications.filter { it.actions.toString().contains("mobile_apps") }.map { it.id }, sid)
            .filter { notificationTemplateDetailed: NotificationTemplateDetailed -> !notificationTemplateDetailed.actions.toString().contains("store_msg") }
            .forEach { notificationTemplateDetailed: NotificationTemplateDetailed ->
                notificationTemplateDetailed.actions = notificationRemote.mergeActionUpdatedParams(notificationTemplateDetailed.actions, sessionLocal.userId)
                notificationRemote.updateStoreMsgFlags(sessionLocal.resourceId, sessionLocal.userId, notificationTemplateDetailed, sid)
            }
    }

    @Throws(EnterpriseException::class)
    override fun updateMonitoringGroups(itemId: Long, addUnits: List<Long>, removeUnits: List<Long>, addGroups: List<Long>, removeGroups: List<Long>,
                                        monitoringGroups: Map<Long, MutableList<Long>>, isHosting: Boolean, sid: String) = withTry {
        // The server call runs first; if it throws, the local removals and inserts below never run
        // and the cache stays as it was.
        val updatedMonitorGroup = batchRemote.updateMonitoringGroups(itemId, addUnits, removeUnits, addGroups, removeGroups, monitoringGroups, isHosting, sid)
        // Removed groups and units are dropped before the server's returned items are stored, so
        // the cache ends up matching the server's result.
        itemLocal.removeGroups(removeGroups, removeUnits)
        itemLocal.insertMonitoringItems(updatedMonitorGroup)
        // Raised last so listeners read a store that is already updated.
        eventObservable.notify(Event.UNIT_UPDATE)
    }

    @Throws(EnterpriseException::class)
    override fun updateMonitoringUnits(itemId: Long, addUnits: List<Long>, removeUnits: List<Long>, monitoringUnits: MutableList<Long>, isHosting: Boolean, sid: String) = withTry {
        // Same order as the group update: server, then local removal and insert, then the event.
        val updatedMonitoringUnits = batchRemote.updateMonitoringUnits(itemId, addUnits, removeUnits, monitoringUnits, isHosting, sid)
        itemLocal.removeUnits(removeUnits)
        itemLocal.insertMonitoringItems(updatedMonitoringUnits)
        eventObservable.notify(Event.UNIT_UPDATE)
    }
}
