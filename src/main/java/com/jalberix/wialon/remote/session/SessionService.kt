/*
 * Builds the JSON parameter strings for session and token requests and passes them, with the
 * session id where needed, to SessionApi. Every result except logout's goes through checkError
 * from BaseService before it is returned. Both login paths trim the user's mobile-created unit ids
 * to those that are also hosting-created, then convert the response with toData. Getting a video
 * token is a lookup followed, only when the lookup returns an empty string, by a create call. All
 * calls use authUrl except logout, which uses apiUrl.
 */
package com.jalberix.wialon.remote.session

import android.os.Build
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jalberix.wialon.data.UrlHelper
import com.jalberix.wialon.data.repository.session.SessionRemote
import com.jalberix.wialon.remote.api.BaseService
import org.json.JSONObject

class SessionService(
    private val sessionApi: SessionApi,
    private val url: UrlHelper
) : BaseService(), SessionRemote {

    /**
     * Creates a locator token lasting time for the given units and returns the string from the
     * response.
     */
    override fun createLocatorUrl(time: Long, unitsIds: LongArray, sid: String): String {
        return sessionApi.createLocatorUrl(
            url = url.authUrl,
            params = JsonObject().apply {
                addProperty("callMode", "create")
                addProperty("app", "locator")
                addProperty("at", 0)
                addProperty("dur", time)
                addProperty("fl", 256)
                // The nested parameters are serialized to a string first, so "p" is sent as a
                // string property, not as a JSON object.
                addProperty("p", JSONObject().run {
                    put("note", "")
                    put("zones", 0)
                    put("tracks", 0)
                    toString()
                })
                add("items", JsonArray().apply {
                    // Unit ids go into the items array in the same order as unitsIds.
                    unitsIds.forEach { add(it) }
                })
            }.toString(),
            sid = sid
        ).checkError()
    }


    override fun loginToken(applicationId: String, appVersionCode: Long, token: String) =
        sessionApi.loginToken(
            url = url.authUrl, params = JsonObject().apply {
                addProperty("token", token)
                addProperty("checkService", "wialon_mobile_client")
                addProperty(
                    "appName", "mwca.${applicationId}.os${Build.VERSION.SDK_INT}.v${appVersionCode}"
                )
            }.toString()
        )
            .checkError().apply {
                // Keep only the mobile-created units that are also among the hosting-created ones
                user.property?.mobileMonitoringUnitsCreatedIds = user.property?.run {
                    mobileMonitoringUnitsCreatedIds?.run {
                        // If the hosting ids are null, the mobile list becomes empty, but if the
                        // mobile ids are null it stays null. If user.property is null, nothing is
                        // assigned. intersect keeps the mobile list's order and drops duplicates,
                        // so mobile [1,2,2,3] with hosting [2,3,4] gives [2,3].
                        if (hostingMonitoringUnitsCreatedIds != null)
                            intersect(hostingMonitoringUnitsCreatedIds!!)
                        else emptySet()
                    }?.toList()
                }
            }.toData()


    /**
     * Deletes the token passed as "h" within session sid.
     */
    override fun deleteToken(token: String, sid: String) {
        sessionApi.deleteToken(url.authUrl, JsonObject().apply {
            addProperty("callMode", "delete")
            addProperty("h", token)
        }.toString(), sid).checkError()
    }

    override fun loginAuthHash(appId: String, hash: String) =
        sessionApi.loginAuthHash(
            url = url.authUrl,
            params = JsonObject().apply {
                addProperty("authHash", hash)
                addProperty("checkService", "wialon_mobile_client")
                addProperty("operateAs", "")
            }.toString()
        )
            .checkError().apply {
                // Keep only the mobile-created units that are also among the hosting-created ones
                user.property?.mobileMonitoringUnitsCreatedIds = user.property?.run {
                    mobileMonitoringUnitsCreatedIds?.run {
                        if (hostingMonitoringUnitsCreatedIds != null)
                            intersect(hostingMonitoringUnitsCreatedIds!!)
                        else emptySet()
                    }?.toList()
                }
            }.toData()


    override fun logout(sid: String) {
        // Unlike the other calls, the response is not passed through checkError.
        sessionApi.logout(url = url.apiUrl, sid = sid)
    }

    override fun checkSession(sid: String) {
        sessionApi.checkSession(url = url.authUrl, sid = sid)
            .checkError()
    }

    override fun getOrCreateVideoToken(userId: Long, sid: String): String {
        var result: String = sessionApi.getVideoToken(
            url = url.authUrl, params = JsonObject().apply {
                addProperty("app", VIDEO_SERVICE)
            }.toString(), sid = sid
        )
            .checkError()
        // An empty lookup result means no token exists yet, so one is created with zero duration
        // and zero start and the create call's result is returned instead.
        if (result.isEmpty()) {
            result = sessionApi.createVideoToken(
                url = url.authUrl, params = JsonObject().apply {
                    addProperty("callMode", "create")
                    addProperty("app", VIDEO_SERVICE)
                    addProperty("dur", 0)
                    addProperty("at", 0)
                    addProperty("p", "{\"videoKey\":\"\"}")
                    addProperty("fl", 9984)
                }.toString(), sid = sid
            )
                .checkError()
        }
        return result
    }

    companion object {
        const val VIDEO_SERVICE = "Video service"
    }
}
