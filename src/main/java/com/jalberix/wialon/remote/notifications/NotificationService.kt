/*
 * Sends notification and push-registration requests to a remote API as JSON parameter strings and
 * maps the replies back to app models. Create, update, enable, delete and push calls each build a
 * JsonObject, set a "callMode" to pick the operation, post it through notificationApi with the
 * session id, and pass the reply through checkError. Updates first fetch the stored template with
 * getNotificationDetails, then merge it with the new data via mergeActionUpdatedParams and
 * mergeUpdatedParams, so fields the caller does not edit come from the server copy. Message
 * history goes through single calls or one batch request with one sub-call per message id.
 */
package com.jalberix.wialon.remote.notifications

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.jalberix.wialon.data.UrlHelper
import com.jalberix.wialon.data.model.item.MobileAppData
import com.jalberix.wialon.data.repository.notification.NotificationAction
import com.jalberix.wialon.data.repository.notification.NotificationData
import com.jalberix.wialon.data.repository.notification.NotificationMessageData
import com.jalberix.wialon.data.repository.notification.NotificationRemote
import com.jalberix.wialon.data.repository.notification.NotificationTemplateDetailed
import com.jalberix.wialon.data.repository.notification.addRegisterEventForUnitProps
import com.jalberix.wialon.data.repository.notification.removeRegisterEventForUnitProps
import com.jalberix.wialon.remote.api.BaseService
import com.jalberix.wialon.remote.api.ResponseParser
import com.jalberix.wialon.remote.api.batch.BatchApi
import com.jalberix.wialon.remote.api.batch.BatchBuilder
import com.jalberix.wialon.remote.api.notifications.NotificationApi
import com.jalberix.wialon.remote.item.toData
import com.jalberix.wialon.remote.model.NotificationMessage

/**
 * Implements NotificationRemote on top of BaseService; all three dependencies are used on every
 * request, urlHelper supplying the endpoint and the two APIs carrying the payloads.
 */
