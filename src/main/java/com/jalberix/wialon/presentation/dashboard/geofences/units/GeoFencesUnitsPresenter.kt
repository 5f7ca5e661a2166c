/*
 * Backs a screen that lists the units inside one geofence. It loads a map from geofences to their
 * units, picks the entry for the given geofence, maps it to UnitModel and pushes the list, the
 * unit count and the empty state to the view. onNewViewInstance shows any units passed in, sets a
 * reload for when the session is restored, and subscribes to UNIT_UPDATE so updates trigger a
 * reload. onControllerUpdate unsubscribes when inactive and reloads and resubscribes when active.
 * The remaining methods post an analytics event where needed, then hand off to the navigators.
 */
package com.jalberix.wialon.presentation.dashboard.geofences.units

import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent
import com.jalberix.wialon.domain.interactor.ListenEvents
import com.jalberix.wialon.domain.interactor.dashboard.GetDashboardGeoFences
import com.jalberix.wialon.domain.interactor.reports.IsReportExecuting
import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.BaseMvpPresenter
import com.jalberix.wialon.presentation.IntentNavigator
import com.jalberix.wialon.presentation.mapper.toPresentation
import com.jalberix.wialon.presentation.model.GeoFenceWithVisibleState
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.model.toDomain

import javax.inject.Inject

class GeoFencesUnitsPresenter @Inject constructor(
        private val getDashboardGeoFences: GetDashboardGeoFences,
        private val listenEvents: ListenEvents,
        private var isReportExecuting: IsReportExecuting,
        private val intentNavigator: IntentNavigator,
        private var analyticsPostEvent: AnalyticsPostEvent,
        private val appNavigator: AppNavigator,
        private val subscriber: EventSubscriber
) : BaseMvpPresenter<GeoFencesUnitsContract.ContractView>(subscriber), GeoFencesUnitsContract.Presenter {

    /**
     * The geofence is found by using its domain form as a map key, so a match needs key equality.
     * The error branch is empty, which leaves the view unchanged on failure.
     */
    fun getGeoFencesWithUnits(geoFence: GeoFenceWithVisibleState) {
        getDashboardGeoFences.execute {
            it.either(
                    { },
                    { result ->
                        ifViewAttached { view ->
                            if (result[geoFence.toDomain()]?.isNotEmpty() == true) {
                                // Each entry is a pair whose first element is converted with the
                                // second as argument, so three pairs give three models and a count
                                // of 3.
                                val list: List<UnitModel>? = result[geoFence.toDomain()]?.toList()?.map { it.first.toPresentation(it.second) }
                                list?.let { units -> view.showList(units) }
                                list?.size?.let { size -> view.showUnitsCount(size) }
                                view.showNoData(false)
                            } else {
                                // Clearing the list and hiding the count stops units from an
                                // earlier load staying on screen.
                                view.showList(emptyList())
                                view.hideUnitsCount()
                                view.showNoData(true)
                            }
                        }
                    }
            )
        }
    }

    override fun openNavigateApp(latitude: Double?, longitude: Double?) {
        ifViewAttached { view ->
            analyticsPostEvent
                    .params(AnalyticsEvent("unit_menu", "type", "OPEN_MAPS_APP"))
                    .execute { }
            // Both coordinates must be non-null, or the !! operators throw NullPointerException
            // after the analytics event is already posted.
            view.showNavigationApps(latitude!!, longitude!!)
        }
    }

    override fun shareLocation(id: LongArray) {
        appNavigator.shareLocation(id)
    }

    override fun navigateToReports(listIds: List<Long?>) {
        analyticsPostEvent
                .params(AnalyticsEvent("unit_menu", "type", "REPORT_FROM_MENU"))
                .execute { }
        appNavigator.showReport(listIds)
    }

    override fun copyCoordinates(coordinates: String) {
        analyticsPostEvent
                .params(AnalyticsEvent("unit_menu", "type", "COPY_COORDINATES"))
                .execute { }
        intentNavigator.copyCoordinates(coordinates)
    }

    override fun goToUnitInfo(id: Long, name: String, unit: UnitModel?) {
        appNavigator.showUnitInfo(id, name, false, unit)
    }

    override fun isReportExecuting(): Boolean {
        return isReportExecuting.isReportExecuting()
    }

    override fun onNewViewInstance(
            address: GeoFenceWithVisibleState,
            units: List<UnitModel>?
    ) {
        // Stored so the list for this geofence is fetched again once the session comes back.
        onSessionRestored = {
            getGeoFencesWithUnits(address)
        }
        ifViewAttached { view ->
            if (units != null && units.isNotEmpty()) {
                view.showList(units)
                view.showUnitsCount(units.size)
            } else {
                // Unlike the empty branch of getGeoFencesWithUnits, this does not clear the list
                // or hide the count.
                view.showNoData(true)
            }
            view.showTitle()
            listenEvents.params(true).execute()
            // The subscription is made only while a view is attached, so each update refetches the
            // whole geofence map.
            subscribe(Event.UNIT_UPDATE) {
                getGeoFencesWithUnits(address)
            }
        }
    }

    override fun onControllerUpdate(isActive: Boolean, address: GeoFenceWithVisibleState) {
        when {
            // While inactive, unit updates are not received.
            !isActive -> unSubscribe(Event.UNIT_UPDATE)
            else -> {
                // Reloading before resubscribing picks up any updates missed while inactive.
                getGeoFencesWithUnits(address)
                subscribe(Event.UNIT_UPDATE) {
                    getGeoFencesWithUnits(address)
                }
            }
        }
    }

    override fun showUnitEditScreen(unit: UnitModel) {
        appNavigator.showUnitEditScreen(unit)
    }
}
