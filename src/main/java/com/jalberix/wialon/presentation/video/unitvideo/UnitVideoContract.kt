package com.jalberix.wialon.presentation.video.unitvideo

import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.model.UnitModel
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

/**
 * Video screen of one unit with the stream, playback and files tabs.
 */
interface UnitVideoContract {
    interface ContractView : BaseMvpView {
        fun showCamerasAndMapVisibilitySettingsDialog(targetUnitId: Long, unitStreamsSettings: UnitStreamsSettings)
    }

    interface Presenter : MvpPresenter<ContractView> {
        fun onNewViewStateInstance(unitModel: UnitModel)
        fun onVideoSettingsClick(unit: UnitModel)
        fun saveSettings(unitId: Long, unitStreamsSettings: UnitStreamsSettings)
        fun onCamerasAndMapVisibilitySettingsClicked(unitModel: UnitModel)
    }
}
