/*
 * Declares the view and presenter pair for a screen that creates or edits a geofence group. The
 * presenter loads a resource's measure and geofences and creates or updates the group, reporting
 * back through the view's callbacks.
 */
package com.jalberix.wialon.presentation.geofences.geofencesgroups

import com.jalberix.wialon.presentation.AnalyticsPresenter
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.model.GeoFenceWithVisibleState
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

class GeoFencesGroupDetailsContract {

    interface ContractView : BaseMvpView {
        fun updateDescription(address: String)

        fun showGeoFences(groups: List<GeoFenceWithVisibleState>)

        fun onResourceMeasureLoaded(measure: Int)

        /**
         * The success callbacks and onFailure take an isFromNotification flag, false by default,
         * mirroring the flag on the presenter's create and update calls.
         */
        fun geoFencesGroupCreated(geoFence: GeoFencesGroupModel, isFromNotification: Boolean = false)

        fun geoFencesGroupUpdated(geoFencesGroupModel: GeoFencesGroupModel, isFromNotification: Boolean = false)

        fun onFailure(isFromNotification: Boolean = false)
    }

    interface Presenter : MvpPresenter<ContractView>, AnalyticsPresenter {

        fun getResourceMeasure(resourceId: Long?)

        fun createGeoFencesGroup(currentName: String, currentDescription: String, isFromNotification: Boolean = false,
                                 geoFences: List<Long>? = null)

        /**
         * Unlike createGeoFencesGroup, name and description may be null here.
         */
        fun updateGeoFencesGroup(geoFencesGroup: GeoFencesGroupModel, currentName: String?, currentDescription: String?,
                                 isFromNotification: Boolean = false, fences: List<Long>? = null)

        fun getGeoFences(resourceId: Long?)
    }
}
