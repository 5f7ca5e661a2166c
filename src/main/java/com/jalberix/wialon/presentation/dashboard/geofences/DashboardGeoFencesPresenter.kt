/*
 * Loads geofences with the units they contain, orders them by unit count and pushes them to the
 * geofences screen, then keeps them fresh. Items passed in at view-state creation are shown first.
 * After that, getZones fetches through GetDashboardGeoFences whenever a UNIT_UPDATE event arrives,
 * the controller becomes active, or the session is restored. Clicks post an analytics event and
 * navigate to the units of the chosen geofence.
 */
package com.jalberix.wialon.presentation.dashboard.geofences

import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent
import com.jalberix.wialon.domain.interactor.ListenEvents
import com.jalberix.wialon.domain.interactor.dashboard.GetDashboardGeoFences
import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.BaseMvpPresenter
import com.jalberix.wialon.presentation.mapper.toPresentation
import com.jalberix.wialon.presentation.model.GeoFenceWithVisibleState
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.model.toPresentation

import javax.inject.Inject

class DashboardGeoFencesPresenter @Inject constructor(
    private val getDashboardGeoFences: GetDashboardGeoFences,
    private val appNavigator: AppNavigator,
    private val subscriber: EventSubscriber,
    private var analyticsPostEvent: AnalyticsPostEvent,
    private val listenEvents: ListenEvents
) : BaseMvpPresenter<DashboardGeoFencesContract.ContractView>(subscriber), DashboardGeoFencesContract.Presenter {


    override fun detachView() {
        super.detachView()

    }

    override fun onItemClicked(item: Pair<GeoFenceWithVisibleState, List<UnitModel>>) {
        // The analytics result is ignored, and navigation proceeds at once.
        analyticsPostEvent.params(
            AnalyticsEvent(
                "Dashboard_Status",
                "status",
                "geofence"
            )
        ).execute { }
        appNavigator.goToDashboardGeoFenceUnits(item.first, item.second)
    }

    override fun onNewViewStateCreated(
        items: List<Pair<GeoFenceWithVisibleState, List<UnitModel>>>?
    ) {
        // Registers getZones to run on session restore, replacing any callback assigned earlier.
        onSessionRestored = {
            getZones()
        }
        ifViewAttached {
            // sortedBy is stable and reversed flips it, so sizes [1, 3, 2] become [3, 2, 1]. Two
            // zones tied on count come out in the reverse of their input order.
            if (!items.isNullOrEmpty()) {
                // Zones holding the most units come first
                it.onZonesLoaded(items.toList().map { Pair(it.first, it.second) }.sortedBy { it.second.size }.reversed())
                it.showNoData(false)
            } else {
                it.showNoData(true)
            }
            // Subscribes only while a view is attached; with no view, nothing is shown and no
            // listener is set up.
            subscribeToUpdate()
        }
    }

    private fun getZones() {
        // Failures go to the empty left branch, so the screen keeps whatever it last showed.
        getDashboardGeoFences.execute {
            it.either({ }) {
                ifViewAttached { view ->
                    if (it.isEmpty()) {
                        view.showNoData(true)
                    } else {
                        view.onZonesLoaded(
                            it.toList().map {
                                // Maps each domain geofence, and each unit with the second value
                                // of its pair as the extra argument, into presentation models
                                // before the same descending sort.
                                Pair(
                                    it.first.toPresentation(),
                                    it.second.map { it.first.toPresentation(it.second) }
                                )
                            }
                            .sortedBy { it.second.size }.reversed()
                        )
                        view.showNoData(false)
                    }
                }
            }
        }
    }

    override fun onControllerUpdate(isActive: Boolean) {
        // Going inactive stops the refreshes. Going active refetches at once and resubscribes,
        // because updates were not handled while unsubscribed.
        if (!isActive) {
            unSubscribe(Event.UNIT_UPDATE)
        } else {
            getZones()
            subscribe(Event.UNIT_UPDATE) { getZones() }
        }
    }

    private fun subscribeToUpdate() {
        // Starts event listening through ListenEvents with true before subscribing getZones to
        // UNIT_UPDATE.
        listenEvents.params(true).execute()
        subscribe(Event.UNIT_UPDATE) { getZones() }
    }

    override fun attachView(view: DashboardGeoFencesContract.ContractView) {
        super.attachView(view)

    }
}
