/*
 * Declares the MVP view and presenter for the content visibility screen. The presenter loads the
 * items, the checked ids and the monitoring mode, and saves the check states. It reports results
 * back through the view callbacks, including when no monitoring mode is found and when progress
 * should be shown.
 */
package com.jalberix.wialon.presentation.main.visibility

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

interface ContentVisibilityContract {
    interface ContractView : MvpView {
        fun onItemLoaded(items: List<ContentVisibilityItem>)
        fun onMonitoringIdsLoaded(list: List<Long>)
        fun onMonitoringModeLoaded(isHosting: Boolean)
        fun onMonitoringModeNotFound()
        fun onBackPressed()
        fun showProgressBar(show: Boolean)
    }

    interface Presenter : MvpPresenter<ContractView> {
        fun getMonitoringMode()
        fun loadAllItems(isUnits: Boolean)
        fun getCheckedItemsIds(isUnits: Boolean, isHosting: Boolean? = null)
        fun updateMonitoringItems(
            states: Map<ContentVisibilityItem, Boolean>,
            isUnits: Boolean,
            isHosting: Boolean
        )
    }
}
