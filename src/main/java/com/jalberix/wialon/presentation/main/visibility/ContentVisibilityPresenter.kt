/*
 * Presenter for a screen that lists units or groups with checkboxes controlling which are shown in
 * monitoring. Every public method is driven by a flag that picks the unit or the group
 * interactors, and each calls the chosen interactor's execute with a callback. Each callback
 * unpacks an either-style result: the failure branch always reports onMonitoringModeNotFound to
 * the view, and the success branch forwards data or closes the screen. View calls go through
 * ifViewAttached, so results that arrive after the view detaches are dropped.
 */
package com.jalberix.wialon.presentation.main.visibility

import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent
import com.jalberix.wialon.domain.interactor.SearchGroups
import com.jalberix.wialon.domain.interactor.SearchUnits
import com.jalberix.wialon.domain.interactor.UpdateMonitoringGroups
import com.jalberix.wialon.domain.interactor.UpdateMonitoringUnits
import com.jalberix.wialon.domain.interactor.monitoring.GetMonitoringGroupIds
import com.jalberix.wialon.domain.interactor.monitoring.GetMonitoringUnitIds
import com.jalberix.wialon.domain.interactor.monitoring.IsHostingMonitoringMode
import com.jalberix.wialon.e
import com.jalberix.wialon.presentation.main.visibility.ContentVisibilityContract.ContractView
import com.jalberix.wialon.presentation.main.visibility.ContentVisibilityContract.Presenter
import com.jalberix.wialon.presentation.mapper.convertToContentVisibilityItems
import com.jalberix.wialon.presentation.mapper.convertToGroups
import com.jalberix.wialon.presentation.mapper.convertToUnitIds
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import javax.inject.Inject

/**
 * All collaborators are injected. Interactors that need input are configured with params(...)
 * right before execute, so their inputs are set on each call.
 */
class ContentVisibilityPresenter @Inject constructor(
        private val searchUnits: SearchUnits,
        private val searchGroups: SearchGroups,
        private val isHostingMonitoringMode: IsHostingMonitoringMode,
        private val getMonitoringUnitIds: GetMonitoringUnitIds,
        private val getMonitoringGroupIds: GetMonitoringGroupIds,
        private val updateMonitoringUnits: UpdateMonitoringUnits,
        private val updateMonitoringGroups: UpdateMonitoringGroups,
        private val analyticsPostEvent: AnalyticsPostEvent
) : MvpBasePresenter<ContractView>(), Presenter {

    override fun updateMonitoringItems(states: Map<ContentVisibilityItem, Boolean>, isUnits: Boolean, isHosting: Boolean) {
        // This is fire-and-forget: the empty callback ignores the result, and the event is posted
        // before the update regardless of its outcome.
        analyticsPostEvent.params(AnalyticsEvent("path_unitlist_changed")).execute {}
        ifViewAttached { it.showProgressBar(true) }
        // The states map pairs each item with its checked flag. It is converted to unit ids or to
        // groups, depending on which list is open.
        if (isUnits) {
            updateMonitoringUnits(states, isHosting)
        } else {
            updateMonitoringGroups(states, isHosting)
        }
    }

    private fun updateMonitoringUnits(states: Map<ContentVisibilityItem, Boolean>, isHosting: Boolean) {
        // Here the success branch closes the screen via onBackPressed instead of hiding the
        // progress bar that updateMonitoringItems showed.
        updateMonitoringUnits.params(states.convertToUnitIds(), isHosting).execute { result ->
            result.either(
                    { ifViewAttached { view -> view.onMonitoringModeNotFound() } },
                    { ifViewAttached { view -> view.onBackPressed() } }
            )
        }
    }

    private fun updateMonitoringGroups(states: Map<ContentVisibilityItem, Boolean>, isHosting: Boolean) {
        updateMonitoringGroups.params(states.convertToGroups(), isHosting).execute { result ->
            result.either(
                    { ifViewAttached { view -> view.onMonitoringModeNotFound() } },
                    { ifViewAttached { view -> view.onBackPressed() } }
            )
        }
    }

    /**
     * The progress bar is shown before the search starts and is hidden only in the success
     * branches of loadAllUnits and loadAllGroups.
     */
    override fun loadAllItems(isUnits: Boolean) {
        ifViewAttached { it.showProgressBar(true) }
        if (isUnits) {
            loadAllUnits()
        } else {
            loadAllGroups()
        }
    }

    /**
     * A nullable isHosting is passed through unchanged to the interactor params, and the loaded
     * ids go to onMonitoringIdsLoaded.
     */
    override fun getCheckedItemsIds(isUnits: Boolean, isHosting: Boolean?) {
        if (isUnits) {
            getMonitoringUnitIds(isHosting)
        } else {
            getMonitoringGroupIds(isHosting)
        }
    }

    override fun getMonitoringMode() {
        // This interactor takes no params. Its success value is handed as-is to
        // onMonitoringModeLoaded, and a failure is reported the same way as a missing mode.
        isHostingMonitoringMode.execute { result ->
            result.either(
                    { ifViewAttached { view -> view.onMonitoringModeNotFound() } },
                    { res -> ifViewAttached { it.onMonitoringModeLoaded(res) } }
            )
        }
    }

    private fun getMonitoringUnitIds(isHosting: Boolean?) {
        getMonitoringUnitIds.params(isHosting).execute { result ->
            result.either(
                    { ifViewAttached { view -> view.onMonitoringModeNotFound() } },
                    { res -> ifViewAttached { it.onMonitoringIdsLoaded(res) } }
            )
        }
    }

    private fun getMonitoringGroupIds(isHosting: Boolean?) {
        getMonitoringGroupIds.params(isHosting).execute { result ->
            result.either(
                    { ifViewAttached { view -> view.onMonitoringModeNotFound() } },
                    { res -> ifViewAttached { it.onMonitoringIdsLoaded(res) } }
            )
        }
    }

    /**
     * On failure, the view is notified and a log line is written through e. On success, the search
     * result is mapped to ContentVisibilityItems for the list.
     */
    private fun loadAllUnits() {
        searchUnits.execute { result ->
            result.either(
                    {
                        ifViewAttached { view -> view.onMonitoringModeNotFound() }
                        e("Can't load all units")
                    },
                    { res ->
                        ifViewAttached {
                            // The progress bar is hidden before the items are delivered here,
                            // while loadAllGroups delivers first and hides afterwards.
                            it.showProgressBar(false)
                            it.onItemLoaded(res.convertToContentVisibilityItems())
                        }
                    }
            )
        }
    }

    private fun loadAllGroups() {
        searchGroups.execute { result ->
            result.either(
                    {
                        ifViewAttached { view -> view.onMonitoringModeNotFound() }
                        e("Can't load all groups")
                    },
                    { res ->
                        ifViewAttached {
                            it.onItemLoaded(res.convertToContentVisibilityItems())
                            it.showProgressBar(false)
                        }
                    }
            )
        }
    }

}
