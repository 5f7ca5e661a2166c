/*
 * Declares the contract between the geofence list screen and its presenter. The view interface
 * receives the results of loading, access checks, deletion, restore, visibility changes, copying
 * and notification access, and the presenter interface exposes the user actions that produce them.
 * The presenter also inherits screen tracking from AnalyticsPresenter and view attachment from
 * Mosby's MvpPresenter.
 */
package com.jalberix.wialon.presentation.geofences.geofences

import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.presentation.AnalyticsPresenter
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.geofences.BaseGeoFencesController
import com.jalberix.wialon.presentation.model.GeoFenceWithVisibleState
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

class GeoFencesContract {

    interface ContractView : BaseMvpView {

        fun onGeoFencesLoaded(geoFences: List<GeoFenceWithVisibleState>)

        fun onFailureLoadGeoFences()

        fun hasAccess(resourcesWithAccess: Map<Long, Boolean>)

        fun itemDeleted(item: GeoFenceWithVisibleState)

        fun onFailureDelete()

        /**
         * GeoFencesState.apply calls this with its saved selected position when the saved mode
         * says data was shown.
         */
        fun onRestored(position: Int)

        fun showOnMap(item: GeoFenceWithVisibleState)

        fun detailsReady(geoFence: GeoFenceDetails)

        fun accessDenied()

        fun geoFenceUpdated(toPresentation: GeoFenceWithVisibleState)

        fun onFailureChangeVisibility()

        fun onFailureCopy()

        fun hasNotificationAccess()

        fun notificationAccessDenied()

    }

    interface Presenter : MvpPresenter<ContractView>, AnalyticsPresenter {

        fun deleteGeoFence(item: GeoFenceWithVisibleState)

        fun isEnableSubscription(isEnable: Boolean)

        fun showDescription(name: String, description: String?, resourceId: Long, geoFenceId: Long, isCanCrud: Boolean)

        fun createGeoFence(listener: BaseGeoFencesController<*, *, *>, canCrudNotification: Boolean)

        fun loadGeoFenceDetails(item: GeoFenceWithVisibleState)

        fun editGeoFence(listener: BaseGeoFencesController<*, *, *>, item: GeoFenceWithVisibleState, canCrudNotification: Boolean)

        /**
         * The defaults live on the interface, so a call with only the item passes true for both
         * showOnMap and isVisible; Kotlin does not let implementations change these defaults.
         */
        fun makeGeoFenceVisible(item: GeoFenceWithVisibleState, showOnMap: Boolean = true, isVisible: Boolean = true)

        fun copyGeoFence(geoFence: GeoFenceWithVisibleState, canCrudNotification: Boolean, namePostfix: String)

        fun createGeoFenceNotification(geoFence: GeoFenceWithVisibleState)

    }

}
