/*
 * Backs the main content screen by keeping the selected monitoring tab in the domain layer and
 * re-applying it to the view. It also forwards tab-visibility changes to the app navigator and
 * records a screen-view analytics event. Both interactor calls run asynchronously, and results
 * reach the view only while it is still attached.
 */
package com.jalberix.wialon.presentation.main

import com.jalberix.wialon.domain.interactor.AnalyticsTrackScreen
import com.jalberix.wialon.domain.interactor.monitoring.GetMonitoringTab
import com.jalberix.wialon.domain.interactor.monitoring.SetMonitoringTab
import com.jalberix.wialon.presentation.AppNavigator
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import javax.inject.Inject

class MainContentPresenter @Inject constructor(
    private val getMonitoringTab: GetMonitoringTab,
    private val setMonitoringTab: SetMonitoringTab,
    private val appNavigator: AppNavigator,
    private val analyticsTrackScreen: AnalyticsTrackScreen,
) : MvpBasePresenter<MainContentContract.ContractView>(), MainContentContract.Presenter {

    override fun attachView(view: MainContentContract.ContractView) {
        super.attachView(view)
    }


    override fun trackScreen() {
        // The screen is tracked under the fixed path "path_unit_list", and the empty callback
        // discards the result.
        analyticsTrackScreen.params("path_unit_list").execute { }
    }

    override fun setMonitoringTab(index: Int) {
        // Fire-and-forget: the stored index is not read back here, so callers learn nothing about
        // success.
        setMonitoringTab.params(index).execute()
    }


    override fun getMonitoringTab() {
        // A failed read falls back to tab 0, and a successful read selects the stored index;
        // ifViewAttached drops either result if the view detached meanwhile.
        getMonitoringTab.execute { result ->
            result.either(
                fnL = { ifViewAttached { view -> view.selectTab(0) } },
                fnR = { value -> ifViewAttached { view -> view.selectTab(value) } })

        }
    }

    override fun stopUpdate() {
    }

    override fun changeVisibility(isUnitTab: Boolean) {
        appNavigator.changeVisibility(isUnitTab)
    }

}
