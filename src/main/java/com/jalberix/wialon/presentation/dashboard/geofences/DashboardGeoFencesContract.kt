/*
 * Describes the full list of dashboard geofences. The view gets the geofence-and-units pairs, a
 * no-data state and a loader. The presenter gets item clicks and the screen's creation and
 * activity events. The pair type matches DashboardContract's, so those lists can be passed along
 * unchanged.
 */
package com.jalberix.wialon.presentation.dashboard.geofences

import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.model.GeoFenceWithVisibleState
import com.jalberix.wialon.presentation.model.UnitModel
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

/**
 * Full list of dashboard geofences with the units inside each.
 */
interface DashboardGeoFencesContract {
    interface ContractView : BaseMvpView {
        /**
         * Takes a flag, so one call both shows and hides the empty state.
         */
        fun showNoData(show: Boolean)
        fun toggleLoader(show: Boolean)
        fun onZonesLoaded(zones: List<Pair<GeoFenceWithVisibleState, List<UnitModel>>>)
    }

    interface Presenter : MvpPresenter<ContractView> {
        fun onItemClicked(item: Pair<GeoFenceWithVisibleState, List<UnitModel>>)
        /**
         * Items are those the controller was built with; null loads them.
         */
        fun onNewViewStateCreated(items: List<Pair<GeoFenceWithVisibleState, List<UnitModel>>>?)
        /**
         * Receives whether the screen is currently active.
         */
        fun onControllerUpdate(isActive: Boolean)
    }
}
