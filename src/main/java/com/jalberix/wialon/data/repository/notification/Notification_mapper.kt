/*
 * Converts notification templates and messages between domain and data forms, and edits a
 * template's JSON action array in place. Going to the domain, actions and control parameters are
 * flattened to JSON strings. Coming back, those strings are parsed again, and empty JSON is used
 * when they do not parse to the expected kind. The action helpers add or remove entries by their
 * "t" type, with settings under "p".
 */
package com.jalberix.wialon.data.repository.notification

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalberix.wialon.domain.entities.Item
import com.jalberix.wialon.domain.entities.NotificationMessage
import com.jalberix.wialon.domain.entities.NotificationTemplate
import com.jalberix.wialon.domain.entities.NotificationType
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import com.jalberix.wialon.data.repository.UnitStreamsSettingsData

/**
 * The template as the domain shows it; the units are filled in by the caller.
 */
fun NotificationData.toDomain(userMeasure: Int): NotificationTemplate = NotificationTemplate(
    id = id,
    name = name,
    text = text,
    flags = flags,
    items = emptyList(),
    actions = actions.toString(),
    controlType = NotificationType.fromString(controlType),
    resourceId = resourceId,
    controlParameters = controlParameters.toString(),
    userMeasureSistem = userMeasure
)

/**
 * The template as it is sent to the server for [resourceId]; schedule and limits start empty, the
 * server keeps its own values on update.
 */
fun NotificationTemplate.toData(resourceId: Long): NotificationData = NotificationData(
    id = id,
    name = name,
    text = text,
    resourceId = resourceId,
    flags = flags,
    actions = parseOr(actions, JsonArray()),
    controlType = controlType?.type,
    minDurationPreviousState = 0,
    timeOfAlarm = 0,
    maxAlarmCount = 0,
    maxTimeBetween = 0,
    activationTime = 0,
    deactivationTime = 0,
    alarmCount = 0,
    minDurationAlertState = 0,
    periodOfControl = 0,
    itemsIds = items.map { it.id },
    timezone = 0,
    controlParameters = parseOr(controlParameters, JsonObject()),
    language = null
)

/**
 * Returns empty when parsing throws or the result is another JSON kind. For example, actions "{}"
 * parses to an object, not a JsonArray, so an empty array comes back.
 */
private inline fun <reified T> parseOr(json: String, empty: T): T =
    runCatching { JsonParser.parseString(json) }.getOrNull() as? T ?: empty

/**
 * Only the unit's id is kept; a null unit gives a null unitId.
 */
fun NotificationMessage.toData(): NotificationMessageData = NotificationMessageData(
    time = time,
    text = text,
    notificationName = notificationName,
    unitId = unit?.id,
    userId = userId,
    latitude = latitude,
    longitude = longitude,
    serverHash = serverHash
)

/**
 * The caller supplies the unit item, since the data carries only unitId, which is not read here.
 */
fun NotificationMessageData.toDomain(unit: Item): NotificationMessage = NotificationMessage(
    time = time,
    text = text,
    notificationName = notificationName,
    userId = userId,
    latitude = latitude,
    longitude = longitude,
    serverHash = serverHash,
    unit = unit
)

/**
 * Adds the action that registers the notification as an event in the unit's history.
 */
fun JsonArray.addRegisterEventForUnitProps() {
    // Appends without checking for an existing entry, so two calls add two entries.
    add(JsonObject().apply {
        addProperty("t", NotificationAction.REGISTER_EVENT_FOR_UNIT.value)
        // flags is sent as the string "0".
        add("p", JsonObject().apply { addProperty("flags", "0") })
    })
}

/**
 * Drops every action that registers an event for the unit.
 */
fun JsonArray.removeRegisterEventForUnitProps() {
    // Removes every matching entry, so duplicates from repeated adds all go. Non-object elements
    // are left in place.
    removeAll { it.isJsonObject && it.asJsonObject["t"]?.asString == NotificationAction.REGISTER_EVENT_FOR_UNIT.value }
}

/**
 * Adds the action that pushes the notification to the mobile app [appName] of [userId] and keeps
 * the message for it.
 */
fun JsonArray.addSendMobileNotificationProps(appName: String, userId: Long) {
    add(JsonObject().apply {
        addProperty("t", "mobile_apps")
        add("p", JsonObject().apply {
            // apps is a JSON object serialised into a string. For example, appName "app" and
            // userId 42 give {"app":[42]}.
            addProperty("apps", JsonObject().apply { add(appName, JsonArray().apply { add(userId) }) }.toString())
            // store_msg "1" is what keeps the message.
            addProperty("store_msg", "1")
        })
    })
}

/**
 * toList gives the data object its own copy of the cameras list.
 */
fun UnitStreamsSettings.toData(): UnitStreamsSettingsData = UnitStreamsSettingsData(isMainMapVisible, camerasList.toList())
