/*
 * Drives the live-stream screen for one unit. A new view state loads the unit's stream settings
 * through GetUnitStreamsSettings and passes them to the view. While the main map is visible,
 * ListenUnitLocation is started and each UNIT_UPDATE event pushes a fresh unit to the view. A
 * VIDEO_SETTINGS_UPDATED event re-reads the settings, adds or drops the UNIT_UPDATE subscription
 * to match the map flag, and redraws the contents. unsubscribeFromEvents removes both
 * subscriptions that subscribeToEvents can add.
 */
package com.jalberix.wialon.presentation.video.unitvideo.livestream

import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.GetVideoUnitForMap
import com.jalberix.wialon.domain.interactor.video.GetUnitStreamsSettings
import com.jalberix.wialon.domain.interactor.video.ListenUnitLocation
import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.BaseMvpPresenter
import com.jalberix.wialon.presentation.mapper.toPresentation
import com.jalberix.wialon.presentation.model.UnitModel
import javax.inject.Inject

class LiveStreamPresenter @Inject constructor(
    private var getVideoUnitForMap: GetVideoUnitForMap,
    private val subscriber: EventSubscriber,
    private val navigator: AppNavigator,
    private val getUnitStreamsSettings: GetUnitStreamsSettings,
    private val listenUnitLocation: ListenUnitLocation
) : BaseMvpPresenter<LiveStreamContract.ContractView>(subscriber), LiveStreamContract.Presenter {

    /**
     * Only the id of the given model is used; the screen contents come from the stored stream
     * settings.
     */
    override fun onNewViewStateInstance(unitModel: UnitModel) {
        showScreenContents(unitModel.id)
    }

    override fun getUnit(unitId: Long) {

        // The unit comes from GetVideoUnitForMap with no argument, not from a lookup by unitId. A
        // null result, or a detached view, means nothing is pushed.
        val unit = getVideoUnitForMap.getVideoUnitForMap()?.toPresentation()

        ifViewAttached { view ->
            unit?.let { view.onUpdateUnit(it) }
        }
    }

    override fun showFullscreen(
        streamLink: String?,
        unitId: Long,
        channelId: Int,
        cameraName: String,
        listener: LiveStreamController
    ) {
        // The map flag is resolved here and handed to the navigator as a plain Boolean, so the
        // full-screen screen does not need to read settings itself.
        val showMap = shouldShowMap(unitId, channelId, cameraName)
        navigator.showStreamingFullScreen(
            streamLink,
            unitId,
            channelId,
            cameraName,
            showMap,
            listener as StreamingFullScreenController.VideoListener
        )
    }

    private fun showScreenContents(unitId: Long) {
        // Settings are read only while a view is attached; if they are null, the view is not
        // called.
        ifViewAttached { view ->
            getUnitStreamsSettings
                .getUnitStreamsSettings(unitId)
                ?.let { view.showScreenContents(it) }
        }
    }

    // The camera's own full-screen setting wins; otherwise the main map setting is used
    private fun shouldShowMap(unitId: Long, channelId: Int, cameraName: String): Boolean {
        // Example: a camera with isMapVisibleOnFullScreen = false gives false even if
        // isMainMapVisible is true. If that flag is null, or no camera has the channelId, the
        // result is isMainMapVisible.
        getUnitStreamsSettings.getUnitStreamsSettings(unitId)?.let { settings ->
            val camera = settings.camerasList?.firstOrNull { it.id == channelId }
            val shouldShowMap = camera?.isMapVisibleOnFullScreen
            return shouldShowMap ?: settings.isMainMapVisible
        }
        // With no stored settings for the unit, the map stays hidden.
        return false
    }

    override fun subscribeToEvents(unitId: Long) {
        // Location listening and unit refresh start only if the main map is visible when this
        // runs; execute gets an empty callback, so its results are not handled here.
        getUnitStreamsSettings.getUnitStreamsSettings(unitId)?.let { map ->
            if (map.isMainMapVisible) {
                listenUnitLocation
                    .params(unitId, true)
                    .execute { }

                subscribe(Event.UNIT_UPDATE) { getUnit(unitId) }
            }
        }

        // Reacting to settings changes lets a map turned on later start UNIT_UPDATE refreshes, and
        // a map turned off stop them; the contents are redrawn in either case.
        subscribe(Event.VIDEO_SETTINGS_UPDATED) {
            getUnitStreamsSettings.getUnitStreamsSettings(unitId)?.let { map ->
                if (map.isMainMapVisible) {
                    subscribe(Event.UNIT_UPDATE) { getUnit(unitId) }
                } else {
                    unSubscribe(Event.UNIT_UPDATE)
                }
            }
            showScreenContents(unitId)
        }
    }

    override fun unsubscribeFromEvents() {
        unSubscribe(Event.UNIT_UPDATE)
        unSubscribe(Event.VIDEO_SETTINGS_UPDATED)
    }

    override fun detachView() {
        super.detachView()

    }
}
