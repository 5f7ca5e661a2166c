/*
 * Loads the monitored units list for the view and keeps it refreshed. loadUnits first updates the
 * session items; on success it hides the progress bar and calls subscribeToUpdate. That starts
 * event listening and subscribes to UNIT_UPDATE, and each update runs getUnits, which maps the
 * result to models, sorts them and hands them to the view. subscriberUnitUpdateId is the shared
 * state that records whether that subscription exists, and stopUpdate and detachView reset it.
 * Attaching a view checks for new units and subscribes to UNIT_CREATED, so each created unit
 * triggers the check again. Menu actions post an analytics event and then navigate.
 */
package com.jalberix.wialon.presentation.main.units

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.AddNewUnits
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent
import com.jalberix.wialon.domain.interactor.ClearNewUnits
import com.jalberix.wialon.domain.interactor.GetUnitsWithStates
import com.jalberix.wialon.domain.interactor.IsNewUnitsAvailable
import com.jalberix.wialon.domain.interactor.ListenEvents
import com.jalberix.wialon.domain.interactor.monitoring.UpdateSessionItems
import com.jalberix.wialon.domain.interactor.reports.IsReportExecuting
import com.jalberix.wialon.domain.repository.ItemRepository
import com.jalberix.wialon.e
import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.BaseMvpPresenter
import com.jalberix.wialon.presentation.IntentNavigator
import com.jalberix.wialon.presentation.mapper.toPresentation
import com.jalberix.wialon.presentation.mapper.unitNaturalOrderSort
import com.jalberix.wialon.presentation.model.UnitModel
import javax.inject.Inject

