/*
 * Server session calls. The two login forms return SessionData, and the other calls act on an
 * existing session through its sid.
 */
package com.jalberix.wialon.data.repository.session

import com.jalberix.wialon.data.model.SessionData

/**
 * Session requests to the server: login, logout and session-bound tokens.
 */
interface SessionRemote {
    fun createLocatorUrl(time: Long, unitsIds: LongArray, sid: String): String
    /**
     * Token login also sends the app id and version code.
     */
    fun loginToken(appId: String, appVersionCode: Long, token: String): SessionData
    fun deleteToken(token: String, sid: String)
    fun loginAuthHash(appId: String, hash: String): SessionData
    fun logout(sid: String)
    fun checkSession(sid: String)
    fun getOrCreateVideoToken(userId: Long, sid: String): String
}
