/*
 * Implements NotificationApi by POSTing to "<endpoint>/wialon/ajax.html". Each request names the
 * service in "svc" and passes the raw params JSON and the session id. Each call throws through
 * throwNetworkException on a non-success HTTP status. Otherwise it parses the body into a
 * RemoteResponse. All calls except unloadNotificationMessages run inside BaseApi.withTry.
 */
package com.jalberix.wialon.remote.api.notifications

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalberix.wialon.data.repository.notification.NotificationTemplateDetailed
import com.jalberix.wialon.remote.api.ApiClient
import com.jalberix.wialon.remote.api.BaseApi
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.parseError
import com.jalberix.wialon.remote.model.MobileAppModel
import com.jalberix.wialon.remote.model.NotificationMessage
import com.jalberix.wialon.remote.parser.toJsonTree

internal class NotificationApiImpl(private val client: ApiClient) : BaseApi(), NotificationApi {

    override fun updatePush(endpoint: String,
                            paramsJson: String,
                            sid: String): RemoteResponse<MobileAppModel> {
        // Expects a JSON array. If element 1 is not null, it is deserialized as a MobileAppModel;
        // otherwise the model is built from element 0 as a Long. For example, [42, null] gives
        // MobileAppModel(42).
        return withTry {
            val url = "$endpoint/wialon/ajax.html"
            val params = ApiClient.Params().apply {
                put("svc", "user/update_mobile_app")
                put("params", paramsJson)
                put("sid", sid)
            }
            val response = client.callPost(url, params)
            // The body is parsed before the status check, so a parse failure can surface ahead of
            // the network error.
            val body = response.body?.let { it.toJsonTree() }

            if (!response.isSuccessful) throwNetworkException(response)

            // body!! throws if the response had no body, and get(1) throws for an array with fewer
            // than two elements.
            val value: MobileAppModel = body!!.asJsonArray.run {
                if (!get(1).isJsonNull) {
                    Gson().fromJson(get(1).asJsonObject, object : TypeToken<MobileAppModel>() {}.type)
                } else {
                    MobileAppModel(get(0).asLong)
                }
            }
            RemoteResponse(value)
        }
    }

    override fun loadLastNotificationMessages(endpoint: String,
                                               paramsJson: String,
                                               sid: String): RemoteResponse<List<NotificationMessage>> {

        return withTry {
            val url = "$endpoint/wialon/ajax.html"
            val params = ApiClient.Params().apply {
                put("svc", "messages/load_last")
                put("params", paramsJson)
                put("sid", sid)
            }
            val response = client.callPost(url, params)

            if (!response.isSuccessful) throwNetworkException(response)
            response.parseNotificationMessages()
        }
    }

    /**
     * Uses parseGetNotificationMessages, not the parseNotificationMessages parser used by
     * loadLastNotificationMessages.
     */
    override fun getNotificationMessages(endpoint: String,
                                          paramsJson: String,
                                          sid: String): RemoteResponse<List<NotificationMessage>> {
        return withTry {
            val url = "$endpoint/wialon/ajax.html"
            val params = ApiClient.Params().apply {
                put("svc", "messages/get_messages")
                put("params", paramsJson)
                put("sid", sid)
            }
            val response = client.callPost(url, params)

            if (!response.isSuccessful) throwNetworkException(response)
            response.parseGetNotificationMessages()
        }

    }

    /**
     * Not wrapped in withTry, so exceptions from callPost, throwNetworkException or parsing reach
     * the caller directly. The params are fixed to an empty JSON object.
     */
    override fun unloadNotificationMessages(endpoint: String, sid: String) {
        val url = "$endpoint/wialon/ajax.html"
        val params = ApiClient.Params().apply {
            put("svc", "messages/unload")
            put("params", "{}")
            put("sid", sid)
        }

        val response = client.callPost(url, params)
        if (!response.isSuccessful) throwNetworkException(response)
        response.parseNotificationMessages()
    }

    override fun update(endpoint: String, paramsJson: String, sid: String): RemoteResponse<Unit> {
        return withTry {
            val url = "$endpoint/wialon/ajax.html"
            val params = ApiClient.Params().apply {
                put("svc", "resource/update_notification")
                put("params", paramsJson)
                put("sid", sid)
            }
            val response = client.callPost(url, params)

            if (!response.isSuccessful) throwNetworkException(response)
            // A successful HTTP status still carries an error object when the server rejects the update.
            response.parseError()?.let { return@withTry RemoteResponse(it) }
            RemoteResponse(Unit)
        }
    }

    /**
     * Requests "resource/get_notification_data" and parses the body with
     * parseNotificationTemplateDetailedResponse.
     */
    override fun getNotificationTemplateDetails(endpoint: String,
                                                 paramsJson: String,
                                                 sid: String): RemoteResponse<List<NotificationTemplateDetailed>> {
        return withTry {
            val url = "$endpoint/wialon/ajax.html"
            val params = ApiClient.Params().apply {
                put("svc", "resource/get_notification_data")
                put("params", paramsJson)
                put("sid", sid)
            }

            val response = client.callPost(url, params)
            if (!response.isSuccessful) throwNetworkException(response)
            response.parseNotificationTemplateDetailedResponse()
        }
    }
}
