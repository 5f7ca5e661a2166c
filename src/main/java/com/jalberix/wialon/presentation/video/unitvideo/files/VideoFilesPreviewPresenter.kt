/*
 * Presents the video-file preview screen: it reads and saves camera visibility settings keyed by
 * unit id and file timestamp, forwards fullscreen requests to the navigator, and pushes map
 * positions that match a playback time. Location loading and analytics run through interactors set
 * up with params() and started with execute, and their results are discarded here. Every call into
 * the view goes through ifViewAttached, so nothing reaches a detached view.
 */
package com.jalberix.wialon.presentation.video.unitvideo.files

import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent
import com.jalberix.wialon.domain.interactor.GetVideoUnitForMap
import com.jalberix.wialon.domain.interactor.video.GetPositionForPlayback
import com.jalberix.wialon.domain.interactor.video.GetVideoFilesCameraVisibilitySettings
import com.jalberix.wialon.domain.interactor.video.ListenUnitLocation
import com.jalberix.wialon.domain.interactor.video.LoadUnitLocations
import com.jalberix.wialon.domain.interactor.video.SaveVideoFilesVisibilitySettings
import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.BaseMvpPresenter
import com.jalberix.wialon.presentation.mapper.toPresentation
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.model.VideoFilesModel

import javax.inject.Inject

class VideoFilesPreviewPresenter @Inject constructor(
    private var getVideoUnitForMap: GetVideoUnitForMap,
    private val subscriber: EventSubscriber,
    private val navigator: AppNavigator,
    private val loadUnitLocations: LoadUnitLocations,
    private val getPositionForFiles: GetPositionForPlayback,
    private val saveVideoFilesVisibilitySettings: SaveVideoFilesVisibilitySettings,
    private val getVideoFilesCameraVisibilitySettings: GetVideoFilesCameraVisibilitySettings,
    private val analyticsPostEvent: AnalyticsPostEvent,
    private val listenUnitLocation: ListenUnitLocation
) : BaseMvpPresenter<VideoFilesPreviewContract.ContractView>(subscriber), VideoFilesPreviewContract.Presenter {

    /**
     * Settings are read once, before listening starts, so every later location event reuses that
     * same snapshot. Failures from the location stream are ignored. The map unit serves only as a
     * null check: initViews runs when a unit exists and a view is attached.
     */
    override fun getVisibilitySettings(unitId: Long, fileTimestamp: String, restore: Boolean) {
        val visibilitySettings = getVideoFilesCameraVisibilitySettings.getSettings(unitId, fileTimestamp)
        listenUnitLocation.params(unitId, true).execute {
            it.either({ }, { v ->
                val model = getVideoUnitForMap.getVideoUnitForMap()?.toPresentation()
                ifViewAttached {
                    if (null != model) it.initViews(visibilitySettings, restore)
                }
            })
        }
    }

    /**
     * Writes under the same unit id and file timestamp key that getVisibilitySettings reads from.
     */
    override fun saveVisibilitySettings(unitId: Long, fileTimestamp: String, settings: UnitStreamsSettings) {
        saveVideoFilesVisibilitySettings.saveSettings(unitId, fileTimestamp, settings)
    }

    override fun showFullscreen(
        videoFilesModel: VideoFilesModel,
        unit: UnitModel,
        isMapVisible: Boolean,
        progress: Int,
        isStopped: Boolean
    ) {
        navigator.showVideoFilesFullScreen(videoFilesModel,
            unit,
            isMapVisible,
            progress,
            isStopped)
    }

    /**
     * Loads the unit's locations for the startTime to endTime range; the empty callback drops the
     * result, so this call never updates the view.
     */
    override fun preparePositions(unitId: Long, startTime: Long, endTime: Long) {
        loadUnitLocations.params(unitId, startTime,
            endTime).execute { }
    }

    override fun getPositionForFiles(time: Long) {
         // Nothing happens if getVideoUnitForMap returns null. Position is reset on every call, even
         // to null.
         getVideoUnitForMap.getVideoUnitForMap()?.toPresentation()?.also {
             // onUpdateUnit fires only when withTime finds a position for this time, so times
             // without one leave the view unchanged.
             it.position = getPositionForFiles.withTime(time)?.toPresentation()
         }?.also { if (it.position != null)  ifViewAttached { v -> v.onUpdateUnit(it) } }
    }

    /**
     * The event is wrapped by name and the execute callback ignores the outcome.
     */
    override fun postAnalyticsEvent(name: String) {
        analyticsPostEvent.params(AnalyticsEvent(name)).execute { }
    }
}
