/*
 * Declares the view and presenter interfaces for the geofence content screen: the presenter checks
 * CRUD access and reads or stores the selected tab, and it reports the results through the view
 * callbacks.
 */
package com.jalberix.wialon.presentation.geofences

import com.jalberix.wialon.presentation.AnalyticsPresenter
import com.jalberix.wialon.presentation.BaseMvpView
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

class GeoFencesContentContract {

    interface ContractView : BaseMvpView {
        fun hasAccess(resourcesWithAccess: Map<Long, Boolean>)
        fun accessDenied()
        fun onFailure()
        fun onFailureLoadGeoFences()
        fun selectTab(tab: Int)
        fun reloadGeoFences()
    }

    interface Presenter : MvpPresenter<ContractView>, AnalyticsPresenter {
        fun loadGeoFences(isGroup: Boolean)
        fun getVisibleTab()
        fun changeVisibleTab(isGroup: Boolean)
    }
}
