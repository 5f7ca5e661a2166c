/*
 * Declares the dashboard view and its presenter. The view receives units grouped by geofence and
 * by UnitStatus as lists of pairs. The presenter receives clicks on those same pairs, so a clicked
 * item comes back in exactly the form it was shown.
 */
package com.jalberix.wialon.presentation.dashboard

import com.jalberix.wialon.domain.interactor.dashboard.UnitStatus
import com.jalberix.wialon.presentation.AnalyticsPresenter
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.model.GeoFenceWithVisibleState
import com.jalberix.wialon.presentation.model.UnitModel
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

/**
 * Dashboard: units per geofence and units per motion or connection state.
 */
interface DashboardContract {
    interface ContractView : BaseMvpView {
        fun hideZonesShimmer()
        fun hideStatusShimmer()
        /**
         * Each pair joins a geofence, with its visibility state, to the units listed under it.
         */
        fun showZonesWithUnits(zones: List<Pair<GeoFenceWithVisibleState, List<UnitModel>>>)
        /**
         * The status key is nullable, so units without a UnitStatus can form their own pair.
         */
        fun showUnitsStatuses(states: List<Pair<UnitStatus?, List<UnitModel>>>)
        fun showNoZones()
        fun toggleLoader(show: Boolean)
    }

    interface Presenter : MvpPresenter<ContractView>, AnalyticsPresenter {
        /**
         * Receives the whole list of geofence pairs, not just a single item.
         */
        fun onGeoFenceSeeAllClicked(items: List<Pair<GeoFenceWithVisibleState, List<UnitModel>>>)
        fun onGeoFenceClicked(item: Pair<GeoFenceWithVisibleState, List<UnitModel>>)
        fun onStateItemClicked(item: Pair<UnitStatus?, List<UnitModel>>)
        fun onNewViewStateCreated()
        fun onControllerUpdate(isActive: Boolean)
    }
}
