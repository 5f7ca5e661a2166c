/*
 * Wraps the remote session calls: logging in, checking and ending a session, and listing, creating
 * and updating tokens. Each method posts form entries (a "svc" name, a "params" JSON string and
 * usually a "sid") through ApiClient, mostly to the endpoint's /wialon/ajax.html. The steps are
 * the same each time: send the request, hand a failed HTTP status to throwNetworkException, ask
 * parseError for a server error, then read the needed fields into a RemoteResponse. The login
 * methods build a Session from the reply, and the token methods read its "h" string. The only
 * shared state is the injected client.
 */
package com.jalberix.wialon.remote.session

import com.google.gson.Gson
import com.jalberix.wialon.remote.api.ApiClient
import com.jalberix.wialon.remote.api.BaseApi
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.URL_CHECK_SESSION
import com.jalberix.wialon.remote.api.parseError
import com.jalberix.wialon.remote.model.Session
import com.jalberix.wialon.remote.parser.parseFeatures
import com.jalberix.wialon.remote.parser.parseItem
import com.jalberix.wialon.remote.parser.toJsonTree

/**
 * Holds only the client, so calls do not depend on one another's order. Each Gson instance is
 * created at the point of parsing.
 */
internal class SessionApiImpl(private val client: ApiClient) : BaseApi(), SessionApi {
    /**
     * Sends token/update with the caller's params and sid, and returns the reply's "h" value. For
     * example, {"h":"abc"} gives "abc", and an object without "h" gives "".
     */
    override fun createLocatorUrl(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): RemoteResponse<String> {
        return withTry {
            val response = client.callPost(
                url = "$endpoint/wialon/ajax.html",
                params = ApiClient.Params {
                    this["svc"] = "token/update"
                    this["params"] = paramsJson
                    this["sid"] = sid
                }
            )

            if (!response.isSuccessful) {
                response.throwNetworkException()
            }

            // The body is read once into a JSON tree; a null body leaves result null. The same
            // tree is passed to parseError and then read for fields.
            val result = response.body?.toJsonTree()
            if (!response.isSuccessful) {
                response.throwNetworkException()
            }

            // The error check runs before the fields are read, so an error reply is returned as
            // remoteError instead of being read as a token object.
            val error = result.parseError()
            if (error != null) {
                return@withTry RemoteResponse<String>(remoteError = error)
            }

            result!!.asJsonObject.run {
                return@withTry RemoteResponse<String>(if (has("h")) get("h").asString else "")
            }

        }
    }

    /**
     * Sends token/login without a sid, because no session exists yet. A successful reply describes
     * the new session, and its "eid" becomes the session id.
     */
    override fun loginToken(endpoint: String, paramsJson: String): RemoteResponse<Session> {
        return withTry {
            val response = client.callPost(
                url = "$endpoint/wialon/ajax.html",
                params = ApiClient.Params {
                    this["svc"] = "token/login"
                    this["params"] = paramsJson
                }
            )

            // Here the body is converted to JSON before the status check, so the tree is built
            // even for a non-successful response.
            val result = response.body?.toJsonTree()
            if (!response.isSuccessful) {
                response.throwNetworkException()
            }

            val error = result.parseError()
            if (error != null) {
                return@withTry RemoteResponse<Session>(remoteError = error)
            }

            result!!.asJsonObject.run {
                // Keys "eid", "wsdk_version", "tm", "user" and "features" are read directly, and
                // "tm" is read as a Long. Gson's JsonObject.get returns null for an absent key, so
                // a missing one fails at the as-call inside withTry. The keys local_version,
                // base_url, gis_geocode and gis_render may be absent and then default to "".
                val session = Session(
                    sessionId = this["eid"].asString,
                    ajaxVersion = this["wsdk_version"].asString,
                    sessionStartTime = this["tm"].asLong,
                    localVersion = if (this.get("local_version") != null) this["local_version"].asString else "",
                    user = parseItem(Gson(), this["user"].asJsonObject),
                    baseUrl = if (this["base_url"] != null) this["base_url"].asString else "",
                    gisGeocode = if (this["gis_geocode"] != null) this["gis_geocode"].asString else "",
                    gisRender = if (this["gis_render"] != null) this["gis_render"].asString else "",
                    features = Gson().parseFeatures(this["features"].asJsonObject)
                )

                return@withTry RemoteResponse<Session>(session)
            }
        }
    }

    /**
     * Does the same as loginToken but sends core/use_auth_hash. It builds the Session with
     * identical field mapping, so a change to one mapping belongs in both.
     */
    override fun loginAuthHash(endpoint: String, paramsJson: String): RemoteResponse<Session> {
        return withTry {
            val response = client.callPost(
                url = "$endpoint/wialon/ajax.html",
                params = ApiClient.Params {
                    this["svc"] = "core/use_auth_hash"
                    this["params"] = paramsJson
                }
            )

            val result = response.body?.toJsonTree()
            if (!response.isSuccessful) {
                response.throwNetworkException()
            }

            val error = result.parseError()
            if (error != null) {
                return@withTry RemoteResponse<Session>(remoteError = error)
            }

            result!!.asJsonObject.run {
                // Same key rules as loginToken: the five required keys throw when absent, and the
                // four optional ones become "".
                val session = Session(
                    sessionId = this["eid"].asString,
                    ajaxVersion = this["wsdk_version"].asString,
                    sessionStartTime = this["tm"].asLong,
                    localVersion = if (this.get("local_version") != null) this["local_version"].asString else "",
                    user = parseItem(Gson(), this["user"].asJsonObject),
                    baseUrl = if (this["base_url"] != null) this["base_url"].asString else "",
                    gisGeocode = if (this["gis_geocode"] != null) this["gis_geocode"].asString else "",
                    gisRender = if (this["gis_render"] != null) this["gis_render"].asString else "",
                    features = Gson().parseFeatures(this["features"].asJsonObject)
                )

                return@withTry RemoteResponse<Session>(session)
            }
        }
    }

