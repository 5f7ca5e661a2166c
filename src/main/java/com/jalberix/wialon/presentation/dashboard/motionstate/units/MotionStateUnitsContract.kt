/*
 * Defines the MVP contract for a screen listing units of one UnitStatus: the controller forwards
 * screen lifecycle, taps and menu actions to Presenter, and Presenter drives the screen back
 * through ContractView with the loader, list, title, count, empty state and navigation choices.
 */
package com.jalberix.wialon.presentation.dashboard.motionstate.units

import com.jalberix.wialon.domain.interactor.dashboard.UnitStatus
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.model.UnitModel
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

interface MotionStateUnitsContract {
    interface Presenter : MvpPresenter<ContractView> {
        fun onControllerUpdate(isActive: Boolean, type: UnitStatus)
        /**
         * units may be null when the caller had no list to hand over.
         */
        fun onNewViewStateInstance(type: UnitStatus, units: List<UnitModel>?)
        fun goToUnitInfo(id: Long, name: String, unit: UnitModel)

        fun shareLocation(id: LongArray)
        fun navigateToReports(listIds: List<Long?>)
        fun isReportExecuting(): Boolean
        fun openNavigateApp(latitude: Double?, longitude: Double?)
        fun copyCoordinates(coordinates: String)

        fun showUnitEditScreen(unit: UnitModel)
    }

    interface ContractView : BaseMvpView {
        fun toggleLoader(show: Boolean)
        fun showList(units: List<UnitModel>)
        fun showTitle()
        fun showUnitsCount(count: Int)
        fun showNoData(show: Boolean)
        fun showNavigationApps(latitude: Double, longitude: Double)
    }
}
