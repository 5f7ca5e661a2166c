/*
 * Declares the full-screen streaming contract: the view only receives unit updates, while the
 * presenter loads the unit, stores a camera's map setting and subscribes to events.
 */
package com.jalberix.wialon.presentation.video.unitvideo.livestream

import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.model.UnitModel
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

class StreamingFullScreenContract {

    interface ContractView : BaseMvpView {
        fun onUpdateUnit(unit: UnitModel)
    }

    interface Presenter : MvpPresenter<ContractView> {
        fun getUnit(unitId: Long)
        fun saveMapSettingForCamera(isMapVisible: Boolean, unitId: Long, channelId: Int)
        fun subscribeToEvents(unitId: Long)
    }
}
