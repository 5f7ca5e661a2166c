/*
 * Pairs the groups screen's view with its presenter. The presenter loads groups, handles unit
 * actions and hands results to the view through onGroupsLoaded, showProgressBar and
 * showNavigationApps.
 */
package com.jalberix.wialon.presentation.main.groups

import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.model.GroupModel
import com.jalberix.wialon.presentation.model.UnitModel
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

class GroupsContract {
    interface ContractView : BaseMvpView {
        fun onGroupsLoaded(groupsItems: MutableList<GroupModel>)
        fun showProgressBar(show: Boolean)
        fun showNavigationApps(latitude: Double, longitude: Double)
    }

    interface Presenter : MvpPresenter<ContractView> {
        /**
         * The argument defaults to true, so a plain call asks for the progress indicator.
         */
        fun loadGroupsItems(showProgress: Boolean = true)
        fun navigateToReports(ids: Long?, groupIds: Long?)
        fun isReportExecuting(): Boolean
        fun showUnitEditScreen(unit: UnitModel)
        fun shareLocation(unitsIds: LongArray)
        fun copyCoordinates(coordinates: String)
        fun openNavigateApp(latitude: Double?, longitude: Double?)
        fun stopUpdate()
    }
}
