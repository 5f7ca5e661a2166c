/*
 * Holds one user's settings as an immutable record, so a changed value needs copy() rather than
 * assignment.
 */
package com.jalberix.wialon.domain.entities

/**
 * Generated equals compares all sixteen properties, so two instances differing only in sessionId
 * or baseUrl are unequal.
 */
data class Settings (
    val userId: Long,
    val sessionId: String,
    val currentMapLayer: Int,
    val isClustering: Boolean,
    val isClusteringAlreadyChangedAutomatically: Boolean,
    val isUseIcon: Boolean,
    val isUseUnitName: Boolean,
    val isUseGeofencesInsteadAddress: Boolean,
    val isShowGeofences: Boolean,
    val isShowZoomButton: Boolean,
    val isUseGoogleTraffic: Boolean,
    val isExpirationAlertFull: Boolean,
    val ringtoneId: Int,
    val blockScreenMode: Int,
    val isShowNotificationEventsInHistory: Boolean,
    val baseUrl: String
)
