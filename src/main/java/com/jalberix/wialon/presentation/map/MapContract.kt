/*
 * The MVP contract for the map screen. The view receives complete unit lists, incremental unit
 * updates, a loaded location, the list for the search panel and requests to redraw geofences. The
 * presenter handles location tracking, the unit update subscription, map readiness and navigation
 * to a unit's info.
 */
package com.jalberix.wialon.presentation.map

import com.jalberix.wialon.domain.entities.Location
import com.jalberix.wialon.presentation.AnalyticsPresenter
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.model.UnitModel
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

object MapContract {
    interface ContractView : BaseMvpView {

        fun onUnitsLoaded(units: List<UnitModel>)

        fun onUpdateUnits(units: List<UnitModel>)

        fun onLocationLoaded(location: Location)

        fun showUserList(users: List<UnitModel>)

        fun reloadGeoFences()
    }

    interface Presenter : MvpPresenter<ContractView>, AnalyticsPresenter {

        fun updateMyLocation()
        fun subscriberUnitUpdate()
        fun onMapReady()
        /**
         * The unit parameter defaults to null, so callers that pass only an id and name still
         * compile.
         */
        fun goToInfoMap(unitId: Long, unitName: String, unit: UnitModel? = null)
        fun updateUnits()
        fun stopLocationUpdate()
        fun startLocationUpdate()
    }
}
