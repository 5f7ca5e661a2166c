/*
 * Drives a unit's detail screen. Each method runs a domain interactor and, on success, passes the
 * mapped result to the view through ifViewAttached, so results that arrive while no view is
 * attached are dropped. The unit list is refreshed by receiveUnitsUpdateNotification, which loads
 * once at once and then again on every UNIT_UPDATE event until disableUnitsUpdateNotification or
 * destroy unsubscribes. Menu actions post an analytics event before handing off to the app or
 * intent navigator. Most interactor failures are ignored; a failed tab lookup falls back to tab 0
 * with open state 1.
 */
package com.jalberix.wialon.presentation.main.units

import android.annotation.SuppressLint
import android.os.Handler
import com.jalberix.wialon.di.ActivityContext
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent
import com.jalberix.wialon.domain.interactor.AnalyticsTrackScreen
import com.jalberix.wialon.domain.interactor.GetAllUnitsWithState
import com.jalberix.wialon.domain.interactor.GetUnitInfoTab
import com.jalberix.wialon.domain.interactor.GetUnitTrack
import com.jalberix.wialon.domain.interactor.GetUnitWithState
import com.jalberix.wialon.domain.interactor.SetUnitInfoTab
import com.jalberix.wialon.domain.interactor.reports.IsReportExecuting
import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.BaseMvpPresenter
import com.jalberix.wialon.presentation.IntentNavigator
import com.jalberix.wialon.presentation.mapper.toPresentation
import com.jalberix.wialon.presentation.model.UnitModel
import javax.inject.Inject

@ActivityContext
class UnitPresenter @Inject constructor(private var getAllUnits: GetAllUnitsWithState,
                                        subscriber: EventSubscriber,
                                        private var getUnitTrack: GetUnitTrack,
                                        private var getUnit: GetUnitWithState,
                                        private var intentNavigator: IntentNavigator,
                                        private var analyticsPostEvent: AnalyticsPostEvent,
                                        private val getUnitInfoTab: GetUnitInfoTab,
                                        private val setUnitInfoTab: SetUnitInfoTab,
                                        private var appNavigator: AppNavigator,
                                        private val isReportExecuting: IsReportExecuting,
                                        private val analyticsTrackScreen: AnalyticsTrackScreen) :
        BaseMvpPresenter<UnitContract.ContractView>(subscriber),
        UnitContract.Presenter {
    override fun trackScreen() {
        analyticsTrackScreen.params("path_unit_details")
                .execute { }
    }

    /**
     * Stores the pair as (tab, openState), the order getUnitInfoTab destructures it in when
     * reading it back.
     */
    override fun setUnitInfoTab(tab: Int, openState: Int) {
        setUnitInfoTab.params(Pair(tab, openState)).execute()
    }

    override fun getUnitInfoTab() {
        // If the stored tab can't be read, the view gets selectTab(0, 1) as a default, so a tab is
        // always selected once the call completes.
        getUnitInfoTab.execute({ it.either({ ifViewAttached { contractView: UnitContract.ContractView -> contractView.selectTab(0, 1) } }, { (tab, openState) ->
            ifViewAttached { contractView: UnitContract.ContractView -> contractView.selectTab(tab, openState) }
        }) })
    }

    /**
     * Loads one unit with its state, and the mapper combines the two into a single model for the
     * view.
     */
    override fun getUnit(unitId: Long) {
        getUnit.params(unitId)
                .execute({ it.either({ }, { (unit, state) ->
                    ifViewAttached { view -> view.onUpdateUnit(unit.toPresentation(state)) }
                }) })
    }

    /**
     * The first updateUnit call runs at once, so the view doesn't wait for an event to get data.
     * The subscription then reruns it with the same id on each UNIT_UPDATE.
     */
    override fun receiveUnitsUpdateNotification(id: Long) {
        updateUnit(id)

        subscribe(Event.UNIT_UPDATE) {
            updateUnit(id)
        }
    }

    override fun disableUnitsUpdateNotification() {
        unSubscribe(Event.UNIT_UPDATE)
    }

    /**
     * Loads every unit with its state and gives the view the whole list, with each (unit, state)
     * pair mapped through toPresentation.
     */
    override fun updateUnit(id: Long) {
        getAllUnits.execute({
            it.either({ }, { units ->
                val time = Handler()
                time.postDelayed({
                    ifViewAttached({
                        it.onUnitsLoaded(units.map { (unit, state) -> unit.toPresentation(state) })
                    })
                }, 300)
            })
        })
    }

    override fun postAnalyticsEvent(action: String) {
        super.postAnalyticsEvent(action)
    }


    @SuppressLint("CheckResult")
    override fun mapCrashEvent(message: String?) {
        // Caps the message at 99 characters, so a 150-character message is cut to its first 99. A
        // null message is sent as the text "null".
        val truncateMessage = message?.take(99) ?: "null"
        analyticsPostEvent.params(AnalyticsEvent("map_crash", "map_crash", truncateMessage))
                .execute { }
    }

    override fun checkReportAndShowMenu() {
        ifViewAttached {
            // The report flag is read again each time the menu is shown, so it reflects the state
            // at that moment.
            it.showMenu(isReportExecuting.isReportExecuting())
        }
    }

    override fun openNavigateApp(latitude: Double?, longitude: Double?) {
        ifViewAttached {
            // Unlike the other menu actions, this analytics event is posted only while a view is
            // attached.
            analyticsPostEvent.params(AnalyticsEvent("unit_menu", "type", "OPEN_MAPS_APP"))
                    .execute { }
            it.showNavigationApps(latitude!!, longitude!!)
        }
    }

    override fun navigateToReports(itemIds: List<Long?>) {
        analyticsPostEvent.params(AnalyticsEvent("unit_menu", "type", "REPORT_FROM_MENU"))
                .execute { }
        appNavigator.showReport(itemIds)
    }

    override fun shareLocation(unitsIds: LongArray) {
        appNavigator.shareLocation(unitsIds)
    }

    @SuppressLint("CheckResult")
    override fun copyCoordinates(coordinates: String) {
        analyticsPostEvent.params(AnalyticsEvent("unit_menu", "type", "COPY_COORDINATES"))
                .execute { }
        intentNavigator.copyCoordinates(coordinates)
    }

    override fun destroy() {
        super.destroy()
        // Also drops the UNIT_UPDATE subscription made by receiveUnitsUpdateNotification.
        unSubscribe(Event.UNIT_UPDATE)
    }

    override fun getUnitTrack(unitId: Long, timeFrom: Long, timeTo: Long) {
        getUnitTrack.params(unitId, timeFrom, timeTo).execute({ it.either({
                ifViewAttached { }
            }, { positions ->
                ifViewAttached({
                    // Positions go to the view as returned, with no presentation mapping.
                    it.trackLoaded(positions)
                })
        })})
    }

    override fun showUnitEditScreen(unit: UnitModel) {
        appNavigator.showUnitEditScreen(unit)
    }
}
