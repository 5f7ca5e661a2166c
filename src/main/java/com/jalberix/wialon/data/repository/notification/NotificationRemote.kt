/*
 * Server calls for notification templates, push registration and messages. Most calls take the
 * session id sid, while one message query is authorised by authorisedPublicKey instead. Templates
 * travel as NotificationData for create, delete, update and enable, and as
 * NotificationTemplateDetailed for detail reads and store-flag updates. mergeActionUpdatedParams
 * takes no session and returns a changed action array.
 */
package com.jalberix.wialon.data.repository.notification

import com.google.gson.JsonArray
import com.jalberix.wialon.data.model.item.MobileAppData

/**
 * Notification templates, push registrations and notification messages on the server.
 */
interface NotificationRemote {
    /**
     * lang and timeZone are passed separately from the template's own language and timezone
     * fields.
     */
    fun create(notificationData: NotificationData, lang: String, timeZone: Int, sid: String)
    fun delete(notificationData: NotificationData, sid: String)
    fun update(resourceId: Long, userId: Long, notificationData: NotificationData, sid: String)
    /**
     * Takes the detailed template, unlike update, which takes NotificationData.
     */
    fun updateStoreMsgFlags(resourceId: Long, userId: Long, notificationData: NotificationTemplateDetailed, sid: String)
    /**
     * isEnable true turns the template on, false turns it off.
     */
    fun enable(notificationData: NotificationData, isEnable: Boolean, sid: String)
    /**
     * Returns the app record as the server gives it back after registering.
     */
    fun registerPush(mobileApp: MobileAppData, sid: String): MobileAppData
    fun unRegisterPush(mobileApp: MobileAppData, sid: String): MobileAppData

    /**
     * Takes one template id; the overload below covers several templates and groups the result by
     * template id.
     */
    fun getLastNotificationMessages(
        resourceId: Long,
        userId: Long,
        messageId: Int,
        currentTime: Long,
        messageCount: Int,
        sid: String
    ): List<NotificationMessageData>

    /**
     * The latest messages of each template in [idList] between the two times, keyed by template
     * id.
     */
    fun getLastNotificationMessages(
        resourceId: Long,
        userId: Long,
        idList: List<Int>,
        startTime: Long,
        endTime: Long,
        limitOfResult: Int,
        authorisedPublicKey: String
    ): Map<Int, List<NotificationMessageData>>

    /**
     * Selects messages by indexFrom and indexTo rather than by times.
     */
    fun getNotificationMessages(
        resourceId: Long,
        userId: Long,
        messageId: Int,
        indexFrom: Long,
        indexTo: Long,
        sid: String
    ): List<NotificationMessageData>

    /**
     * Nullable single result; the list overload returns detailed templates instead.
     */
    fun getNotificationTemplateDetails(resourceId: Long, notificationId: Long, sid: String): NotificationData?
    fun getNotificationTemplateDetails(resourceId: Long, notificationIds: List<Long>, sid: String): List<NotificationTemplateDetailed>

    /**
     * Adds [userId] to the mobile-app actions of [oldAction] and marks them to store messages.
     */
    fun mergeActionUpdatedParams(oldAction: JsonArray, userId: Long): JsonArray
}
