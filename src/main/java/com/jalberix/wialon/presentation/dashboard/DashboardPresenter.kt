/*
 * Drives the dashboard screen: it loads geofences with their units, and units grouped by motion
 * type and by connection state, then pushes them to the attached view. Taps post an analytics
 * event and then navigate. Loading starts when a new view state is created, which also subscribes
 * to unit-update events so that each update reloads both lists. onControllerUpdate drops that
 * subscription while inactive, and reloads and resubscribes when active again.
 */
package com.jalberix.wialon.presentation.dashboard

import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent
import com.jalberix.wialon.domain.interactor.AnalyticsTrackScreen
import com.jalberix.wialon.domain.interactor.dashboard.GetDashboardConnectionStates
import com.jalberix.wialon.domain.interactor.dashboard.GetDashboardGeoFences
import com.jalberix.wialon.domain.interactor.dashboard.GetDashboardMotionTypes
import com.jalberix.wialon.domain.interactor.dashboard.UnitStatus
import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.BaseMvpPresenter
import com.jalberix.wialon.presentation.mapper.toPresentation
import com.jalberix.wialon.presentation.model.GeoFenceWithVisibleState
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.model.toPresentation
import javax.inject.Inject

class DashboardPresenter @Inject constructor(
    private val getDashboardGeoFences: GetDashboardGeoFences,
    private val getDashboardConnectionStates: GetDashboardConnectionStates,
    val getDashboardMotionTypes: GetDashboardMotionTypes,
    private val appNavigator: AppNavigator,
    private var analyticsPostEvent: AnalyticsPostEvent,
    private val subscriber: EventSubscriber,
    private var analyticsTrackScreen: AnalyticsTrackScreen
) :
    BaseMvpPresenter<DashboardContract.ContractView>(subscriber),
    DashboardContract.Presenter {
    override fun postAnalyticsEvent(s: String) {
        super.postAnalyticsEvent(s)
    }

    override fun attachView(view: DashboardContract.ContractView) {
        super.attachView(view)

    }

    override fun trackScreen() {
        analyticsTrackScreen.params("path_statuses").execute { }
    }

    override fun onGeoFenceSeeAllClicked(items: List<Pair<GeoFenceWithVisibleState, List<UnitModel>>>) {
        // The analytics event runs with an empty callback before navigation, so navigation does
        // not wait on it.
        analyticsPostEvent.params(AnalyticsEvent("Dashboard_Status", "status", "geofences_all"))
            .execute { }
        appNavigator.goToDashboardGeoFences(items)
    }

    override fun onGeoFenceClicked(item: Pair<GeoFenceWithVisibleState, List<UnitModel>>) {
        analyticsPostEvent.params(AnalyticsEvent("Dashboard_Status", "status", "geofence"))
            .execute { }
        appNavigator.goToDashboardGeoFenceUnits(item.first, item.second)
    }

    /**
     * Maps the tapped status to an analytics label. A null status, or any status not listed, falls
     * to the else branch and sends a single space as the label. The possibly null status is still
     * passed on to navigation.
     */
    override fun onStateItemClicked(item: Pair<UnitStatus?, List<UnitModel>>) {
        val label = when (item.first) {
            UnitStatus.ONLINE -> "online"
            UnitStatus.OFFLINE -> "offline"
            UnitStatus.MOVING -> "moving"
            UnitStatus.STATIONARY -> "stationary"
            UnitStatus.STATIONARY_IGNITION_ON -> "stationary_ign"
            UnitStatus.DATA_DETERMINED_BY_LBS -> "lbs_data"
            UnitStatus.NO_CURRENT_DATA -> "no_actual_state"
            UnitStatus.NO_MESSAGES -> "no_data"
            else -> " "
        }
        analyticsPostEvent.params(AnalyticsEvent("Dashboard_Status", "status", label))
            .execute { }
        appNavigator.goToDashboardMotionStateUnits(item.first, item.second)
    }

    override fun onNewViewStateCreated() {
        // Nothing happens if no view is attached. Otherwise the loader is shown and both loads
        // start before update events are subscribed.
        ifViewAttached {
            it.toggleLoader(true)
            getZones()
            getTypesWithUnits()
            subscribeToUpdate()
        }
    }

    private fun getZones() {
        // Built fresh on each call, so a reload never stacks onto units from an earlier load.
        val list = mutableListOf<Pair<GeoFenceDomainEntity, List<UnitModel>>>()

        getDashboardGeoFences.execute {
            // The empty left branch drops a failure result, so the view receives nothing for it.
            it.either({ }) { zonesWithUnits ->
                ifViewAttached { view ->
                    if (zonesWithUnits.isEmpty()) {
                        view.showZonesWithUnits(emptyList())
                    } else {
                        zonesWithUnits.entries.forEach { entry ->
                            list.add(
                                entry.key to entry.value.map { (unit, unitState) ->
                                    unit.toPresentation(unitState)
                                }
                            )
                        }

                        // Geofences with the most units come first
                        view.showZonesWithUnits(list.toList().map {
                            it.first.toPresentation() to it.second
                        }.sortedBy {
                            // sortedBy is ascending and stable, then reversed. Counts 2, 5, 5
                            // become 5, 5, 2, and ties end up in the reverse of the map's order.
                            it.second.size
                        }.reversed())
                    }

                    // Runs for both the empty and the non-empty result.
                    view.hideZonesShimmer()
                }
            }
        }
    }

    private fun getTypesWithUnits() {
        // Both loaders below append to this one list, so whichever result arrives second is shown
        // together with the first. The first result shows only its own statuses.
        val list = mutableListOf<Pair<UnitStatus, List<UnitModel>>>()

        getDashboardMotionTypes.execute(
            {
                it.either({ }, TypesWithUnitsHandler(this, list))
            }
        )
        getDashboardConnectionStates.execute(
            {
                it.either({ }, TypesWithUnitsHandler(this, list))
            }
        )
    }

    private fun subscribeToUpdate() {
        subscribe(Event.UNIT_UPDATE) {
            getTypesWithUnits()
            getZones()
        }
    }

    override fun onControllerUpdate(isActive: Boolean) {
        // While inactive, unit updates no longer trigger reloads. Becoming active reloads both
        // lists at once and subscribes again.
        if (!isActive) unSubscribe(Event.UNIT_UPDATE)
        else {
            getTypesWithUnits()
            getZones()
            subscribeToUpdate()
        }
    }

    override fun detachView() {
        super.detachView()
    }
}
