package com.jalberix.wialon.presentation.video

import com.jalberix.wialon.presentation.AnalyticsPresenter
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.model.UnitModel
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

/**
 * List of the units that have video.
 */
interface VideoListContract {
    interface ContractView : BaseMvpView {
        fun onUnitsLoaded(units: List<UnitModel>)
        /**
         * Allows the next tap on a unit once the previous one has been handled.
         */
        fun clickProcessed()
        fun showProgressBar(show: Boolean)
    }

    interface Presenter : MvpPresenter<ContractView>, AnalyticsPresenter {
        /**
         * Subscribes to the session and connectivity restore events.
         */
        fun onAttach()
        fun loadUnits(showProgress: Boolean = true)
        fun goToUnitVideo(unit: UnitModel)
    }
}
