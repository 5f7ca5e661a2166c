/*
 * Presents the full-screen stream. subscribeToEvents pushes the current unit to the view at once
 * and again on every UNIT_UPDATE event. saveMapSettingForCamera writes a camera's
 * isMapVisibleOnFullScreen back through SessionLocal; LiveStreamPresenter checks that per-camera
 * flag first when deciding whether to show the map.
 */
package com.jalberix.wialon.presentation.video.unitvideo.livestream

import com.jalberix.wialon.data.repository.session.SessionLocal
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.GetVideoUnitForMap
import com.jalberix.wialon.presentation.BaseMvpPresenter
import com.jalberix.wialon.presentation.mapper.toPresentation
import javax.inject.Inject

class StreamingFullScreenPresenter @Inject constructor(
    private var getVideoUnitForMap: GetVideoUnitForMap,
    private val sessionLocal: SessionLocal,
    private val subscriber: EventSubscriber
) : BaseMvpPresenter<StreamingFullScreenContract.ContractView>(subscriber),
    StreamingFullScreenContract.Presenter {

    override fun saveMapSettingForCamera(isMapVisible: Boolean, unitId: Long, channelId: Int) {
        val settings = sessionLocal.getUnitStreamsSettings(unitId)
        val camera = settings?.camerasList?.firstOrNull { it.id == channelId }
        // The camera is an element of settings' own list, so changing it in place is what gets
        // saved. If no camera matches channelId, the settings are saved unchanged.
        camera?.isMapVisibleOnFullScreen = isMapVisible

        settings?.let { sessionLocal.saveUnitStreamsSettings(unitId, it) }
    }

    override fun getUnit(unitId: Long) {

        val unit = getVideoUnitForMap.getVideoUnitForMap()?.toPresentation()

        ifViewAttached { view ->
            unit?.let { view.onUpdateUnit(it) }
        }
    }

    override fun subscribeToEvents(unitId: Long) {
        // The first fetch gives the view a unit before any UNIT_UPDATE event arrives.
        getUnit(unitId)

        subscribe(Event.UNIT_UPDATE) { getUnit(unitId) }
    }
}
