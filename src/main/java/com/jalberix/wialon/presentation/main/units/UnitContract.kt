/*
 * Declares the MVP contract for the unit screen. The presenter pushes unit data, lists, tab state,
 * menu state, coordinates and track positions into ContractView. The view drives Presenter, a
 * Mosby presenter that also implements AnalyticsPresenter. ContractView extends BaseMvpView, so it
 * also receives the adapter's update(Boolean) calls.
 */
package com.jalberix.wialon.presentation.main.units

import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.presentation.AnalyticsPresenter
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.model.UnitModel
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

interface UnitContract {

    interface ContractView : BaseMvpView {

        fun onUpdateUnit(unitModel: UnitModel)

        fun onUnitsLoaded(unitModels: List<UnitModel>)

        fun selectTab(tab: Int, state: Int)

        fun showNavigationApps(lat: Double, lon: Double)

        fun showMenu(isReportExecuting: Boolean)

        fun trackLoaded(positions: List<Position>)
    }

    interface Presenter : MvpPresenter<ContractView>, AnalyticsPresenter {

        fun getUnitInfoTab()

        fun getUnit(id: Long)

        fun updateUnit(unit: Long)

        fun checkReportAndShowMenu()

        fun setUnitInfoTab(tab: Int, state: Int)

        fun showUnitEditScreen(unitModel: UnitModel)

        fun navigateToReports(unitIds: List<Long?>)

        fun shareLocation(ids: LongArray)

        /**
         * Coordinates may be null here, but showNavigationApps takes non-null values, so nulls
         * must be settled first.
         */
        fun openNavigateApp(lat: Double?, lon: Double?)

        fun copyCoordinates(coordinates: String)

        fun receiveUnitsUpdateNotification(unitId: Long)

        fun disableUnitsUpdateNotification()

        fun mapCrashEvent(message: String?)

        fun getUnitTrack(unitId: Long, from: Long, to: Long)
    }
}
