/*
 * The tab travels as a plain Int index in setTab, selectTab and setMonitoringTab. changeVisibility
 * receives whether the units tab is the one involved.
 */
package com.jalberix.wialon.presentation.main

import com.jalberix.wialon.presentation.AnalyticsPresenter
import com.jalberix.wialon.presentation.BaseMvpView
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

/**
 * Monitoring screen with the units and groups tabs.
 */
interface MainContentContract {
    interface ContractView : BaseMvpView {
        fun setTab(tab: Int)
        fun selectTab(index: Int)
    }

    interface Presenter : MvpPresenter<ContractView>, AnalyticsPresenter {
        fun setMonitoringTab(index: Int)
        /**
         * Reads the stored tab and selects it on the view.
         */
        fun getMonitoringTab()
        fun stopUpdate()
        fun changeVisibility(isUnitTab: Boolean)
    }
}
