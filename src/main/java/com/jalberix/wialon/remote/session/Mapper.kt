/*
 * Maps a remote Session onto SessionData field by field. The user is converted through toUserData
 * with the session's features, and every other value is passed through unchanged.
 */
package com.jalberix.wialon.remote.session

import com.jalberix.wialon.data.model.SessionData
import com.jalberix.wialon.remote.item.toUserData
import com.jalberix.wialon.remote.model.Session

fun Session.toData(): SessionData =
        SessionData(
                sessionId = sessionId,
                ajaxVersion = ajaxVersion,
                localVersion = localVersion,
                sessionStartTime = sessionStartTime,
                user = user.toUserData(features),
                baseUrl = baseUrl,
                gisGeocode = gisGeocode,
                gisRender = gisRender
        )
