/*
 * Builds a presentation unit from GetVideoUnitForMap. For a playback time, it also attaches the
 * position that GetPositionForPlayback gives for that time. Results reach the view only through
 * onUpdateUnit and only while a view is attached.
 */
package com.jalberix.wialon.presentation.video.unitvideo.files

import com.jalberix.wialon.data.repository.session.SessionLocal
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.GetVideoUnitForMap
import com.jalberix.wialon.domain.interactor.video.GetPositionForPlayback
import com.jalberix.wialon.presentation.BaseMvpPresenter
import com.jalberix.wialon.presentation.mapper.toPresentation
import javax.inject.Inject

class VideoFilesFullScreenPresenter @Inject constructor(
    private var getVideoUnitForMap: GetVideoUnitForMap,
    private val sessionLocal: SessionLocal,
    private val getPositionForFiles: GetPositionForPlayback,
    private val subscriber: EventSubscriber
) : BaseMvpPresenter<VideoFilesFullScreenContract.ContractView>(subscriber),
    VideoFilesFullScreenContract.Presenter {

    override fun subscribeToEvents(unitId: Long) {
    }

    override fun getPositionForVideo(time: Long) {
        // The unit is fetched again on every call. Setting the position on a null unit is a no-op
        // through the safe call.
        val unit = getVideoUnitForMap.getVideoUnitForMap()?.toPresentation()
        unit?.position = getPositionForFiles.withTime(time)?.toPresentation()
        // The view is updated only when both the unit and the position exist, so a time with no
        // position leaves the view as it was.
        if (unit?.position != null) {
            ifViewAttached {
                it.onUpdateUnit(unit)
            }
        }

    }

    override fun getUnit(unitId: Long) {
        val unit = getVideoUnitForMap.getVideoUnitForMap()?.toPresentation()
        // Unlike getPositionForVideo, this sends any non-null unit whether or not it has a
        // position.
        ifViewAttached {
            if (unit != null) {
                it.onUpdateUnit(unit)
            }
        }
    }

    override fun saveMapSettingForCamera(isMapVisible: Boolean, unitId: Long, channelId: Int) {
    }

}
