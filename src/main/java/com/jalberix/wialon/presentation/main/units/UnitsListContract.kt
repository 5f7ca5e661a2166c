/*
 * Sets the MVP contract for the units list screen. The view takes loaded units, a notice of new
 * units, progress state and coordinates for navigation apps. The presenter loads, updates and acts
 * on units. The adapter asks `isReportExecuting` before it offers reports.
 */
package com.jalberix.wialon.presentation.main.units

import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.model.UnitModel
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

interface UnitsListContract {
    interface ContractView : BaseMvpView {
        fun onUnitsLoaded(units: List<UnitModel>)
        fun newUnitsAvailable()
        fun showProgressBar(show: Boolean)
        fun showNavigationApps(latitude: Double, longitude: Double)
    }

    interface Presenter : MvpPresenter<ContractView> {

        fun goToUnitInfo(id: Long, name: String, unit: UnitModel?)
        /**
         * By default, loading shows the progress bar.
         */
        fun loadUnits(showProgress: Boolean = true)
        fun stopUpdate()
        fun addNewUnits()
        fun clearNewUnits()
        fun openNavigateApp(latitude: Double?, longitude: Double?)
        fun copyCoordinates(coordinates: String)
        fun shareLocation(id: LongArray)
        fun showUnitEditScreen(unit: UnitModel)
        fun navigateToReports(listIds: List<Long?>)
        fun isReportExecuting() : Boolean
    }
}
