/*
 * Defines the contract for the full-screen files screen: the presenter looks up the unit, or its
 * position at a playback time, and pushes the result to the view through onUpdateUnit.
 */
package com.jalberix.wialon.presentation.video.unitvideo.files

import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.model.UnitModel
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

class VideoFilesFullScreenContract {
    interface ContractView : BaseMvpView {
        fun onUpdateUnit(unitModel: UnitModel)
    }

    interface Presenter : MvpPresenter<ContractView> {
        fun getPositionForVideo(time: Long)
        fun getUnit(unitId: Long)
        fun subscribeToEvents(unitId: Long)
        fun saveMapSettingForCamera(isMapVisible: Boolean, unitId: Long, channelId: Int)
    }

}
