/*
 * Drives the groups screen: loadGroupsItems refreshes the session items, then subscribeToUpdate
 * starts event listening and subscribes to unit updates once, and each update or later reload
 * fetches the units grouped with their states. updateGroups turns that map into sorted GroupModel
 * lists on the IO dispatcher and hands them to the view on the main thread. The subscription id in
 * subscriberUnitUpdateId is the shared state: stopUpdate and detachView clear it, so the next load
 * subscribes again. The remaining overrides forward menu actions to the navigators, some after
 * posting an analytics event.
 */
package com.jalberix.wialon.presentation.main.groups

import com.jalberix.wialon.di.ActivityContext
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Group
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent
import com.jalberix.wialon.domain.interactor.GetGroupedUnitsWithState
import com.jalberix.wialon.domain.interactor.ListenEvents
import com.jalberix.wialon.domain.interactor.monitoring.UpdateSessionItems
import com.jalberix.wialon.domain.interactor.reports.IsReportExecuting
import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.BaseMvpPresenter
import com.jalberix.wialon.presentation.IntentNavigator
import com.jalberix.wialon.presentation.mapper.groupNaturalOrderSort
import com.jalberix.wialon.presentation.mapper.toPresentation
import com.jalberix.wialon.presentation.mapper.unitNaturalOrderSort
import com.jalberix.wialon.presentation.model.GroupModel
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.e

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

@ActivityContext
class GroupsPresenter @Inject constructor(
    private val getGroupedUnitsWithState: GetGroupedUnitsWithState,
    private val updateSessionItems: UpdateSessionItems,
    private val subscriber: EventSubscriber,
    private val listenEvents: ListenEvents,
    private val appNavigator: AppNavigator,
    private var analyticsPostEvent: AnalyticsPostEvent,
    private val intentNavigator: IntentNavigator,
    private val isReportExecuting: IsReportExecuting
) : BaseMvpPresenter<GroupsContract.ContractView>(subscriber),
    GroupsContract.Presenter {

    /**
     * An empty string means no active UNIT_UPDATE subscription; subscribeToUpdate checks this to
     * decide whether to subscribe or only reload.
     */
    private var subscriberUnitUpdateId = ""

    override fun isReportExecuting(): Boolean = isReportExecuting.isReportExecuting()

    override fun openNavigateApp(latitude: Double?, longitude: Double?) {
        ifViewAttached {
            // The analytics event is posted only while a view is attached, together with showing
            // the apps.
            analyticsPostEvent.params(AnalyticsEvent("unit_menu", "type", "OPEN_MAPS_APP")).execute { }
            // Both coordinates must be non-null here, since the !! operators throw before anything
            // is shown.
            it.showNavigationApps(latitude!!, longitude!!)
        }
    }

    override fun copyCoordinates(coordinates: String) {
        analyticsPostEvent.params(AnalyticsEvent("unit_menu", "type", "COPY_COORDINATES")).execute { }
        intentNavigator.copyCoordinates(coordinates)
    }

    override fun shareLocation(unitsIds: LongArray) {
        appNavigator.shareLocation(unitsIds)
    }

    /**
     * Resetting the id lets the next loadGroupsItems start listenEvents and subscribe again
     * instead of only reloading.
     */
    override fun stopUpdate() {
        subscriber.unsubscribe(subscriberUnitUpdateId)
        subscriberUnitUpdateId = ""
    }

    override fun detachView() {
        // The id is cleared here, so a later subscribeToUpdate subscribes again.
        subscriber.unsubscribe(subscriberUnitUpdateId)
        subscriberUnitUpdateId = ""
        super.detachView()
    }

    override fun loadGroupsItems(showProgress: Boolean) {
        // Keeps a repeat of this same call, with the same showProgress flag, so a restored session
        // reloads the groups.
        onSessionRestored = { loadGroupsItems(showProgress) }

        if (showProgress) ifViewAttached { view -> view.showProgressBar(true) }

        // On failure only the progress bar is hidden; on success the flow continues to
        // subscribeToUpdate.
        updateSessionItems.params(false).execute {
            it.either({
                e("Update Data Flags Failure")
                ifViewAttached { v -> v.showProgressBar(false) }
            }, { subscribeToUpdate() })
        }
    }

    // Subscribes to unit updates on the first call; afterwards only reloads the groups
    private fun subscribeToUpdate() {
        if (subscriberUnitUpdateId.isEmpty()) {
            // Event listening is started only together with a new subscription, not on plain
            // reloads.
            listenEvents.params(true).execute()
            // Every UNIT_UPDATE event refetches all grouped units; the returned id is kept so the
            // subscription can be removed later.
            subscriberUnitUpdateId = subscriber.subscribe(Event.UNIT_UPDATE) { getGroupedUnits() }
        } else {
            getGroupedUnits()
        }
    }

    override fun navigateToReports(unitId: Long?, groupId: Long?) {
        // The category depends only on unitId: unitId 5 with groupId 7 gives "unit_menu", while a
        // null unitId gives "group_menu".
        analyticsPostEvent
            .params(
                AnalyticsEvent(if (unitId != null) "unit_menu" else "group_menu", "type", "REPORT_FROM_MENU")
            )
            .execute { }
        // Both ids are passed in this order, and either may be null.
        appNavigator.showReport(listOf(unitId, groupId))
    }

    private fun getGroupedUnits() {
        getGroupedUnitsWithState.execute {
            it.either({
                ifViewAttached { v -> v.showProgressBar(false) }
            }, ::updateGroups)
        }
    }

    private fun updateGroups(units: Map<Group, Map<AppUnit, UnitState?>>) {
        // The models are built on the IO dispatcher, then the view is touched on Main; attachment
        // is checked after await because the view may detach meanwhile.
        GlobalScope.launch(Dispatchers.Main) {
            val groups = GlobalScope.async(Dispatchers.IO) {
                groupItems(units)
            }.await()
            ifViewAttached { v -> v.showProgressBar(false) }
            ifViewAttached { v -> v.onGroupsLoaded(groups) }
        }
    }

    /**
     * Each group with its units; groups and units are in natural name order.
     */
    private fun groupItems(units: Map<Group, Map<AppUnit, UnitState?>>): MutableList<GroupModel> =
        units.map { (group, groupUnits) ->
            group.toPresentation().copy(child = groupUnits.map { (unit, state) -> unit.toPresentation(state) }.unitNaturalOrderSort())
        }.groupNaturalOrderSort().toMutableList()

    override fun showUnitEditScreen(unit: UnitModel) {
        appNavigator.showUnitEditScreen(unit)
    }

}
