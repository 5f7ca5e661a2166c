/*
 * Presenter for a dashboard screen that lists the units having one UnitStatus. A load fetches a
 * map of units grouped by status. Connection states are used for ONLINE and OFFLINE, and motion
 * types for any other status. showListOrNoData then picks the requested group and pushes it to the
 * view along with a count and an empty-screen flag. A new view state shows cached units, then
 * subscribes to Event.UNIT_UPDATE so that each update reloads the list. onControllerUpdate drops
 * that subscription while inactive, and reloads and resubscribes when active. Menu actions post an
 * analytics event and then hand off to the navigators.
 */
package com.jalberix.wialon.presentation.dashboard.motionstate.units

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent
import com.jalberix.wialon.domain.interactor.ListenEvents
import com.jalberix.wialon.domain.interactor.dashboard.GetDashboardConnectionStates
import com.jalberix.wialon.domain.interactor.dashboard.GetDashboardMotionTypes
import com.jalberix.wialon.domain.interactor.dashboard.UnitStatus
import com.jalberix.wialon.domain.interactor.reports.IsReportExecuting
import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.BaseMvpPresenter
import com.jalberix.wialon.presentation.IntentNavigator
import com.jalberix.wialon.presentation.dashboard.motionstate.units.MotionStateUnitsContract.ContractView
import com.jalberix.wialon.presentation.dashboard.motionstate.units.MotionStateUnitsContract.Presenter
import com.jalberix.wialon.presentation.mapper.toPresentation
import com.jalberix.wialon.presentation.model.UnitModel
import javax.inject.Inject

class MotionStateUnitsPresenter @Inject constructor(
    private val getDashboardMotionTypes: GetDashboardMotionTypes,
    private val getDashboardConnectionStates: GetDashboardConnectionStates,
    private var isReportExecuting: IsReportExecuting,
    private val intentNavigator: IntentNavigator,
    private val listenEvents: ListenEvents,
    private var analyticsPostEvent: AnalyticsPostEvent,
    private val appNavigator: AppNavigator,
    private val subscriber: EventSubscriber
) : BaseMvpPresenter<ContractView>(subscriber), Presenter {

    /**
     * These failure and analytics callbacks are empty lambdas, so a failed load leaves the view as
     * it was and analytics results are discarded.
     */
    private val onTypesFailure: (Failure) -> Unit = {}
    private val onCopyAnalyticsPosted: (Either<Failure, Unit>) -> Unit = {}
    private val onNavigateAnalyticsPosted: (Either<Failure, Unit>) -> Unit = {}
    private val onReportAnalyticsPosted: (Either<Failure, Unit>) -> Unit = {}
    private val onConnectionStatesFailure: (Failure) -> Unit = {}

    /**
     * Each entry pairs a unit with its possibly null state, and toPresentation turns the pair into
     * a UnitModel; for example, three ONLINE entries give three models, a count of 3 and no-data
     * hidden, while a missing key or empty list gives an empty list, count 0 and no-data shown.
     */
    fun showListOrNoData(type: UnitStatus, unitsByType: Map<UnitStatus, List<Map.Entry<AppUnit, UnitState?>>>) {
        ifViewAttached {
            //If current units is null or empty - show empty screen, else - show units list
            if (unitsByType[type] != null && unitsByType[type]?.isNotEmpty() == true) {
                it.showList(unitsByType[type]!!.toList().map { entry ->
                    entry.key.toPresentation(entry.value)
                })
                it.showUnitsCount(unitsByType[type]!!.toList().size)
                it.showNoData(false)
            } else {
                it.showList(emptyList())
                it.showUnitsCount(0)
                it.showNoData(true)
            }
        }
    }

    /**
     * Both use cases deliver a map keyed by UnitStatus, so the same selection in showListOrNoData
     * works for either source.
     */
    fun getTypesWithUnits(type: UnitStatus) {
        if (type == UnitStatus.OFFLINE || type == UnitStatus.ONLINE) {
            getDashboardConnectionStates.execute { either ->
                either.either(onConnectionStatesFailure, {
                    showListOrNoData(type, it)
                })
            }
        } else {
            getDashboardMotionTypes.execute { either ->
                either.either(onTypesFailure, {
                    showListOrNoData(type, it)
                })
            }
        }
    }

    override fun openNavigateApp(latitude: Double?, longitude: Double?) {
        ifViewAttached {
            // The analytics call is fired without waiting for its result; both coordinates must be
            // non-null, since the !! operators throw otherwise.
            analyticsPostEvent.params(AnalyticsEvent("unit_menu", "type", "OPEN_MAPS_APP")).execute(onNavigateAnalyticsPosted)
            it.showNavigationApps(latitude!!, longitude!!)
        }
    }

    override fun shareLocation(id: LongArray) {
        appNavigator.shareLocation(id)
    }

    override fun navigateToReports(listIds: List<Long?>) {
        // The report-menu analytics event is posted before reports open, and its result goes to a
        // no-op callback.
        analyticsPostEvent.params(AnalyticsEvent("unit_menu", "type", "REPORT_FROM_MENU")).execute(onReportAnalyticsPosted)
        appNavigator.showReport(listIds)
    }

    override fun copyCoordinates(coordinates: String) {
        analyticsPostEvent.params(AnalyticsEvent("unit_menu", "type", "COPY_COORDINATES")).execute(onCopyAnalyticsPosted)
        intentNavigator.copyCoordinates(coordinates)
    }

    override fun goToUnitInfo(id: Long, name: String, unit: UnitModel) {
        appNavigator.showUnitInfo(id, name, false, unit)
    }

    override fun isReportExecuting(): Boolean {
        return isReportExecuting.isReportExecuting()
    }

    override fun onNewViewStateInstance(type: UnitStatus, units: List<UnitModel>?) {
        // Stored so that a restored session reloads the same status rather than keeping the cached
        // list.
        onSessionRestored = { getTypesWithUnits(type) }
        ifViewAttached {
            // With cached units, showNoData(false) is not called here, so the no-data flag keeps
            // whatever value the view already has.
            if (!units.isNullOrEmpty()) {
                it.showList(units)
                it.showUnitsCount(units.size)
            } else {
                it.showNoData(true)
            }
            it.showTitle()
            // Event listening is enabled before subscribing, so UNIT_UPDATE events can reach the
            // reload callback.
            listenEvents.params(true).execute()
            subscribe(Event.UNIT_UPDATE) {
                getTypesWithUnits(type)
            }
        }
    }

    override fun onControllerUpdate(
        isActive: Boolean,
        type: UnitStatus
    ) {
        // While inactive, no reloads run; on reactivation the list loads at once before
        // resubscribing, so it shows current data without waiting for the next update event.
        if (!isActive) {
            unSubscribe(Event.UNIT_UPDATE)
        } else {
            getTypesWithUnits(type)
            subscribe(Event.UNIT_UPDATE) {
                getTypesWithUnits(type)
            }
        }
    }

    override fun showUnitEditScreen(unit: UnitModel) {
        appNavigator.showUnitEditScreen(unit)
    }
}
