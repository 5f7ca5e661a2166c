/*
 * Holds one session's id, version strings, start time, user and three optional strings as mutable
 * properties that the init block fills from the constructor parameters.
 */
package com.jalberix.wialon.data.model

class SessionData(
    sessionId: String,
    ajaxVersion: String,
    localVersion: String,
    sessionStartTime: Long,
    user: UserData,
    baseUrl: String?,
    gisGeocode: String?,
    gisRender: String?
) {
    var sessionId: String = ""
    var ajaxVersion: String = ""
    var localVersion: String = ""
    var sessionStartTime: Long = 0L
    var user: UserData
    var baseUrl: String? = null
    var gisRender: String? = null
    var gisGeocode: String? = null

    /**
     * Property initializers run before this block, so the empty and zero defaults are overwritten
     * at once; user has no default and is assigned only here.
     */
    init {
        this.sessionId= sessionId
        this.ajaxVersion = ajaxVersion
        this.localVersion = localVersion
        this.sessionStartTime = sessionStartTime
        this.user = user
        this.baseUrl = baseUrl
        this.gisGeocode = gisGeocode
        this.gisRender = gisRender
    }
}
