/*
 * Declares the contract between the full-screen playback screen and its presenter. The view calls
 * the presenter to load the unit, reposition it for a playback time, save a clip interval and
 * store a camera's map-visibility setting. The presenter answers through the view's update, saved
 * and error callbacks.
 */
package com.jalberix.wialon.presentation.video.unitvideo.playback

import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.model.UnitModel
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

class PlaybackFullScreenContract {
    interface Presenter : MvpPresenter<ContractView> {
        /**
         * Event time, start time and duration are nullable so that a caller can pass values it
         * does not yet have.
         */
        fun saveInterval(
            unitId: Long,
            channelId: Int,
            tag: String,
            eventTime: Double?,
            startTime: Double?,
            duration: Int?
        )

        fun getPositionForPlayback(time: Long)
        fun subscribeToEvents(unitId: Long)
        fun getUnit(unitId: Long)
        fun saveMapSettingForCamera(isMapVisible: Boolean, unitId: Long, channelId: Int)
    }

    /**
     * Receives only results; it never calls the presenter back from these methods.
     */
    interface ContractView : BaseMvpView {
        fun onUpdateUnit(unitModel: UnitModel)
        fun showIntervalSavedMessage()
        fun showSavePlaybackError()
    }
}
