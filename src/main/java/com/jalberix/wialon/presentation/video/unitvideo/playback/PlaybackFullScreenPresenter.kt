/*
 * Drives the full-screen playback screen. It reads the current video unit from GetVideoUnitForMap
 * and converts it with toPresentation before passing it to the view. It stores each camera's map
 * setting through SessionLocal and saves clip intervals through SavePlayback. Every view call goes
 * through ifViewAttached, so results that arrive while the view is detached are dropped.
 */
package com.jalberix.wialon.presentation.video.unitvideo.playback

import com.jalberix.wialon.data.repository.session.SessionLocal
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent
import com.jalberix.wialon.domain.interactor.GetVideoUnitForMap
import com.jalberix.wialon.domain.interactor.video.GetPositionForPlayback
import com.jalberix.wialon.domain.interactor.video.SavePlayback
import com.jalberix.wialon.presentation.BaseMvpPresenter
import com.jalberix.wialon.presentation.mapper.toPresentation
import javax.inject.Inject

class PlaybackFullScreenPresenter @Inject constructor(private var getVideoUnitForMap: GetVideoUnitForMap,
                                                      private val sessionLocal: SessionLocal,
                                                      private val subscriber: EventSubscriber,
                                                      private val getPositionForPlayback: GetPositionForPlayback,
                                                      private val savePlayback: SavePlayback,
                                                      val analyticsPostEvent: AnalyticsPostEvent
) : BaseMvpPresenter<PlaybackFullScreenContract.ContractView>(subscriber), PlaybackFullScreenContract.Presenter {

    /**
     * Reads the stored stream settings for the unit and sets the flag on the camera whose id
     * equals channelId, then writes the settings back. Nothing happens when no settings are
     * stored; if no camera matches, the settings are saved unchanged.
     */
    override fun saveMapSettingForCamera(isMapVisible: Boolean, unitId: Long, channelId: Int) {
        val data = sessionLocal.getUnitStreamsSettings(unitId)
        data?.camerasList?.firstOrNull { it.id == channelId }?.isMapVisibleOnFullScreen = isMapVisible
        data?.let { sessionLocal.saveUnitStreamsSettings(unitId, it) }
    }

    /**
     * Replaces the unit's position with the one GetPositionForPlayback returns for the given time.
     * The view is updated only when both the unit and that position exist.
     */
    override fun getPositionForPlayback(time: Long) {
        val unit = getVideoUnitForMap.getVideoUnitForMap()?.toPresentation()
        unit?.position = getPositionForPlayback.withTime(time)?.toPresentation()
        if (unit?.position != null) {
            ifViewAttached { it.onUpdateUnit(unit) }
        }
    }


    override fun subscribeToEvents(unitId: Long) {
    }

    /**
     * Sends the unit to the view only when one is available; a null unit produces no callback.
     */
    override fun getUnit(unitId: Long) {
        val unit = getVideoUnitForMap.getVideoUnitForMap()?.toPresentation()
        ifViewAttached { if (unit != null) it.onUpdateUnit(unit) }
    }

    /**
     * Returns silently if the event time, start time or duration is missing. On the failure branch
     * of the result, the view shows an error and an analytics event with value "false" is passed
     * to analyticsPostEvent.params. On success, the view shows the saved message and the same
     * event is passed with "true".
     */
    override fun saveInterval(unitId: Long, channelId: Int, tag: String, eventTime: Double?, startTime: Double?, duration: Int?) {
        if (startTime == null || duration == null || eventTime == null) return
        savePlayback.params(unitId, tag, channelId, eventTime, startTime, duration).execute {
            it.either(fnL = {
                ifViewAttached { it.showSavePlaybackError() }
                analyticsPostEvent.params(AnalyticsEvent("video_playback_save_file", "is_video_playback_file_saved", "false"))
            }, fnR = {
                ifViewAttached { it.showIntervalSavedMessage() }
                analyticsPostEvent.params(AnalyticsEvent("video_playback_save_file", "is_video_playback_file_saved", "true"))
            })
        }

    }

}
