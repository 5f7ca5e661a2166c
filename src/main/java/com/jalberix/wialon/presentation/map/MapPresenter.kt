/*
 * Feeds the map view with units and the device location, and keeps both current through app
 * events. onMapReady loads all units; if the list is empty it reads the monitoring tab, refreshes
 * the session items in unit or non-unit mode, and then loads the units again. startLocationUpdate
 * and stopLocationUpdate switch location listening on and off together with the LOCATION_UPDATE
 * subscription, and each event fetches the location for the view. subscriberUnitUpdate wires unit
 * updates to a units reload and zone visibility changes to a geofence reload. Results reach the
 * view only while it is attached, and failed calls produce no view call.
 */
package com.jalberix.wialon.presentation.map

import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.AnalyticsTrackScreen
import com.jalberix.wialon.domain.interactor.CanCrudNotification
import com.jalberix.wialon.domain.interactor.GetAllUnits
import com.jalberix.wialon.domain.interactor.geofence.CanCrudGeoFences
import com.jalberix.wialon.domain.interactor.location.GetLocation
import com.jalberix.wialon.domain.interactor.location.ListenLocation
import com.jalberix.wialon.domain.interactor.monitoring.GetMonitoringTab
import com.jalberix.wialon.domain.interactor.monitoring.UpdateSessionItems
import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.BaseMvpPresenter
import com.jalberix.wialon.presentation.IntentNavigator
import com.jalberix.wialon.presentation.mapper.toPresentation
import com.jalberix.wialon.presentation.model.UnitModel
import javax.inject.Inject

class MapPresenter @Inject constructor(
    subscriber: EventSubscriber,
    private val navigator: AppNavigator,
    val getAllUnits: GetAllUnits,
    private val listenLocation: ListenLocation,
    private val getLocation: GetLocation,
    private val intentNavigator: IntentNavigator,
    private val updateMonitoringUnits: UpdateSessionItems,
    private val getMonitoringTab: GetMonitoringTab,
    private val canCrudGeoFences: CanCrudGeoFences,
    private val canCrudNotification: CanCrudNotification,
    private val analyticsTrackScreen: AnalyticsTrackScreen
) : BaseMvpPresenter<MapContract.ContractView>(subscriber), MapContract.Presenter {

    override fun trackScreen() {
        // Sends the screen key "path_map"; the result callback does nothing.
        analyticsTrackScreen.params("path_map").execute { }
    }

    override fun onMapReady() {
        // The first load goes through onUnitsLoaded, the same callback updateMonitoring uses;
        // event-driven refreshes use onUpdateUnits instead.
        getAllUnits.execute {
            it.either({ }, {
                if (it.isNotEmpty()) {
                    ifViewAttached { view -> view.onUnitsLoaded(it.toPresentation()) }
                } else {
                    handleEmptyUnitsList()
                }
            })
        }
    }

    // No units loaded: refresh the monitoring session for the selected tab
    fun handleEmptyUnitsList() {
        getMonitoringTab.execute {
            // If the tab cannot be read, unit mode is the fallback; otherwise only tab 0 means
            // units, so for example tab 1 passes false.
            it.either({ updateMonitoring(true) }, { tab -> updateMonitoring(tab == 0) })
        }
    }

    fun updateMonitoring(isUnit: Boolean) {
        // Units are reloaded only after the session update succeeds; a failed update leaves the
        // view as it was.
        updateMonitoringUnits.params(isUnit).execute {
            it.either({ }, {
                // This reload has no emptiness check, so an empty result still reaches the view
                // and never calls handleEmptyUnitsList again.
                getAllUnits.execute { result ->
                    result.either({ }, { units ->
                        ifViewAttached { view -> view.onUnitsLoaded(units.toPresentation()) }
                    })
                }
            })
        }
    }

    override fun startLocationUpdate() {
        listenLocation.params(true).execute { }
        // This pairs with listenLocation(true); stopLocationUpdate undoes both the listening and
        // the subscription.
        subscribe(Event.LOCATION_UPDATE) {
            updateMyLocation()
        }
    }

    override fun stopLocationUpdate() {
        listenLocation.params(false).execute { }
        unSubscribe(Event.LOCATION_UPDATE)
    }

    override fun updateMyLocation() {
        getLocation.execute { result ->
            result.either({ }, { location ->
                ifViewAttached { it.onLocationLoaded(location) }
            })
        }
    }

    override fun subscriberUnitUpdate() {
        subscribe(Event.UNIT_UPDATE) {
            updateUnits()
        }
        subscribe(Event.ZONE_VISIBILITY_UPDATE) {
            ifViewAttached {
                it.reloadGeoFences()
            }
        }
    }

    override fun updateUnits() {
        getAllUnits.execute { result ->
            result.either({ }, { units ->
                ifViewAttached { it.onUpdateUnits(units.toPresentation()) }
            })
        }
    }

    override fun goToInfoMap(unitId: Long, unitName: String, unit: UnitModel?) {
        navigator.showUnitInfo(unitId, unitName, unit = unit)
    }
}
