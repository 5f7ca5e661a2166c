/*
 * Turns a licence expiry report into a single info log line and has no other effect.
 */
package com.jalberix.wialon.firebase

import android.util.Log
import com.jalberix.wialon.domain.interactor.localexpiration.LocalExpirationInfo

/**
 * Reports a local server's licence expiry (expired, or expiring soon) with the server's host and versions.
 * Firestore is not part of this build, so the record goes to the log.
 */
object FirestoreLogger {

    /**
     * The line joins the host, the info in its string form, both versions and the soon flag, under
     * the FirestoreLogger tag.
     */
    fun createCollection(
        host: String,
        info: LocalExpirationInfo,
        ajaxVersion: String,
        localVersion: String,
        expiresSoon: Boolean
    ) {
        Log.i("FirestoreLogger", "$host: $info, ajax $ajaxVersion, local $localVersion, expires soon: $expiresSoon")
    }
}