internal class NotificationService(
    private val notificationApi: NotificationApi,
    private val batchApi: BatchApi,
    private val urlHelper: UrlHelper
) : BaseService(), NotificationRemote {
    override fun create(notificationData: NotificationData, lang: String, timeZone: Int, sid: String) {
        // The full parameter set, including default schedules and limits, comes from
        // toJsonObjectParam; only the call mode is added here.
        val serializedNotification = toJsonObjectParam(notificationData, lang, timeZone)
        serializedNotification.addProperty("callMode", "create")
        checkError(
            notificationApi.update(
                urlHelper.getApiUrl(),
                serializedNotification.toString(),
                sid
            )
        )
    }

    override fun delete(notificationData: NotificationData, sid: String) {
        // Delete needs only the owning resource ("itemId") and the notification id; nothing else
        // from notificationData is sent.
        val deleteModel = JsonObject()
        deleteModel.addProperty("itemId", notificationData.resourceId)
        deleteModel.addProperty("id", notificationData.id)
        deleteModel.addProperty("callMode", "delete")
        checkError(notificationApi.update(urlHelper.getApiUrl(), deleteModel.toString(), sid))
    }

    override fun update(
        resourceId: Long,
        userId: Long,
        notificationData: NotificationData,
        sid: String
    ) {
        // Fetches the current server-side template; first() assumes the reply holds at least one
        // entry for this id.
        val notificationDetails = getNotificationDetails(
            resourceId,
            listOf(notificationData.id),
            sid
        ).first()
        val oldActions = notificationDetails.actions
        val updatedActions = notificationData.actions
        // Presence of the register-event action is found by substring search on the serialized
        // arrays, so a match anywhere in the JSON text counts, e.g. inside a parameter value.
        if (updatedActions.toString()
                .contains(NotificationAction.REGISTER_EVENT_FOR_UNIT.value) &&
            !oldActions.toString()
                .contains(NotificationAction.REGISTER_EVENT_FOR_UNIT.value)
        ) {
            // Props are added to or removed from the old actions array only when the flag is
            // present on one side and absent on the other; if both sides agree, the array is left
            // as fetched.
            oldActions.addRegisterEventForUnitProps()
        } else if (!updatedActions.toString()
                .contains(NotificationAction.REGISTER_EVENT_FOR_UNIT.value) &&
            oldActions.toString()
                .contains(NotificationAction.REGISTER_EVENT_FOR_UNIT.value)
        ) {
            oldActions.removeRegisterEventForUnitProps()
        }
        // The actions sent are built from notificationDetails.actions, the same array just
        // adjusted above, not from the caller's updatedActions, and then stored back on
        // notificationData so mergeUpdatedParams picks them up.
        notificationData.actions = mergeActionUpdatedParams(notificationDetails.actions, userId)
        // Name, units, trigger and actions come from notificationData; every other field is copied
        // from the fetched template.
        val updateModel = mergeUpdatedParams(notificationDetails, notificationData)
        updateModel.addProperty("callMode", "update")
        checkError(notificationApi.update(urlHelper.getApiUrl(), updateModel.toString(), sid))
    }

    override fun updateStoreMsgFlags(
        resourceId: Long,
        userId: Long,
        notificationData: NotificationTemplateDetailed,
        sid: String
    ) {
        // Actions are merged and resourceId set before toData() is called, so the converted data
        // and the template passed as the old side share the same updated values.
        notificationData.actions = mergeActionUpdatedParams(notificationData.actions, userId)
        notificationData.resourceId = resourceId
        // Both arguments come from the same template, so the request resends the template with
        // only its mobile-app actions altered by the merge above.
        val updateModel = mergeUpdatedParams(
            notificationData,
            notificationData.toData()
        )
        updateModel.addProperty("callMode", "update")
        checkError(notificationApi.update(urlHelper.getApiUrl(), updateModel.toString(), sid))
    }

    override fun enable(
        notificationData: NotificationData,
        isEnable: Boolean,
        sid: String
    ) {
        val enableModel = JsonObject()
        enableModel.addProperty("itemId", notificationData.resourceId)
        enableModel.addProperty("id", notificationData.id)
        enableModel.addProperty("callMode", "enable")
        // The flag is sent as an integer, 1 to enable and 0 to disable.
        enableModel.addProperty("e", if (isEnable) 1 else 0)
        checkError(notificationApi.update(urlHelper.getApiUrl(), enableModel.toString(), sid))
    }

    override fun registerPush(
        mobileApp: MobileAppData,
        sid: String
    ): MobileAppData {
        // Push registration payload: "as" groups the app and device data, "cp" the user data, and
        // "uh" is sent only when urlHash is not null.
        val registerPushModel = JsonObject()
        registerPushModel.addProperty("n", mobileApp.name)
        registerPushModel.addProperty("uid", mobileApp.registrationId)
        with(JsonObject()) {
            addProperty("appid", mobileApp.appId)
            addProperty("type", mobileApp.pushType)
            addProperty("device", mobileApp.device)
            registerPushModel.add("as", this)
        }
        with(JsonObject()) {
            addProperty("un", mobileApp.userName)
            addProperty("ui", mobileApp.userId)
            mobileApp.urlHash?.let { addProperty("uh", it) }
            registerPushModel.add("cp", this)
        }
        // The request targets the user item, so itemId is the user id rather than a resource id.
        registerPushModel.addProperty("itemId", mobileApp.userId)
        // A null id means the app has never been registered, so it is created with id 0; otherwise
        // the existing record is updated in place.
        if (mobileApp.id == null) {
            registerPushModel.addProperty("id", 0)
            registerPushModel.addProperty("callMode", "create")
        } else {
            registerPushModel.addProperty("id", mobileApp.id)
            registerPushModel.addProperty("callMode", "update")
        }
        return notificationApi.updatePush(
            urlHelper.getApiUrl(),
            registerPushModel.toString(),
            sid
        ).checkError()
            .toData()
    }

    override fun unRegisterPush(
        mobileApp: MobileAppData,
        sid: String
    ): MobileAppData {
        // Without an id there is no server record to delete, so an empty MobileAppData is returned
        // and no request is made.
        if (mobileApp.id == null) {
            return MobileAppData()
        }

        val unregisterPushModel = JsonObject()
        unregisterPushModel.addProperty("itemId", mobileApp.userId)
        unregisterPushModel.addProperty("id", mobileApp.id)
        unregisterPushModel.addProperty("callMode", "delete")

        return notificationApi.updatePush(
            urlHelper.getApiUrl(),
            unregisterPushModel.toString(),
            sid
        ).checkError()
            .toData()
    }

    override fun getLastNotificationMessages(
        resourceId: Long,
        userId: Long,
        messageId: Int,
        currentTime: Long,
        messageCount: Int,
        sid: String
    ): List<NotificationMessageData> {
        val messagesHistoryModel = JsonObject()

        messagesHistoryModel.addProperty("itemId", resourceId)
        messagesHistoryModel.addProperty("lastTime", currentTime)
        messagesHistoryModel.addProperty("lastCount", messageCount)
        // The message id is OR-ed into a fixed flag base, and flagsMask is set to
        // Integer.MAX_VALUE so every bit below the sign bit takes part in matching.
        messagesHistoryModel.addProperty("flags", 0x1140000 or messageId)
        messagesHistoryModel.addProperty("flagsMask", Integer.MAX_VALUE)
        // The same count is used both for lastCount and for loadCount.
        messagesHistoryModel.addProperty("loadCount", messageCount)

        return notificationApi.loadLastNotificationMessages(
            urlHelper.getApiUrl(),
            messagesHistoryModel.toString(),
            sid
        ).checkError()
            .toData(userId)
    }

    /**
     * Builds the same parameters as the single-id getLastNotificationMessages, with timeTo as
     * lastTime; timeFrom is accepted but not written into the object.
     */
    private fun getNotificationLoadIntervalParams(
        resourceId: Long,
        messageId: Int,
        timeFrom: Long,
        timeTo: Long,
        messageCount: Int
    ): JsonObject {
        val messagesHistoryModel = JsonObject()
        messagesHistoryModel.addProperty("itemId", resourceId)
        messagesHistoryModel.addProperty("lastTime", timeTo)
        messagesHistoryModel.addProperty("lastCount", messageCount)
        messagesHistoryModel.addProperty("flags", 0x1140000 or messageId)
        messagesHistoryModel.addProperty("flagsMask", Integer.MAX_VALUE)
        messagesHistoryModel.addProperty("loadCount", messageCount)
        return messagesHistoryModel
    }

    override fun getLastNotificationMessages(
        resourceId: Long,
        userId: Long,
        messageIds: List<Int>,
        timeFrom: Long,
        currentTime: Long,
        messageCount: Int,
        sid: String
    ): Map<Int, List<NotificationMessageData>> {
        val batchBuilder = BatchBuilder()
        // One "messages/load_last" sub-request per id, added in list order; the replies are later
        // matched back to ids by this position.
        messageIds.forEach { messageId ->
            batchBuilder.add(
                "messages/load_last",
                getNotificationLoadIntervalParams(
                    resourceId, messageId, timeFrom, currentTime, messageCount
                ),
                object : ResponseParser<List<NotificationMessage>>() {}
            )
        }
        val response = batchApi.batch(
            urlHelper.getApiUrl(),
            batchBuilder,
            sid
        ).checkError()
        val result = mutableMapOf<Int, List<NotificationMessageData>>()
        // If allResponse is null or empty the map stays empty; otherwise messageIds[i] is paired
        // with the i-th reply, e.g. ids [3, 8] take replies 0 and 1.
        response.allResponse?.let {
            if (it.isNotEmpty()) {
                for ((i, messageId) in messageIds.withIndex()) {
                    // A failed sub-request gives an empty list for that id instead of failing the
                    // whole batch.
                    result[messageId] = if (it[i].isSuccessful) {
                        (it[i].result as List<NotificationMessage>).toData(userId)
                    } else {
                        emptyList()
                    }
                }
            }
        }
        return result
    }

    override fun getNotificationMessages(
        resourceId: Long,
        userId: Long,
        messageId: Int,
        indexFrom: Long,
        indexTo: Long,
        sid: String
    ): List<NotificationMessageData> {
        val messagesModel = JsonObject()

        // Loads by index range instead of by time; resourceId is a parameter but is not put into
        // this request.
        messagesModel.addProperty("indexFrom", indexFrom)
        messagesModel.addProperty("indexTo", indexTo)
        messagesModel.addProperty("flags", 0x1140000 or messageId)
        messagesModel.addProperty("flagsMask", Integer.MAX_VALUE)

        return notificationApi.getNotificationMessages(
            urlHelper.getApiUrl(),
            messagesModel.toString(),
            sid
        ).checkError()
            .toData(userId)
    }


    override fun getNotificationTemplateDetails(
        resourceId: Long,
        notificationId: Long,
        sid: String
    ): NotificationData? {
        val notificationDetails = getNotificationDetails(
            resourceId,
            listOf(notificationId),
            sid
        )
        // A missing notification yields null instead of an exception.
        if (notificationDetails.isEmpty()) return null
        notificationDetails.first().resourceId = resourceId
        val details = notificationDetails.first()
        details.resourceId = resourceId
        return details.toData()
    }

    override fun getNotificationTemplateDetails(
        resourceId: Long,
        notificationIds: List<Long>,
        sid: String
    ) = getNotificationDetails(resourceId, notificationIds, sid)

    /**
     * Shared fetch for one or many templates: the ids go into the "col" array, and the reply list
     * comes back through checkError.
     */
    private fun getNotificationDetails(
        resourceId: Long,
        notificationIds: List<Long>,
        sid: String
    ): List<NotificationTemplateDetailed> {
        val notificationDetailsModel = JsonObject()

        notificationDetailsModel.addProperty("itemId", resourceId)
        with(JsonArray()) {
            notificationIds.forEach { this.add(it) }
            notificationDetailsModel.add("col", this)
        }

        return notificationApi.getNotificationTemplateDetails(
            urlHelper.getApiUrl(),
            notificationDetailsModel.toString(),
            sid
        ).checkError()
    }

    /**
     * Walks each action, adds userId to the recipient list of "mobile_apps" actions and copies
     * every element into a new array. Only mobile-app actions whose "p.apps" string parses to a
     * JSON object with a "Wialon" key are changed; the changed action objects are edited in place,
     * so the input array sees the same changes.
     */
    override fun mergeActionUpdatedParams(oldAction: JsonArray, userId: Long): JsonArray {
        val result = JsonArray()

        for (element in oldAction) {
            var currentElement = element
            if (currentElement.isJsonObject) {
                val actionObject = currentElement.asJsonObject

                if (actionObject.has("t") && actionObject["t"].getAsString() == "mobile_apps") {
                    if (actionObject.has("p") && actionObject["p"].getAsJsonObject().has("apps")) {
                        val pObject = actionObject["p"].getAsJsonObject()
                        // "apps" holds JSON encoded as a string, so it is read with getAsString
                        // and parsed again before it can be edited.
                        val appsRow = actionObject["p"].getAsJsonObject()["apps"].getAsString()
                        val parser = JsonParser()

                        val appsObjectElement = parser.parse(appsRow)
                        if (appsObjectElement is JsonObject) {
                            val wialonObj = appsObjectElement
                            // appsObject has {Wialon: [rec1, rec2]}?
                            if (wialonObj.has("Wialon")) {
                                val array = wialonObj["Wialon"].asJsonArray

                                // The contains check keeps userId from being listed twice; with
                                // apps "{\"Wialon\":[5]}" and userId 7 the result is
                                // "{\"Wialon\":[5,7]}", and userId 5 leaves it unchanged.
                                if (!array.contains(JsonPrimitive(userId))) {
                                    array.add(userId)
                                }
                                pObject.remove("apps")
                                val wrapperObject = JsonObject()
                                wrapperObject.add("Wialon", array)
                                // The array is re-wrapped and written back as a string, matching
                                // the string form in which it was read.
                                pObject.addProperty("apps", wrapperObject.toString())
                                // store_msg is set to "1" only when absent, so an existing value
                                // is kept.
                                if (!pObject.has("store_msg")) {
                                    pObject.addProperty("store_msg", "1")
                                }
                                actionObject.remove("p")
                                actionObject.add("p", pObject)
                                currentElement = actionObject
                            }
                        }
                    }
                }
            }
            result.add(currentElement)
        }
        return result
    }

    /**
     * Builds an update payload that takes the edited fields from notificationData and all
     * remaining settings from oldNotification, so an update does not reset schedules, limits or
     * flags.
     */
    private fun mergeUpdatedParams(
        oldNotification: NotificationTemplateDetailed,
        notificationData: NotificationData
    ): JsonObject {
        return JsonObject().apply {
            addProperty("itemId", notificationData.resourceId)
            addProperty("id", notificationData.id)
            addProperty("n", notificationData.name)

            with(JsonArray()) {
                notificationData.itemsIds.forEach { this.add(it) }
                add("un", this)
            }

            with(JsonObject()) {
                addProperty("t", notificationData.controlType)
                add("p", notificationData.controlParameters)
                this@apply.add("trg", this)
            }

            add("act", notificationData.actions)


            // other fields
            addProperty("txt", oldNotification.text)
            // Activation, deactivation, timezone and language are taken from the stored template,
            // not from the caller's data.
            addProperty("ta", oldNotification.activationTime)
            addProperty("td", oldNotification.deactivationTime)
            addProperty("tz", oldNotification.timezone)
            addProperty("la", oldNotification.language)

            addProperty("ma", oldNotification.maxAlarmCount)
            add("sch", oldNotification.timeLimitation)
            add("ctrl_sch", oldNotification.maxAlarmCountInterval)

            addProperty("fl", oldNotification.flags)
            addProperty("mast", oldNotification.minDurationAlertState)
            addProperty("mpst", oldNotification.minDurationPreviousState)
            addProperty("cdt", oldNotification.timeOfAlarm)
            addProperty("mmtd", oldNotification.maxTimeBetween)
            addProperty("cp", oldNotification.periodOfControl)
        }
    }

    /**
     * Builds the create payload from notificationData, with lang and timeZone from the caller and
     * fixed defaults for everything the caller does not supply.
     */
    private fun toJsonObjectParam(
        notificationData: NotificationData,
        lang: String,
        timeZone: Int
    ): JsonObject {
        return JsonObject().apply {
            val defaultValue = 0

            addProperty("itemId", notificationData.resourceId)
            addProperty("id", notificationData.id)
            addProperty("n", notificationData.name)
            addProperty("txt", notificationData.text)
            addProperty("ta", notificationData.activationTime)
            // Deactivation time defaults to 0, as do the alarm limit and all flags below.
            addProperty("td", defaultValue)
            addProperty("tz", timeZone)
            addProperty("la", lang)
            addProperty("ma", defaultValue) // max alarm count

            // "sch" and "ctrl_sch" are both sent as all-zero blocks with the same seven keys.
            with(JsonObject()) {
                addProperty("f1", defaultValue)
                addProperty("f2", defaultValue)
                addProperty("t1", defaultValue)
                addProperty("t2", defaultValue)
                addProperty("m", defaultValue)
                addProperty("y", defaultValue)
                addProperty("w", defaultValue)

                this@apply.add("sch", this)
            }

            with(JsonObject()) {
                addProperty("f1", defaultValue)
                addProperty("f2", defaultValue)
                addProperty("t1", defaultValue)
                addProperty("t2", defaultValue)
                addProperty("m", defaultValue)
                addProperty("y", defaultValue)
                addProperty("w", defaultValue)

                this@apply.add("ctrl_sch", this)
            }

            with(JsonArray()) {
                notificationData.itemsIds.forEach { add(it) }
                add("un", this)
            }

            with(JsonObject()) {
                addProperty("t", notificationData.controlType)
                add("p", notificationData.controlParameters)
                this@apply.add("trg", this)
            }

            add("act", notificationData.actions)
            // other fields
            addProperty("fl", defaultValue)
            addProperty("mast", defaultValue)
            addProperty("mpst", defaultValue)
            addProperty("cdt", defaultValue)
            // Both values are 60 * 60 = 3600; the other trailing fields are 0.
            addProperty("mmtd", 60 * 60) // 60 minutes
            addProperty("cp", 60 * 60) // 60 minutes
        }
    }
}
