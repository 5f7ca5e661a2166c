package com.jalberix.wialon.remote.api.notifications

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.jalberix.wialon.data.repository.notification.NotificationTemplateDetailed
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.parseError
import com.jalberix.wialon.remote.model.NotificationMessage
import com.jalberix.wialon.remote.model.NotificationTemplate
import com.jalberix.wialon.remote.parser.check
import com.jalberix.wialon.remote.parser.toJsonTree
import okhttp3.Response

/**
 * The notifications of a resource object ("unf", keyed by id), tagged with its "id"; null when the
 * resource has none.
 */
fun parseNotificationTemplate(gson: Gson, resource: JsonObject?): List<NotificationTemplate>? {
    val notifications = resource?.check("unf") { it.asJsonObject } ?: return null
    val resourceId = resource.check("id") { it.asLong }
    return notifications.entrySet().map { (_, value) ->
        gson.fromJson(value, NotificationTemplate::class.java).also { it.resourceId = resourceId }
    }
}

/**
 * Reads a core/search_items reply of resources; the notifications of resource [resourceId].
 */
internal fun parseNotificationTemplatesResponse(resourceId: Long, response: Response): RemoteResponse<List<NotificationTemplate>> {
    val json = response.body?.toJsonTree()
    parseError(json)?.let { return RemoteResponse(it) }
    val gson = Gson()
    val items = json!!.asJsonObject.check("items") { it.asJsonArray }
    return RemoteResponse(
        items?.filter { it.isJsonObject && it.asJsonObject.check("id") { id -> id.asLong } == resourceId }
            ?.flatMap { parseNotificationTemplate(gson, it.asJsonObject) ?: emptyList() }
            ?: emptyList()
    )
}

private fun JsonElement?.toMessages(): List<NotificationMessage> =
    if (this != null && isJsonArray) Gson().fromJson(this, object : TypeToken<List<NotificationMessage>>() {}.type)
    else emptyList()

/**
 * Reads the array of messages of messages/load_last; any other reply gives no messages.
 */
internal fun Response.parseNotificationMessages(): RemoteResponse<List<NotificationMessage>> {
    val json = body?.toJsonTree()
    parseError(json)?.let { return RemoteResponse(it) }
    return RemoteResponse(json.toMessages())
}

/**
 * Reads the array of messages of messages/get_messages.
 */
internal fun Response.parseGetNotificationMessages(): RemoteResponse<List<NotificationMessage>> =
    parseNotificationMessages()

/**
 * Reads resource/get_notification_data: an array of notifications with their trigger ("trg").
 */
internal fun Response.parseNotificationTemplateDetailedResponse(): RemoteResponse<List<NotificationTemplateDetailed>> {
    val json = body?.toJsonTree()
    parseError(json)?.let { return RemoteResponse(it) }
    return RemoteResponse(
        Gson().fromJson<List<NotificationTemplateDetailed>>(json, object : TypeToken<List<NotificationTemplateDetailed>>() {}.type)
    )
}
