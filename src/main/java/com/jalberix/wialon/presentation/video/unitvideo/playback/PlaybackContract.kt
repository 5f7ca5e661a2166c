package com.jalberix.wialon.presentation.video.unitvideo.playback

import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.VideoTimelineDomain
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.video.settings.VideoSettingsPresentation
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import java.util.Calendar

/**
 * Requesting and showing recorded video (playback) of one unit camera for a chosen interval.
 */
interface PlaybackContract {
    interface ContractView : BaseMvpView {
        fun setServerTime(serverTime: ServerTime)
        fun playBackError()
        /**
         * The requested timeline, clipped to the chosen interval.
         */
        fun playBackOk(videoTimeline: VideoTimelineDomain)
        fun showLoader(show: Boolean)
        fun enableExecuteButton(enable: Boolean)
    }

    interface Presenter : MvpPresenter<ContractView> {
        fun getServerTime()
        fun showFullscreen(videoTimelineDomain: VideoTimelineDomain, unitId: Long, channelId: Int, cameraName: String)
        fun showCameraSelectorDialog(videoSettings: VideoSettingsPresentation, selectedId: Int, playbackController: PlaybackController)
        fun showDatePicker(dateAndTime: Calendar, maxTime: Long?, playbackController: PlaybackController)
        fun showTimePicker(dateAndTime: Calendar, from: Boolean, minTime: Long?, maxTime: Long?, playbackController: PlaybackController)
        fun abortRequest()
        fun loadPlayback(unit: UnitModel, intervalFromInMs: Long, intervalToInMs: Long, selectedId: Int)
    }
}
