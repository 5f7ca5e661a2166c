/*
 * Keeps user settings in two local stores, a session store and an app-wide store, and sends some
 * changes to the server through a batch remote call. Each setter first compares the new value with
 * the stored one, so an unchanged value causes no write, no event and no queue entry. Map and
 * unit-display setters also queue a string under a short property key in map, and saveSettings
 * sends the whole queue in one call. Callers therefore make their changes first and call
 * saveSettings afterwards. The other settings stay local and only post Event.SETTINGS_UPDATE.
 */
package com.jalberix.wialon.data.repository

import android.content.Context
import com.jalberix.wialon.data.UrlSource
import com.jalberix.wialon.data.mapper.toDomain
import com.jalberix.wialon.data.repository.application.AppSettingsLocal
import com.jalberix.wialon.data.repository.batch.BatchRemote
import com.jalberix.wialon.data.repository.notification.toData
import com.jalberix.wialon.data.repository.session.SessionLocal
import com.jalberix.wialon.domain.entities.Settings
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventObservable
import com.jalberix.wialon.domain.repository.SettingsRepository
import javax.inject.Inject

class SettingsDataRepository @Inject constructor(
    private val context: Context,
    private val sessionLocal: SessionLocal,
    private val appSettingsLocal: AppSettingsLocal,
    private val batchRemote: BatchRemote,
    private val eventObservable: EventObservable
) : SettingsRepository {

    // Pending user property changes, sent to the server by saveSettings()
    val map: MutableMap<String, String> = mutableMapOf()
    override fun getServerUrl(): String = sessionLocal.serverUrl

    override fun canChangeServer(): Boolean = sessionLocal.canChangeServer()

    override fun getUnitStreamsSettings(unitId: Long): UnitStreamsSettings? =
        sessionLocal.getUnitStreamsSettings(unitId)?.toDomain()

    /**
     * Writes and notifies even when the settings equal the stored ones, and posts
     * VIDEO_SETTINGS_UPDATED rather than SETTINGS_UPDATE, so only listeners for that event react.
     */
    override fun saveUnitStreamsSettings(unitId: Long, settings: UnitStreamsSettings) {
        sessionLocal.saveUnitStreamsSettings(unitId, settings.toData())
        eventObservable.notify(Event.VIDEO_SETTINGS_UPDATED)
    }

    override fun getVideoFilesCameraVisibilitySettings(
        unitId: Long,
        fileTimestamp: String
    ): UnitStreamsSettings? =
        sessionLocal.getVideoFilesCameraVisibilitySettings(unitId, fileTimestamp)?.toDomain()

    /**
     * Stored per unit and file timestamp, and no event is posted, so observers are not told about
     * this change.
     */
    override fun saveVideoFilesCameraVisibilitySettings(
        unitId: Long,
        fileTimestamp: String,
        settings: UnitStreamsSettings
    ) {
        sessionLocal.saveVideoFilesCameraVisibilitySettings(
            unitId,
            fileTimestamp,
            settings.toData()
        )
    }

    /**
     * baseUrl and the history flag read UrlSource.mainApiUrl when this is called, so after
     * getAccountTokenAndSetUrls switches servers the same user can get a different history flag.
     */
    override fun loadSettings(): Settings = Settings(
        userId = sessionLocal.userId,
        sessionId = sessionLocal.sid,
        currentMapLayer = sessionLocal.mapLayer,
        isClustering = sessionLocal.isGroupUnits,
        isClusteringAlreadyChangedAutomatically = appSettingsLocal.isClusteringAlreadyChangedAutomatically,
        isUseIcon = sessionLocal.isUseUnitIcon,
        isUseUnitName = sessionLocal.isUseUnitName,
        isUseGeofencesInsteadAddress = sessionLocal.isUseGeoFencesInsteadAddress,
        isShowGeofences = sessionLocal.isUseGeoFences,
        isShowZoomButton = appSettingsLocal.showZoomButton,
        isUseGoogleTraffic = sessionLocal.isUseGoogleTraffic,
        isExpirationAlertFull = sessionLocal.isExpirationAlertFull,
        ringtoneId = appSettingsLocal.ringtoneId,
        blockScreenMode = appSettingsLocal.blockScreenMode,
        isShowNotificationEventsInHistory = appSettingsLocal.isShowNotificationEventsInHistory(
            sessionLocal.userId,
            UrlSource.mainApiUrl
        ),
        baseUrl = UrlSource.mainApiUrl
    )

    /**
     * The flag is keyed by user id and main API URL, so the same user on another server has a
     * separate value.
     */
    override fun saveIsShowNotificationEventsInHistory(value: Boolean) {
        if (appSettingsLocal.isShowNotificationEventsInHistory(
                sessionLocal.userId,
                UrlSource.mainApiUrl
            ) != value
        ) {
            appSettingsLocal.setShowNotificationEventsInHistory(
                sessionLocal.userId,
                UrlSource.mainApiUrl,
                value
            )
            eventObservable.notify(Event.SETTINGS_UPDATE)
        }
    }

    override fun isLocalVersionLowerThan2204() = sessionLocal.isLocalVersionLowerThan2204

    /**
     * An empty queue makes no remote call. If updateUserProperties throws, clear is skipped and
     * the entries stay queued for the next call.
     */
    override fun saveSettings() {
        if (map.isNotEmpty()) {
            batchRemote.updateUserProperties(sessionLocal.userId, map, sessionLocal.sid)
            map.clear()
        }
    }

    /**
     * Local only and never queued in map, so the server does not receive this flag.
     */
    override fun saveClusteringAlreadyChangedAutomatically(value: Boolean) {
        if (appSettingsLocal.isClusteringAlreadyChangedAutomatically != value) {
            appSettingsLocal.isClusteringAlreadyChangedAutomatically = value
            eventObservable.notify(Event.SETTINGS_UPDATE)
        }
    }

    override fun saveBlockScreenMode(mode: Int) {
        if (appSettingsLocal.blockScreenMode != mode) {
            appSettingsLocal.blockScreenMode = mode
            eventObservable.notify(Event.SETTINGS_UPDATE)
        }
    }

    /**
     * For example, changing from layer 1 to 3 queues m_ml = "3". A second change before
     * saveSettings overwrites that entry, so only the last value is sent.
     */
    override fun saveMapLayer(layer: Int) {
        if (sessionLocal.mapLayer != layer) {
            sessionLocal.mapLayer = layer
            map["m_ml"] = layer.toString()
            eventObservable.notify(Event.SETTINGS_UPDATE)
        }
    }

    // Checks the notification access bit of the current resource
    override fun canCrudNotification(): Boolean =
        sessionLocal.currentResourceAccess
            ?.and(0x200000L) == 0x200000L

    // Checks the geofence access bit of the current resource, then of every resource
    override fun canCrudGeoFences(): Map<Long, Boolean> {
        // With no current resource access, ?.and yields null and null == mask is false, so the
        // user gets no rights. With access 0x2000001 the masked value equals the mask, so the
        // result is true.
        val hasCrudGeoFences = sessionLocal.currentResourceAccess
            ?.and(0x2000000L) == 0x2000000L
        val hasCrudGeoFencesUnits = mutableMapOf<Long, Boolean>()
        // Without the bit on the current resource the result is an empty map, not a map of false
        // values. With it, every entry of allResourcesAccess gets its own true or false.
        if (hasCrudGeoFences) {
            sessionLocal.allResourcesAccess.forEach { resource ->
                hasCrudGeoFencesUnits[resource.key] =
                    (resource.value and 0x2000000L) == 0x2000000L
            }
        }
        return hasCrudGeoFencesUnits
    }

    /**
     * Written through setUseGroupUnits rather than a property assignment. true queues m_gu = "1".
     */
    override fun saveClustering(isClustering: Boolean) {
        if (sessionLocal.isGroupUnits != isClustering) {
            sessionLocal.setUseGroupUnits(isClustering)
            map["m_gu"] = isClustering.toIntString()
            eventObservable.notify(Event.SETTINGS_UPDATE)
        }
    }

    override fun saveUseIcon(isUseIcon: Boolean) {
        if (sessionLocal.isUseUnitIcon != isUseIcon) {
            sessionLocal.isUseUnitIcon = isUseIcon
            map["m_ui"] = isUseIcon.toIntString()
            eventObservable.notify(Event.SETTINGS_UPDATE)
        }
    }

    override fun saveUseName(isUseUnitName: Boolean) {
        if (sessionLocal.isUseUnitName != isUseUnitName) {
            sessionLocal.isUseUnitName = isUseUnitName
            map["m_un"] = isUseUnitName.toIntString()
            eventObservable.notify(Event.SETTINGS_UPDATE)
        }
    }

    override fun saveGeoFences(isUseGeofences: Boolean) {
        if (sessionLocal.isUseGeoFences != isUseGeofences) {
            sessionLocal.isUseGeoFences = isUseGeofences
            map["m_ge"] = isUseGeofences.toIntString()
            eventObservable.notify(Event.SETTINGS_UPDATE)
        }
    }

    /**
     * The session field is the geofences-instead-of-address flag, which is sent under m_gia.
     */
    override fun saveGeoFencesInsteadLayer(isUseGeoFencesInsteadLayer: Boolean) {
        if (sessionLocal.isUseGeoFencesInsteadAddress != isUseGeoFencesInsteadLayer) {
            sessionLocal.isUseGeoFencesInsteadAddress = isUseGeoFencesInsteadLayer
            map["m_gia"] =
                isUseGeoFencesInsteadLayer.toIntString()
            eventObservable.notify(Event.SETTINGS_UPDATE)
        }
    }

    override fun saveUseGoogleTraffic(useGoogleTraffic: Boolean) {
        if (sessionLocal.isUseGoogleTraffic != useGoogleTraffic) {
            sessionLocal.isUseGoogleTraffic = useGoogleTraffic
            map["m_mt"] = useGoogleTraffic.toIntString()
            eventObservable.notify(Event.SETTINGS_UPDATE)
        }
    }

    /**
     * Like ringtone and block-screen mode, this is app-wide and never queued for the server.
     */
    override fun saveShowZoomButton(showZoomButton: Boolean) {
        if (appSettingsLocal.showZoomButton != showZoomButton) {
            appSettingsLocal.showZoomButton = showZoomButton
            eventObservable.notify(Event.SETTINGS_UPDATE)
        }
    }

    override fun saveRingtoneId(ringtoneId: Int) {
        if (appSettingsLocal.ringtoneId != ringtoneId) {
            appSettingsLocal.ringtoneId = ringtoneId
            eventObservable.notify(Event.SETTINGS_UPDATE)
        }
    }

    /**
     * Booleans go into the property map as "1" or "0", for example false becomes "0".
     */
    private fun Boolean.toIntString(): String = if (this) "1" else "0"
}
