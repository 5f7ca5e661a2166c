package com.jalberix.wialon.presentation.video.unitvideo.files

import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.model.VideoFilesModel
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

/**
 * Preview of one video file with the unit's position on a map.
 */
interface VideoFilesPreviewContract {
    interface ContractView : BaseMvpView {
        /**
         * Builds the player views with the stored camera and map visibility, if any.
         */
        fun initViews(visibilitySettings: UnitStreamsSettings?, restore: Boolean)
        fun onUpdateUnit(unitModel: UnitModel)
    }

    interface Presenter : MvpPresenter<ContractView> {
        fun getVisibilitySettings(unitId: Long, fileTimestamp: String, restore: Boolean = false)
        fun saveVisibilitySettings(unitId: Long, fileTimestamp: String, settings: UnitStreamsSettings)
        fun showFullscreen(videoFilesModel: VideoFilesModel, unit: UnitModel, isMapVisible: Boolean, progress: Int, isStopped: Boolean)
        fun preparePositions(unitId: Long, startTime: Long, endTime: Long)
        fun getPositionForFiles(time: Long)
        fun postAnalyticsEvent(name: String)
    }
}
