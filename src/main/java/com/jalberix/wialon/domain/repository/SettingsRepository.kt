/*
 * Declares persisted user settings: loading and saving the Settings object, the server URL and
 * whether it can change, map display toggles, geofence options, notification and geofence edit
 * permissions, ringtone, per-unit video stream settings and block screen mode.
 */
package com.jalberix.wialon.domain.repository

import com.jalberix.wialon.domain.entities.Settings
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings

interface SettingsRepository {

    fun canChangeServer(): Boolean

    fun loadSettings(): Settings

    /**
     * Takes no argument, unlike the single-value save methods below.
     */
    fun saveSettings()

    fun getServerUrl(): String

    fun isLocalVersionLowerThan2204(): Boolean

    fun saveMapLayer(layerType: Int)

    fun saveClustering(isClustering: Boolean)

    fun canCrudNotification(): Boolean

    /**
     * Returns a map keyed by Long, so permission is given per key rather than as the single flag
     * canCrudNotification returns.
     */
    fun canCrudGeoFences(): Map<Long, Boolean>

    fun saveGeoFences(isUseGeoFences: Boolean)

    fun saveGeoFencesInsteadLayer(isUseGeoFencesInsteadLayer: Boolean)

    fun saveIsShowNotificationEventsInHistory(isShowNotificationEventsInHistory: Boolean)

    fun saveUseIcon(isUseUnitIcon: Boolean)

    fun saveUseName(isUseUnitName: Boolean)

    fun saveUseGoogleTraffic(isUseGoogleTraffic: Boolean)

    fun saveShowZoomButton(isShowZoomButton: Boolean)

    fun saveClusteringAlreadyChangedAutomatically(isChanged: Boolean)

    fun saveRingtoneId(ringtoneId: Int)

    /**
     * Uses the same signatures as the stream settings methods in SessionRepository.
     */
    fun getUnitStreamsSettings(unitId: Long): UnitStreamsSettings?

    fun saveUnitStreamsSettings(unitId: Long, settings: UnitStreamsSettings)

    /**
     * Takes both a unit id and a timestamp string, unlike the per-unit stream settings above.
     */
    fun getVideoFilesCameraVisibilitySettings(unitId: Long, timestamp: String): UnitStreamsSettings?

    fun saveVideoFilesCameraVisibilitySettings(unitId: Long, timestamp: String, settings: UnitStreamsSettings)

    /**
     * AppSettingsRepository also declares setBlockScreenMode with the same Int type.
     */
    fun saveBlockScreenMode(blockScreenMode: Int)
}