    /**
     * Sends the same token/update service as createLocatorUrl. Success is reported as Unit, and
     * the reply body is never turned into a JSON tree.
     */
    override fun deleteToken(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): RemoteResponse<Unit> {
        return withTry {
            val response = client.callPost(
                url = "$endpoint/wialon/ajax.html",
                params = ApiClient.Params {
                    this["svc"] = "token/update"
                    this["params"] = paramsJson
                    this["sid"] = sid
                }
            )

            if (!response.isSuccessful) {
                response.throwNetworkException()
            }

            // parseError is called on the raw response here, not on a parsed tree as in the
            // token-reading methods.
            val error = response.parseError()
            if (error != null) {
                return@withTry RemoteResponse<Unit>(remoteError = error)
            }

            return@withTry RemoteResponse(Unit)
        }
    }

    /**
     * Ends the session named by sid. Only an HTTP failure or a parsed server error makes the
     * result differ from Unit.
     */
    override fun logout(
        endpoint: String,
        sid: String
    ): RemoteResponse<Unit> {
        return withTry {
            val response = client.callPost(
                url = "$endpoint/wialon/ajax.html",
                params = ApiClient.Params {
                    // The "&params={}" suffix is written into the svc value itself, so how it
                    // reaches the server depends on how ApiClient.Params encodes values. No
                    // separate "params" entry is sent.
                    this["svc"] = "core/logout&params={}"
                    this["sid"] = sid
                }
            )

            if (!response.isSuccessful) {
                response.throwNetworkException()
            }

            // Logout has no payload to read, so an absent error is taken as success.
            val error = response.parseError()
            if (error != null) {
                return@withTry RemoteResponse<Unit>(remoteError = error)
            }

            return@withTry RemoteResponse(Unit)
        }
    }

    /**
     * Posts only the sid to the endpoint joined with URL_CHECK_SESSION, without a svc entry. A
     * Unit result means the server reported no error for that session.
     */
    override fun checkSession(
        endpoint: String,
        sid: String
    ): RemoteResponse<Unit> {
        return withTry {
            val response = client.callPost(
                url = "$endpoint$URL_CHECK_SESSION",
                params = ApiClient.Params {
                    this["sid"] = sid
                }
            )

            if (!response.isSuccessful) {
                response.throwNetworkException()
            }

            val error = response.parseError()
            if (error != null) {
                return@withTry RemoteResponse<Unit>(remoteError = error)
            }

            return@withTry RemoteResponse(Unit)
        }
    }

    /**
     * Sends token/list. Unlike the other token calls, it expects a JSON array of tokens in reply.
     */
    override fun getVideoToken(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): RemoteResponse<String> {
        return withTry {
            val response = client.callPost(
                url = "$endpoint/wialon/ajax.html",
                params = ApiClient.Params {
                    this["svc"] = "token/list"
                    this["params"] = paramsJson
                    this["sid"] = sid
                }
            )

            if (!response.isSuccessful) {
                response.throwNetworkException()
            }

            // The status is checked both before and after parsing the body, as in createLocatorUrl
            // and createVideoToken.
            val result = response.body?.toJsonTree()
            if (!response.isSuccessful) {
                response.throwNetworkException()
            }

            val error = result.parseError()
            if (error != null) {
                return@withTry RemoteResponse<String>(remoteError = error)
            }

            // The reply is read as an array and only its first element is used. An empty array
            // (no token yet) or an object without "h" gives "", so the caller creates one.
            result!!.asJsonArray.firstOrNull()?.asJsonObject.run {
                // this is null when the array was empty, and has("h") covers an element without
                // the key. Either case yields "".
                return@withTry RemoteResponse<String>(
                    if (this != null && has("h")) get("h").asString else ""
                )
            }

        }
    }

    /**
     * The request is identical to createLocatorUrl's, so only the caller's paramsJson decides what
     * kind of token is made. The result is the new token's "h" string, or "" if the reply lacks
     * it.
     */
    override fun createVideoToken(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): RemoteResponse<String> {
        return withTry {
            val response = client.callPost(
                url = "$endpoint/wialon/ajax.html",
                params = ApiClient.Params {
                    this["svc"] = "token/update"
                    this["params"] = paramsJson
                    this["sid"] = sid
                }
            )

            if (!response.isSuccessful) {
                response.throwNetworkException()
            }

            val result = response.body?.toJsonTree()
            if (!response.isSuccessful) {
                response.throwNetworkException()
            }

            // A server error is returned as remoteError before the reply is read as an object.
            val error = result.parseError()
            if (error != null) {
                return@withTry RemoteResponse<String>(remoteError = error)
            }

            result!!.asJsonObject.run {
                return@withTry RemoteResponse<String>(if (has("h")) get("h").asString else "")
            }

        }
    }
}
