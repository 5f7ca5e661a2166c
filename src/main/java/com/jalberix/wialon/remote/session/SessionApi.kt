/*
 * Declares the session calls, each wrapping its result in RemoteResponse; calls that act within an
 * existing session also take its sid.
 */
package com.jalberix.wialon.remote.session

import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.model.Session

/**
 * Session and token calls; each takes the server url and, where it has them, the params JSON and
 * the session id.
 */
interface SessionApi {
    fun createLocatorUrl(url: String, params: String, sid: String): RemoteResponse<String>

    /**
     * Neither login call takes a sid, since each returns the Session it creates.
     */
    fun loginToken(url: String, params: String): RemoteResponse<Session>

    fun loginAuthHash(url: String, params: String): RemoteResponse<Session>

    fun deleteToken(url: String, params: String, sid: String): RemoteResponse<Unit>

    /**
     * logout and checkSession send no params, only the sid.
     */
    fun logout(url: String, sid: String): RemoteResponse<Unit>

    fun checkSession(url: String, sid: String): RemoteResponse<Unit>

    fun getVideoToken(url: String, params: String, sid: String): RemoteResponse<String>

    fun createVideoToken(url: String, params: String, sid: String): RemoteResponse<String>
}
