package com.jalberix.wialon.presentation.video.unitvideo.livestream

import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.model.UnitModel
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

/**
 * Live streams of a unit's cameras with the unit on a map.
 */
interface LiveStreamContract {
    interface ContractView : BaseMvpView {
        fun showScreenContents(settings: UnitStreamsSettings)
        fun onUpdateUnit(unitModel: UnitModel)
    }

    interface Presenter : MvpPresenter<ContractView> {
        fun onNewViewStateInstance(unitModel: UnitModel)
        fun getUnit(unitId: Long)
        fun showFullscreen(streamLink: String?, unitId: Long, channelId: Int, cameraName: String, listener: LiveStreamController)
        fun subscribeToEvents(unitId: Long)
        fun unsubscribeFromEvents()
    }
}