class UnitsListPresenter @Inject constructor(
    private var getUnits: GetUnitsWithStates,
    private var updateMonitoringUnits: UpdateSessionItems,
    private val subscriber: EventSubscriber,
    private val itemRepository: ItemRepository,
    private val appNavigator: AppNavigator,
    private val intentNavigator: IntentNavigator,
    private val listenEvents: ListenEvents,
    private var analyticsPostEvent: AnalyticsPostEvent,
    private var isReportExecuting: IsReportExecuting,
    private var isNewUnitsAvailable: IsNewUnitsAvailable,
    private var addNewUnits: AddNewUnits,
    private var clearNewUnits: ClearNewUnits
) : BaseMvpPresenter<UnitsListContract.ContractView>(subscriber),
    UnitsListContract.Presenter {

    override fun isReportExecuting(): Boolean {
        return isReportExecuting.isReportExecuting()
    }

    override fun shareLocation(id: LongArray) {
        appNavigator.shareLocation(id)
    }

    private val addNewUnitsResult: (Either<Failure, Unit?>) -> Unit = {

    }

    private val clearNewUnitsResult: (Either<Failure, Unit?>) -> Unit = {

    }

    /**
     * Hides the progress bar, then listens for unit updates (the first poll delivers the list) or,
     * when already listening, fetches units; getUnits hides it again once the list arrives.
     */
    private val loadUnitsSuccess: (Unit) -> Unit =
        {
            ifViewAttached { view ->
                view.showProgressBar(false)
            }
            subscribeToUpdate()
        }

    private val copyCoordinatesResult: (Either<Failure, Unit?>) -> Unit = {

    }

    private val navigateToReportsResult: (Either<Failure, Unit?>) -> Unit = {

    }

    private val openNavigateAppResult: (Either<Failure, Unit?>) -> Unit = {
    }

    private val checkNewUnitsFailure: (Failure) -> Unit = {

    }

    /**
     * An empty string means there is no UNIT_UPDATE subscription. Otherwise it holds the id
     * returned by subscriber.subscribe, which stopUpdate and detachView need in order to
     * unsubscribe.
     */
    private var subscriberUnitUpdateId: String = ""

    override fun attachView(view: UnitsListContract.ContractView) {
        super.attachView(view)
        checkNewUnits()
    }

    private fun checkNewUnits() {
        // Failures go to checkNewUnitsFailure, which does nothing with them. The view is told only
        // when the result is true; false leaves it untouched.
        this.isNewUnitsAvailable.execute {
            it.either(checkNewUnitsFailure) { available ->
                if (available) {
                    ifViewAttached { view ->
                        view.newUnitsAvailable()
                    }
                }
            }
        }
        subscribeToCreate()
    }

    override fun addNewUnits() {
        this.addNewUnits.execute(addNewUnitsResult)
    }

    override fun clearNewUnits() {
        this.clearNewUnits.execute(clearNewUnitsResult)
    }

    override fun copyCoordinates(coordinates: String) {
        // The analytics post and its ignored result do not gate the copy, so the coordinates are
        // copied whatever the post returns.
        analyticsPostEvent.params(AnalyticsEvent("unit_menu", "type", "COPY_COORDINATES"))
            .execute(copyCoordinatesResult)
        intentNavigator.copyCoordinates(coordinates)
    }

    override fun openNavigateApp(latitude: Double?, longitude: Double?) {
        ifViewAttached { view ->
            analyticsPostEvent.params(
                AnalyticsEvent("unit_menu", "type", "OPEN_MAPS_APP")
            )
                .execute(openNavigateAppResult)
            view.showNavigationApps(latitude!!, longitude!!)
        }
    }

    override fun loadUnits(showProgress: Boolean) {
        // Registers loadUnits(true) as the onSessionRestored handler, so whenever the base
        // presenter invokes it the list reloads with the progress bar shown.
        onSessionRestored = { loadUnits(true) }
        if (showProgress) {
            ifViewAttached { it.showProgressBar(true) }
        }
        // The true argument is passed to the session update before any fetch. A failure logs and
        // hides the progress bar, so the view never stays in loading.
        updateMonitoringUnits.params(true).execute {
            it.either(
                { e("Update Data Flags Failure") ;ifViewAttached { it.showProgressBar(false) } },
                loadUnitsSuccess
            )
        }
    }

    /**
     * Resets the id after unsubscribing, so the next subscribeToUpdate runs listenEvents again and
     * re-subscribes instead of only fetching.
     */
    override fun stopUpdate() {
        subscriber.let {
            it.unsubscribe(this.subscriberUnitUpdateId)
            this.subscriberUnitUpdateId = ""
        }
    }

    private fun getUnits() {
        // The result is a map from each unit to its state. Each entry becomes a UnitModel through
        // toPresentation(state), and the list is ordered by unitNaturalOrderSort before
        // onUnitsLoaded. The progress bar is hidden only after the list is delivered.
        getUnits.execute {
            it.either(
                { e("Load units Failure");ifViewAttached { it.showProgressBar(false) } },
                { units ->
                    ifViewAttached { view ->
                        view.onUnitsLoaded(units.map { entry -> entry.key.toPresentation(entry.value) }
                            .unitNaturalOrderSort())
                        view.showProgressBar(false)
                    }
                })
        }
    }

    private fun subscribeToCreate() {
        // Every created unit runs checkNewUnits again, so the view can be told that new units are
        // available.
        subscribe(Event.UNIT_CREATED) {
            checkNewUnits()
        }
    }

    // Starts listening for unit updates once; later calls just reload the units
    fun subscribeToUpdate() {
        if (subscriberUnitUpdateId.isEmpty()) {
            // Event listening is started before the UNIT_UPDATE subscription, and each update
            // event then refetches the whole list through getUnits.
            this.listenEvents.params(true).execute()
            this.subscriberUnitUpdateId = subscriber.subscribe(Event.UNIT_UPDATE) { getUnits() }
        } else {
            getUnits()
        }
    }

    override fun goToUnitInfo(id: Long, name: String, unit: UnitModel?) {
        appNavigator.showUnitInfo(id, name, false, unit)
    }

    override fun navigateToReports(listIds: List<Long?>) {
        analyticsPostEvent
            .params(AnalyticsEvent("unit_menu", "type", "REPORT_FROM_MENU"))
            .execute(navigateToReportsResult)
        appNavigator.showReport(listIds)
    }

    /**
     * Drops the update subscription and clears the id, so a later subscribeToUpdate subscribes
     * again.
     */
    override fun detachView() {
        super.detachView()
        subscriber.unsubscribe(subscriberUnitUpdateId)
        subscriberUnitUpdateId = ""
    }

    override fun showUnitEditScreen(unit: UnitModel) {
        appNavigator.showUnitEditScreen(unit)
    }
}
