/*
 * Saves a chosen subset of app settings. params records each optional value, and run writes only
 * the non-null ones through the matching repository save calls. Values stay on the instance until
 * params is called again. When none of the eleven values other than isClusteringAlreadyChanged is
 * set, run also calls saveSettings.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.SettingsRepository

import javax.inject.Inject

class ApplyAppSettings @Inject constructor(
    private val repository: SettingsRepository
) : UseCase<Unit>() {

    private var mapLayer: Int? = null
    private var isClustering: Boolean? = null
    private var isClusteringAlreadyChanged: Boolean? = null

    private var useIcon: Boolean? = null
    private var useName: Boolean? = null
    private var googleTraffic: Boolean? = null
    private var zoomButton: Boolean? = null
    private var geofenceInsteadAddress: Boolean? = null
    private var geofences: Boolean? = null
    private var ringtoneId: Int? = null
    private var blockScreenMode: Int? = null
    private var isShowNotificationEventsInHistory: Boolean? = null

    /**
     * Every argument defaults to null, so params(useIcon = true) clears all other pending values,
     * and run then saves only useIcon.
     */
    fun params(
        layer: Int? = null,
        isClustering: Boolean? = null,
        isClusteringAlreadyChanged: Boolean? = null,
        useIcon: Boolean? = null,
        useName: Boolean? = null,
        googleTraffic: Boolean? = null,
        zoomButton: Boolean? = null,
        geofenceInsteadAddress: Boolean? = null,
        geofences: Boolean? = null,
        ringtoneId: Int? = null,
        blockScreenMode: Int? = null,
        isShowNotificationEventsInHistory: Boolean? = null,
    ): ApplyAppSettings {
        this.mapLayer = layer
        this.isClustering = isClustering
        this.isClusteringAlreadyChanged = isClusteringAlreadyChanged
        this.useIcon = useIcon
        this.useName = useName
        this.geofenceInsteadAddress = geofenceInsteadAddress
        this.geofences = geofences
        this.googleTraffic = googleTraffic
        this.zoomButton = zoomButton
        this.ringtoneId = ringtoneId
        this.blockScreenMode = blockScreenMode
        this.isShowNotificationEventsInHistory = isShowNotificationEventsInHistory
        return this
    }

    override suspend fun run(): Either<Failure, Unit> {
        // Each save runs only for a value passed to params; a null skips that setting.
        mapLayer?.let { repository.saveMapLayer(it) }
        isClustering?.let { repository.saveClustering(it) }
        isClusteringAlreadyChanged?.let { repository.saveClusteringAlreadyChangedAutomatically(it) }

        useIcon?.let { repository.saveUseIcon(it) }
        useName?.let { repository.saveUseName(it) }
        geofenceInsteadAddress?.let { repository.saveGeoFencesInsteadLayer(it) }
        geofences?.let { repository.saveGeoFences(it) }
        googleTraffic?.let { repository.saveUseGoogleTraffic(it) }
        zoomButton?.let { repository.saveShowZoomButton(it) }
        ringtoneId?.let { repository.saveRingtoneId(it) }
        blockScreenMode?.let { repository.saveBlockScreenMode(it) }
        isShowNotificationEventsInHistory?.let { repository.saveIsShowNotificationEventsInHistory(it) }

        // isClusteringAlreadyChanged is left out of this check. So
        // params(isClusteringAlreadyChanged = true) both saves that flag and calls saveSettings,
        // and params() with no arguments calls only saveSettings.
        if (
            geofenceInsteadAddress == null
            && useName == null
            && useIcon == null
            && zoomButton == null
            && geofences == null
            && googleTraffic == null
            && mapLayer == null
            && isClustering == null
            && ringtoneId == null
            && blockScreenMode == null
            && isShowNotificationEventsInHistory == null
        ) {
            repository.saveSettings()
        }
        // Returns success once the saves have run; this method builds no left result.
        return Unit.right()
    }
}
