/*
 * Declares the MVP contract for a screen that lists the units inside one geofence. The view side
 * shows the list, the counter, the title, the empty state, the loader and the navigation-app
 * chooser. The presenter side receives the geofence and units when a view instance is set up,
 * activity updates, and each action taken on a unit.
 */
package com.jalberix.wialon.presentation.dashboard.geofences.units

import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.model.GeoFenceWithVisibleState
import com.jalberix.wialon.presentation.model.UnitModel
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

interface GeoFencesUnitsContract {

    interface ContractView : BaseMvpView {
        fun showList(units : List<UnitModel>)

        fun showUnitsCount(count: Int)

        fun hideUnitsCount()

        fun showTitle()

        fun showNoData(show: Boolean)

        fun toggleLoader(show: Boolean)

        fun showNavigationApps(latitude: Double, longitude: Double)

    }

    interface Presenter : MvpPresenter<ContractView> {

        /**
         * units is nullable because the controller may pass whatever list it holds, including none
         * after a restore.
         */
        fun onNewViewInstance(address: GeoFenceWithVisibleState, units: List<UnitModel>?)

        fun onControllerUpdate(isActive: Boolean, address: GeoFenceWithVisibleState)

        fun copyCoordinates(coordinates: String)

        fun showUnitEditScreen(unit: UnitModel)

        fun navigateToReports(listIds: List<Long?>)

        fun openNavigateApp(latitude: Double?, longitude: Double?)

        fun shareLocation(id: LongArray)

        /**
         * Queried on each long-press so that the report entry is offered only while no report is
         * running.
         */
        fun isReportExecuting(): Boolean

        fun goToUnitInfo(id: Long, name: String, unit: UnitModel?)
    }
}
